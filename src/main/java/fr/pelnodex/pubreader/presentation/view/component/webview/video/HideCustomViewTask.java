package fr.pelnodex.pubreader.presentation.view.component.webview.video;

/**
 * Hides the custom view of the web view's chrome client, if one is set.
 */
final class HideCustomViewTask implements Runnable {

    /**
     * The handler of the owner web view.
     */
    final VideoEnabledWebView.VideoEndHandler chromeClient;

    /**
     * Instantiates a new Hide custom view task.
     *
     * @param chromeClient the handler of the owner web view
     */
    HideCustomViewTask(final VideoEnabledWebView.VideoEndHandler chromeClient){
        this.chromeClient = chromeClient;
    }

    /**
     *  Hide the custom view.
     */
    @Override
    public final void run() {

        // The chrome client is read when the task runs, so one set or removed after posting is
        // respected. Without one, nothing happens.
        if (this.chromeClient.webView.webChromeClient != null) {

            this.chromeClient.webView.webChromeClient.onHideCustomView();

        }

    }
}
