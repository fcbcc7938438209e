/*
 * Runs a bottom-anchored dialog for one audio annotation. It reads the annotation id and a new
 * flag from its arguments, then reloads the annotation from AnnotationSet on each resume. It shows
 * a playback panel when the label holds a file path, otherwise a record panel that writes to a
 * temp file. When recording stops, the recorder listener copies that path into the label, marks
 * the dialog edited and switches to playback. The save, cancel, back-key and pause paths then
 * write the annotation through updateAnnotation, remove it through saveAnnotation, or just
 * dismiss, with the edited, finished and cancelled flags deciding whether onPause writes too.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayer;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorder;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderView;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Dialog to record, play back, recolour or delete one audio annotation. The annotation is
 * reloaded by id on every resume and originalAnnotation on the first, and a revert reads its label
 * and color back from originalAnnotation.
 */
public class AnnotationDialogFragment extends BaseAnnotationDialog {
    static final String TAG = "g";

    /**
     * Read from the new-annotation extra, false when absent. A new annotation left without a
     * recording is removed (after a prompt in save) instead of being kept.
     */
    private boolean isNew;

    /**
     * Key used for every AnnotationSet lookup, once per resume.
     */
    private String annotationId;
    /**
     * Reloaded on each resume. Once a recording exists its label is a file path, and setState
     * plays from that path.
     */
    Annotation annotation;
    Annotation originalAnnotation;
    ColorPickerPalette colorPicker;
    /**
     * Temp file made each time setState enters recording; updateAnnotation and the hasNewRecord
     * checks only use it when it still exists on disk.
     */
    private File audioFile;

    /**
     * Only these state values are acted on by RecordClickListener; setState sends any other value
     * to its default branch, which shows the record layout without preparing the recorder.
     */
    static final int STATE_UNDEFINED = -1;
    static final int STATE_VISUALISER = 0;
    static final int STATE_ENREGISTREMENT = 1;
    private int state = STATE_UNDEFINED;
    private View recordLayout;
    private View playbackLayout;
    AudioRecorder recorder;
    private AudioRecorderView recorderView;
    AudioPlayer player;
    private AudioPlayerView playerView;

    /**
     * Set when the annotation is missing on resume or has been removed, so onPause does not write
     * it back.
     */
    private boolean finished = false;
    /**
     * Set by the recorder listener when a stop yields an output file; save clears it after writing
     * so the pause that follows dismiss does not write again.
     */
    boolean edited = false;
    /**
     * Set at the start of onCancelClicked and cleared only by the keep-editing button, so a pause
     * during a cancel flow never saves.
     */
    private boolean cancelled = false;
    /**
     * AudioColorSelectedListener acts only once this is true. It is set at the end of onResume, after
     * the stored color has been applied, and is never cleared.
     */
    boolean resumed = false;

    /**
     * Created once per fragment and attached to every new player and recorder that createPlayer
     * and createRecorder build.
     */
    private AudioRecorder.Listener recorderListener = new AnnotationRecorderListener(this);
    private AudioPlayer.PlaybackListener playerListener = new AnnotationPlayerListener(this);

    /**
     * The Intent extras become the fragment arguments, which onCreate converts back to read the
     * flag and id.
     */
    public static AnnotationDialogFragment newInstance(Intent parameters) {
        AnnotationDialogFragment frag = new AnnotationDialogFragment();
        frag.setArguments(IntentFactory.toBundle(parameters));
        return frag;
    }

    @Override
    public final void setListener(BaseAnnotationDialog.AnnotationDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent parameters = BaseActivity.toIntent(getArguments());
        isNew = parameters.getBooleanExtra("com.samirediteur.isamir.extra.EXTRA_IS_NEW", false);
        annotationId = parameters.getStringExtra("com.samirediteur.isamir.extra.EXTRA_ANNOTATION_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog gets its content, which DialogFragment sets
        // from the view returned here.
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // When dismissal is not disabled, the dialog sits at the bottom with no dimming, so the
        // page behind it stays visible.
        if(!this.isDismissDisabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.BOTTOM);
        }

        int[] colors;
        View v = inflater.inflate(R.layout.annotation_audio_dialog_layout, container, false);

        v.findViewById(R.id.annotation_delete_button).setOnClickListener(new AudioDeleteClickListener(this));

        v.findViewById(R.id.annotation_cancel_button).setOnClickListener(new AudioCancelClickListener(this));

        v.findViewById(R.id.annotation_save_button).setOnClickListener(new AudioSaveClickListener(this));

        ((ImageButton) v.findViewById(R.id.record_annotation_button)).setOnClickListener(new RecordClickListener(this));

        colorPicker = (ColorPickerPalette) v.findViewById(R.id.color_picker);
        // Four fixed palette colors. The first is only a starting selection; onResume replaces it
        // with the annotation's stored color.
        colors = new int[] {
                Color.parseColor("#d01716"),
                Color.parseColor("#fbc02d"),
                Color.parseColor("#0a7e07"),
                Color.parseColor("#303f9f") };
        colorPicker.setColors(colors);
        colorPicker.setSelectedColor(Color.parseColor("#d01716"));
        colorPicker.setColumnCount(getResources().getInteger(R.integer.color_palette_column_count));
        colorPicker.setOnColorSelectedListener(new AudioColorSelectedListener(this));

        recordLayout = v.findViewById(R.id.media_record_layout);
        playbackLayout = v.findViewById(R.id.media_playback_layout);

        // The views must be found before createPlayer and createRecorder, which bind each new
        // controller to its view.
        playerView = (AudioPlayerView) v.findViewById(R.id.audio_playback_controller);
        createPlayer();

        recorderView = (AudioRecorderView) v.findViewById(R.id.audio_recorder_controller);
        createRecorder();

        return v;
    }

    /**
     * A released player or recorder cannot be used again: onPause drops it and onResume makes a
     * new one.
     */
    private void createPlayer() {
        player = new AudioPlayer();
        player.addListener(playerListener);
        playerView.setController(player);
    }

    private void createRecorder() {
        recorder = new AudioRecorder();
        recorder.addListener(recorderListener);
        recorderView.setController(recorder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player == null) {
            createPlayer();
        }
        if (recorder == null) {
            createRecorder();
        }
        // Loaded only on the first resume, so it keeps the state from when the dialog opened
        // across later pauses.
        if (originalAnnotation == null) {
            originalAnnotation = AnnotationSet.getAnnotationById(annotationId);
        }
        annotation = AnnotationSet.getAnnotationById(annotationId);
        // A missing annotation sets finished first, so the pause caused by dismiss does not try to
        // write it.
        if (annotation == null) {
            finished = true;
            dismiss();
        }
        else {
            // The player view stays disabled until setState(STATE_VISUALISER) has loaded and
            // prepared a source.
            playerView.setEnabled(false);
            // The stored color must be a string Color.parseColor accepts, such as the #RRGGBB form
            // updateAnnotation writes, or this throws IllegalArgumentException.
            colorPicker.setSelectedColor(Color.parseColor(annotation.getColor()));

            // A non-empty label means a recording exists: show playback and let an outside tap
            // cancel. An empty label opens recording and ignores outside taps while a take is in
            // progress.
            if (!TextUtils.isEmpty(annotation.getLabel())) {
                setState(STATE_VISUALISER);
                getDialog().setCanceledOnTouchOutside(true);
            } else {
                setState(STATE_ENREGISTREMENT);
                getDialog().setCanceledOnTouchOutside(false);
            }
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        // An active recorder is stopped, reset and released first, as its stop sets the player up
        // again. The player, stopped if active, is then always reset and released.
        if (recorder.isPlaying()) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
        player.release();
        player = null;
        // Writes only when a recording was made and neither save, removal nor a cancel flow has
        // already dealt with it.
        if (edited && !finished && !cancelled) {
            updateAnnotation();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void save() {
        boolean hasPreviousRecord = !TextUtils.isEmpty(originalAnnotation.getLabel());
        // A recording counts only if the listener marked the dialog edited and the temp file is
        // still on disk.
        boolean hasNewRecord = edited && audioFile != null && audioFile.exists();

        // A new annotation with nothing recorded and an idle recorder is not saved. The user is
        // asked to delete it, and the positive button hands off to
        // AudioConfirmDeleteEmptyListener.
        if (isNew && !hasNewRecord && !recorder.isPlaying()) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.reader_annotation_dialog_confirm_delete_empty_annotation)
                    .setPositiveButton(R.string.delete, new AudioConfirmDeleteEmptyListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // Stopping an active recorder first fires the listener's onStop, which sets the label
            // and edited before the write.
            if (recorder.isPlaying()) {
                recorder.stop();
            }
            updateAnnotation();
            edited = false;
            dismiss();
        }
    }
    public final void onCancelClicked() {
        // Set before any prompt, so the pause that dismiss causes skips the save in onPause.
        cancelled = true;
        boolean hasPreviousRecord = !TextUtils.isEmpty(originalAnnotation.getLabel());
        boolean hasNewRecord = edited && audioFile != null && audioFile.exists();

        // Cases: existing and unedited closes at once. A new annotation with a recording asks
        // before removing it. An existing annotation asks to revert. A new annotation without a
        // recording is removed directly.
        if (!edited && !isNew) {
            dismiss(); // pas besoin de sauvegarder.
        } else {
            if (hasNewRecord) {
                if (isNew) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.reader_annotation_dialog_confirm_cancel_creation)
                            .setPositiveButton(R.string.yes, new ConfirmSaveClickListener(this))
                            .setNegativeButton(R.string.no, keepEditingListener())
                            .show();
                } else {
                    showCancelConfirmation();
                }
            } else if (!isNew) {
                showCancelConfirmation();
            } else {
                saveAnnotation();
                dismiss();
            }
        }
    }

    @Override
    final void cancel() {
        boolean isEdited = edited;
        boolean hasPreviousRecord = !TextUtils.isEmpty(originalAnnotation.getLabel());
        boolean hasNewRecord = isEdited && audioFile != null && audioFile.exists();

        // Nothing recorded and the recorder idle: a new annotation is removed with a toast, and an
        // existing one just closes. Otherwise any active take is stopped and the annotation is
        // written.
        if (!hasNewRecord && !recorder.isPlaying()) {
            if (isNew) {
                Toast.makeText(getActivity(), "La note étant vide, elle a été supprimée.", Toast.LENGTH_SHORT).show();
                saveAnnotation();
                dismiss();
            } else {
                dismiss(); // pas besoin de sauvegarder.
            }
        } else {
            if (recorder.isPlaying()) {
                recorder.stop();
            }
            updateAnnotation();
            dismiss();
        }
    }

    /**
     * Removes the annotation rather than storing it. finished is set afterwards so onPause does
     * not write it back.
     */
    final void saveAnnotation() {
        // The player is reset first because the label file may be its data source.
        player.reset();
        // The label file is deleted only when the server id is null, empty or the text "null" in
        // any case; otherwise the file is kept.
        if(annotation.getServerId() == null || annotation.getServerId().isEmpty() || annotation.getServerId().equalsIgnoreCase("null")) {
            StorageUtils.deleteFile(annotation.getLabel());
        }
        annotation.setModifiedAt(new Date().getTime());
        ServiceLocator.getReaderManager().getAnnotationSet().deleteAnnotation(annotation);
        finished = true;
    }
    private void updateAnnotation() {
        // Masks off alpha and formats six uppercase hex digits: 0xFFD01716 & 0xFFFFFF is 0xD01716,
        // which becomes "#D01716".
        String color = String.format("#%06X", 0xFFFFFF & colorPicker.getSelectedColor());
        annotation.setColor(color);

        // The temp take is copied to the annotation's own .m4a file named by its id, and the label
        // switches to that path. Without a temp file the label is left as it is.
        if (audioFile != null && audioFile.exists()) {
            File destFile = StorageUtils.getAnnotationFile(getActivity(), annotation.getId(), ".m4a");
            StorageUtils.copyFile(audioFile, destFile);
            annotation.setLabel(destFile.getAbsolutePath());
        }
        annotation.setModifiedAt(new Date().getTime());
        ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(annotation);
    }

    private void showCancelConfirmation() {
        // Yes reverts through RevertClickListener; no keeps the dialog open and clears cancelled.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_cancel_modification)
                .setPositiveButton(R.string.yes, new RevertClickListener(this))
                .setNegativeButton(R.string.no, keepEditingListener())
                .show();
    }

    /**
     * Clearing cancelled lets onPause save edits again after the user backs out of a cancel.
     */
    private DialogInterface.OnClickListener keepEditingListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = false;
            }
        };
    }

    final int getState() {
        return state;
    }

    void setState(int state) {
        // The state is stored before the panels change, so getState reflects the new mode even if
        // preparing fails.
        this.state = state;

        switch(state) {
            default :
                recordLayout.setVisibility(View.VISIBLE);
                playbackLayout.setVisibility(View.GONE);
                break;
            case STATE_VISUALISER :
                if (TextUtils.isEmpty(annotation.getLabel())) {
                    setState(STATE_ENREGISTREMENT);
                }
                // Reset, then load the label path and prepare; the playback view is enabled only
                // after prepare.
                player.reset();
                player.setDataSource(annotation.getLabel());
                player.prepare();
                playerView.setEnabled(true);
                recordLayout.setVisibility(View.GONE);
                playbackLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_ENREGISTREMENT :
                try {
                    // A fresh temp file each time, with prefix "audioAnnotation_" and suffix time
                    // plus ".m4a", in the default temp directory. The recorder is then reset,
                    // pointed at it and prepared.
                    audioFile = File.createTempFile("audioAnnotation_", System.currentTimeMillis() + ".m4a");
                    recorder.reset();
                    recorder.setOutputFile(audioFile.getPath());
                    recorder.prepare();
                    recorderView.setEnabled(true);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.shelf_error_create_file, Toast.LENGTH_SHORT).show();
                    recorderView.setEnabled(false);
                }
                recordLayout.setVisibility(View.VISIBLE);
                playbackLayout.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Nothing is removed until the user confirms. AudioConfirmDeleteListener then removes the note.
     */
    @Override
    final void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.reader_annotation_dialog_confirm_delete_annotation)
                .setPositiveButton(R.string.delete, new AudioConfirmDeleteListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
