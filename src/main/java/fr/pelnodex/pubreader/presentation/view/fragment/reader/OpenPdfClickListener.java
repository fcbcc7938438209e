/*
 * Opens the downloaded PDF in another app when the link text is tapped, by sending a VIEW intent
 * with the file's Uri and the PDF MIME type. If no app can handle it, an alert says so. When
 * Navigator reports a store, that alert has a button running PlayStoreClickListener; otherwise it
 * has only an OK button. The activity always comes from the download task's fragment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.navigation.Navigator;

import java.io.File;

final class OpenPdfClickListener implements android.view.View.OnClickListener
{
final PdfDownloadTask task;
/**
 * Temp file written by PdfDownloadTask; on this pre-Lollipop path it sits in the external cache
 * dir.
 */
final File file;

     OpenPdfClickListener(PdfDownloadTask downloadTask, File pdfFile)
    {
        task = downloadTask;
        file = pdfFile;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        
        Uri uri = Uri.fromFile(file);
        String mimeType = "application/pdf";
        
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(0x40000000);
        try
        {
            FragmentActivity fragmentActivity = task.fragment.getActivity();
            // startActivity throws ActivityNotFoundException when no installed app accepts this
            // data and type; the catch turns that into a dialog.
            fragmentActivity.startActivity(intent);
        }
        catch(ActivityNotFoundException activityNotFoundException)
        {
        
        // No application can open the PDF: offer a store search when a store is available
        if(Navigator.isMarketAvailable(task.fragment.getActivity()))
        {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(task.fragment.getActivity());
            builder.setTitle(R.string.reader_pdf_reader_missing);
            builder.setMessage(R.string.reader_pdf_reader_install_app);
            final PlayStoreClickListener playStoreClickListener = new PlayStoreClickListener(task.fragment);
            builder.setPositiveButton(R.string.reader_pdf_look_on_play_store, playStoreClickListener);
            // A null listener means Later only dismisses the dialog.
            builder.setNegativeButton(R.string.later, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else
        {
        AlertDialog.Builder builder = new AlertDialog.Builder(task.fragment.getActivity());
        builder.setTitle(R.string.reader_pdf_reader_missing);
        builder.setMessage(R.string.reader_pdf_reader_install_app);
        builder.setNeutralButton(R.string.ok, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        }
        }
    }
}
