/*
 * In the background, copies the fragment's PDF resource from the reader's local HTTP server into a
 * temp file, then hands that file to the fragment on the main thread. On Lollipop or later the
 * file is loaded into the fragment's pdfView. Earlier versions get an OpenPdfClickListener on the
 * link text, so another app can open the file. PdfResourceFragment.onCreate starts the task, which
 * reads that fragment's resourcePath and views.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.storage.PathUtils;

final class PdfDownloadTask extends AsyncTask
{
final PdfResourceFragment fragment;

     PdfDownloadTask(PdfResourceFragment pdfResourceFragment)
    {
        super();
        fragment = pdfResourceFragment;
    }

    @Override
    protected final File doInBackground(Object params[])
    {
        File result = null;
        InputStream input = null;
        OutputStream output = null;
            try {
            // The path is resolved against the publication package base path and appended to a
            // loopback URL on LocalServer.PORT.
            String resolvedResourcePath = PathUtils.resolvePath(fragment.resourcePath, ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath(), false);

            // Fetch the PDF from the local content server
            URL url = new URL("http://127.0.0.1:"
                    + LocalServer.PORT + "/" + resolvedResourcePath);
            URLConnection connection = url.openConnection();
            input = connection.getInputStream();

            // The internal cache is private to the app. The pre-Lollipop file is handed to an
            // outside viewer, so it goes into the external cache instead.
            if (PdfResourceFragment.isLollipopOrLater()) {
                File cacheDir = fragment.getActivity().getCacheDir();
                result = File.createTempFile("temp", ".pdf", cacheDir);
            } else {
                File cacheDir = fragment.getActivity().getExternalCacheDir();
                result = File.createTempFile("temp", ".pdf", cacheDir);
            }

            output = new FileOutputStream(result);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            // Copies in 1 KB chunks until read returns -1 at the end of the stream. Only the bytes
            // read each time are written, so a short last chunk is not padded.
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            // Asks the VM to remove the file when it exits normally.
            result.deleteOnExit();
        } catch (IOException e) {
            // The exception is only printed, so onPostExecute still runs with whatever value
            // result holds.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close on the input still lets the
            // output be closed.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignore) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignore) {
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object downloaded)
    {
        File file = (File)downloaded;
        // Null means no temp file was created; the fragment is left unchanged.
        if(file == null) return;

        if(PdfResourceFragment.isLollipopOrLater())
        {
            try
            {
                fragment.pdfView.loadPdf(file);
            }
            catch(IOException ioException)
            {
                ioException.printStackTrace();
            }
        } else
        {
            fragment.linkTextView.setOnClickListener(new OpenPdfClickListener(this, file));
        }
    }
}
