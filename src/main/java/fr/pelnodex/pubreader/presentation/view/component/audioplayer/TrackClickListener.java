/*
 * Toggles the clicked track between enabled and disabled in the controller, then redraws the list.
 * The click position indexes the controller's selection array directly, so the list and the array
 * must share positions.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class TrackClickListener implements AdapterView.OnItemClickListener {

    final MultiTracksAudioPlayerView owner;

    TrackClickListener(MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Log.d(MultiTracksAudioPlayerView.TAG, "onItemClick(" + position + ")");
        if (owner.controller.getSelection()[position]) owner.controller.deselectTrack(position);
        else owner.controller.selectTrack(position);
        owner.trackAdapter.notifyDataSetChanged();
    }
}
