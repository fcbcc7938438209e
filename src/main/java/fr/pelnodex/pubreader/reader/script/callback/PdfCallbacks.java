package fr.pelnodex.pubreader.reader.script.callback;

/**
 * Callbacks for opening PDFs
 * */
public interface PdfCallbacks {

    interface PdfListener {
        /**
         * ArticleCallbacks passes this value straight to the fragment's openPdf.
         */
        void onOpenPdf(String jsonPdfData);
    }

}
