/*
 * Backs a list of checkbox rows, one per track of a PlaylistPlayer; each box is titled with the
 * track and checked from the player's selection array. setPlayer must run before rows are drawn or
 * the adapter is notified, because getView and notifyDataSetChanged read the player without a null
 * check. notifyDataSetChanged reloads the track list from the player before the standard refresh,
 * so the count follows the player.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.PlaylistPlayer;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.Track;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectorAdapter extends BaseAdapter {
    private static final String TAG = "z";
    private final Context context;
    private PlaylistPlayer player;
    /**
     * Starts empty, so getCount is 0 until setPlayer supplies the player's list.
     */
    private List<Track> tracks = new ArrayList<Track>();

    /**
     * Constructor
     */
    public TrackSelectorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return (tracks.size());
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids shift when tracks are reordered.
        return (position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when no recycled view is given, and keeps the holder in the view tag so
        // that findViewById runs once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.multi_track_selector_track, parent, false);

            holder = new ViewHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.trackCheckBox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Checked state comes from the player's selection array, which may be shorter than the
        // track list; rows beyond it are shown unchecked.
        final Track track = player.getTracks().get(position);
        boolean[] selection = player.getSelection();
        // A null track yields an empty label rather than an exception.
        holder.checkBox.setText(track != null ? track.title : "");
        // With a selection of length 3, position 2 checks 3 >= 3 and reads selection[2], while
        // position 3 fails 3 >= 4 and stays unchecked.
        holder.checkBox.setChecked(selection.length >= position + 1 && selection[position]);

        return (view);
    }

    public final void setPlayer(PlaylistPlayer player) {
        this.player = player;
        // Keeps the list returned by the player, so later counts reflect that list until
        // notifyDataSetChanged fetches it again.
        this.tracks = this.player.getTracks();
    }

    @Override
    public void notifyDataSetChanged() {
        this.tracks = this.player.getTracks();

        super.notifyDataSetChanged();
    }

    static final class ViewHolder {

        CheckBox checkBox;

    }
}
