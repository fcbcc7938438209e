/*
 * Fetches a video description page over HTTP in the background and applies it to a
 * VideoReaderFragment. doInBackground downloads the page at params[0] and parses it with
 * ContentLoader.parseVideo. On a 200 status with a video URL, it joins that URL to the page's
 * parent path before publishing it; any other outcome publishes null. onProgressUpdate then sets
 * the video source, time and title, wires seek-on-prepare and completion handling, and either
 * autoplays or shows the poster. A null value shows the load error text instead.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.ContentLoader.ImageLoadTask;
import fr.pelnodex.pubreader.storage.ContentLoader.VideoInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Implementation of an {@link AsyncTask} to load video information from a remote server.*/
final class RemoteMediaLoadTask extends AsyncTask {
  final VideoReaderFragment fragment;
  final String basePath;

  RemoteMediaLoadTask(VideoReaderFragment fragment, String basePath) {
    this.fragment = fragment;
    this.basePath = basePath;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    try {
      // params[0] must be a String URL; anything else throws, and the exception is caught below,
      // which publishes null.
      String path = (String) params[0];
      HttpClient httpclient = new DefaultHttpClient();
      HttpGet request = new HttpGet(path);
      HttpResponse response = httpclient.execute(request);
      int status = response.getStatusLine().getStatusCode();
      String html = EntityUtils.toString(response.getEntity());
      VideoInfo video = ContentLoader.parseVideo(html);
      if (status == 200 && video != null && !TextUtils.isEmpty(video.getUrl())) {
        String url = video.getUrl();
        // The parsed URL is treated as relative and joined with a slash to the parent of the page
        // path.
        video.setUrl(ContentLoader.parentPath(path) + "/" + url);
        publishProgress(video);
      } else {
        publishProgress(null);
      }
      // The raw HTML is returned even when the status or parsed video was rejected above.
      return html;
    } catch (Exception e) {
      e.printStackTrace();
      publishProgress(null);
      return null;
    }
  }

  @Override
  protected final void onProgressUpdate(Object[] values) {
    try {
      VideoInfo video = (VideoInfo) values[0];
      if (video != null) {
        Uri videoUri = Uri.parse(video.getUrl());
        fragment.currentSrc = video.getUrl();
        fragment.videoView.setVideoURI(videoUri);
        fragment.timeText.setText(ContentLoader.formatProgress(fragment.videoView));
        fragment.nameText.setText(video.getTitle());
        // With a non-zero seekTime, the seek is deferred to MediaPreparedListener; at zero,
        // playback starts from the beginning without it.
        if (fragment.seekTime != 0) {
          fragment.videoView.setOnPreparedListener(new MediaPreparedListener(this));
        }
        if (video.isAutoplay()) {
          fragment.onPlay();
          fragment.videoView.start();
          fragment.scheduleProgressUpdate();
        } else if (!video.getPoster().equals("")) {
          fragment.overlayImage.setVisibility(View.VISIBLE);
          String src = ContentLoader.resolvePath(basePath, video.getPoster());
          new ImageLoadTask(fragment.overlayImage).execute(src);
        }
        video.getTracks().size();
        VideoReaderFragment.listenForCompletion(fragment, video.isLoop());
        // Returning here skips the error text below, which is reached only for a null value or an
        // exception in this block.
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String errorText = fragment.getString(R.string.reader_video_load_error);
    // nameText is checked because the error path can run when the fragment's views are not set.
    if (fragment.nameText != null) {
      fragment.nameText.setText(errorText);
    }
  }
}
