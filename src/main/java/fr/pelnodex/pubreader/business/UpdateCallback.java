/*
 * Handles the server's flag answer after a failed download for a ServerDownloadListener. A true
 * result unpins that listener's LocalBook and saves it; a false one leaves the book as it is.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.data.net.api.ApiService;

final class UpdateCallback implements ApiService.ResultListener
{
    final ServerDownloadListener downloadListener;

    UpdateCallback(ServerDownloadListener downloadListener)
    {
        this.downloadListener = downloadListener;
    }

    @Override
    public final void onSuccess(Object result)
    {
        boolean flagged = ((Boolean)result).booleanValue();
        if(flagged)
        {
            this.downloadListener.localBook.setPinned(false);
            ServiceLocator.getUserBookRepository().saveUserBook(this.downloadListener.localBook);
        }

    }

    /**
     * Errors are ignored, so the book keeps its pin.
     */
    @Override
    public final void onError(int code, String error)
    {
    }
}
