/*
 * Checks the annotations made on a text selection: text notes, audio notes and highlights, each
 * edited in the reader's annotation dialog. setUp opens chapter1 with a reflowable pagination and
 * sets up Robolectric's media player. annotateSelection then plays the web view's selection mode
 * and the page's answer, and hands back the resumed dialog. The tests drive the dialog's palette,
 * buttons, recorder and player, answer its confirmations, and check the stored AnnotationSet and
 * the audio file on disk. Reopening an annotation goes through the page's onOpenAnnotation
 * callback, and the same dialog() lookup finds the new dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;
import fr.pelnodex.pubreader.presentation.view.component.colorpicker.ColorPickerPalette;
import fr.pelnodex.pubreader.reader.script.callback.ReaderBridge;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.Persistence;
import fr.pelnodex.pubreader.testing.ScriptLog;
import fr.pelnodex.pubreader.testing.TestBook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Text notes, audio notes and highlights made on a selection in the reader. The page's part is
 * played here: the text-selection action mode is started as the web view does, and its
 * LauncherUI callbacks are called as the page would answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class AnnotationDialogsTest {

    private static final String USER = "reader";
    private static final String BOOK = TestBook.ISBN;
    /**
     * A fixed selection CFI that the page answer carries and that a saved annotation must keep
     * unchanged.
     */
    private static final String CFI = "/4/2,/1:0,/1:8";
    /**
     * The palette's swatches in their order in its first row; pick() finds a swatch by its index
     * in this list.
     */
    private static final List<String> COLORS = List.of("#D01716", "#FBC02D", "#0A7E07", "#303F9F");

    private ActivityController<ReaderActivity> controller;
    private EpubReaderFragment reader;
    private WebView webView;
    private ReaderBridge page;

    @Before
    public void setUp() throws Exception {
        Persistence.reset();
        // The device's media: whatever is recorded plays for three seconds, and a player refuses
        // calls its state does not allow, as the device's does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ServiceLocator.init(RuntimeEnvironment.getApplication());
        TestBook.install(RuntimeEnvironment.getApplication());
        TestBook.storeAsTheSyncDoes(RuntimeEnvironment.getApplication(), USER);
        controller = TestBook.openReader(RuntimeEnvironment.getApplication(), USER);
        reader = TestBook.readerPage(controller);
        webView = (WebView) reader.getView().findViewById(R.id.webview);
        page = (ReaderBridge) shadowOf(webView).getJavascriptInterface("LauncherUI");
        // Unlike the drawing tests, this layout is not fixed. The same pagination string is echoed
        // in each page answer, so the answer matches the open page.
        page.onPaginationChanged(pagination());
        Await.until("the pagination", 5000, () -> reader.getPagination() != null);
    }

    @After
    public void tearDown() {
        ServiceLocator.getReaderManager().stopServer();
    }

    /**
     * Builds the open-pages JSON for one page of chapter1 at spine index 0. Both setUp and the
     * page answer in annotateSelection use it.
     */
    private static String pagination() {
        return "{\"isFixedLayout\":false,\"spineItemCount\":3,\"openPages\":[{\"idref\":\"chapter1\","
                + "\"spineItemIndex\":0,\"spineItemPageIndex\":0,\"spineItemPageCount\":1}]}";
    }

    /**
     * The user selects text: the web view starts its selection action mode and the user picks one
     * of its items; the page answers the request with the selection's data.
     */
    private DialogFragment annotateSelection(int item, String request, String type) {
        // The floating selection mode is started on the web view itself, as a text selection
        // would; the menu the reader gives it holds the annotation items.
        ActionMode mode = webView.startActionMode(null, ActionMode.TYPE_FLOATING);
        assertNotNull("the selection action mode", mode);
        // The log is cleared first, so the check below sees only the request this menu item sent.
        // Callers give either the whole call or a part of it.
        ScriptLog.of(webView).clear();
        assertTrue(mode.getMenu().performIdentifierAction(item, 0));
        assertTrue(ScriptLog.of(webView).toString(), ScriptLog.sent(webView, request));
        // The page answers with the selection's location, its position 10,20 and its text, tagged
        // with the annotation type the request asked for.
        page.onNewAnnotationData("{\"paginationInfo\":" + pagination() + ",\"idref\":\"chapter1\",\"cfi\":\"" + CFI
                + "\",\"pageIndex\":0,\"x\":10,\"y\":20,\"annotatedText\":\"Il etait\",\"content\":\"Il etait\"}", type);
        return dialog();
    }

    /** The annotation dialog the reader shows, once it is up. */
    private DialogFragment dialog() {
        // Idling the looper lets the dialog fragment's transaction commit, so the fragment found
        // under the tag "fragment_edit_name" is already resumed.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) reader.getChildFragmentManager().findFragmentByTag("fragment_edit_name");
        assertNotNull("the annotation dialog", dialog);
        assertTrue(dialog.isResumed());
        return dialog;
    }

    private static List<Annotation> stored() {
        return ServiceLocator.getReaderManager().getAnnotationSet().getAnnotations();
    }

    private static Annotation only() {
        List<Annotation> annotations = stored();
        assertEquals(1, annotations.size());
        // Asserts exactly one annotation is stored, then fetches it by id through AnnotationSet,
        // so the checks read what that lookup returns.
        return AnnotationSet.getAnnotationById(annotations.get(0).getId());
    }

    /** Taps the palette's swatch of that colour (the dialogs' four colours make one row). */
    private static void pick(DialogFragment dialog, String color) {
        ColorPickerPalette palette = dialog.getView().findViewById(R.id.color_picker);
        ViewGroup row = (ViewGroup) palette.getChildAt(0);
        // A colour missing from COLORS gives index -1, getChildAt returns null, and the click
        // fails.
        row.getChildAt(COLORS.indexOf(color)).performClick();
    }

    private static void tap(DialogFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        // Idling after the click runs what the button posted, such as the dismissal or a
        // confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the confirmation the dialog asked, with the message it must show. */
    private static void confirm(int message, int which) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared with the string resource, so a confirmation for another reason
        // fails here before any button is clicked.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(alert).getMessage().toString());
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textNoteIsWrittenColouredSavedThenRevertedAndDeletedFromItsMarker() {
        DialogFragment dialog = annotateSelection(R.id.menu_add_text_annotation,
                "ReadiumSDK.annotations.requestAnnotationForSelection(), \"text\"", "text");
        EditText note = dialog.getView().findViewById(R.id.annotation_content_edt);
        note.setText("Ma note");
        pick(dialog, "#FBC02D");
        // The colour is stored at the pick.
        assertEquals("#FBC02D", only().getColor());
        tap(dialog, R.id.annotation_save_button);
        assertFalse(dialog.isAdded());
        Annotation saved = only();
        // A text note's own text is stored as its annotated text: "Ma note", not the selected "Il
        // etait".
        assertEquals("Ma note", saved.getAnnotatedText());
        assertEquals("chapter1", saved.getIdRef());
        assertEquals(CFI, saved.getCfi());
        assertEquals("the spine index of its page", 0, saved.getPageNumber());

        // Reopened from its marker in the page: changed, saved by a pause, then reverted.
        page.onOpenAnnotation(saved.getId());
        dialog = dialog();
        note = dialog.getView().findViewById(R.id.annotation_content_edt);
        assertEquals("Ma note", note.getText().toString());
        note.setText("Autre chose");
        pick(dialog, "#0A7E07");
        // A pause and resume stores the edits made so far. Cancel with the positive answer must
        // still restore the text and colour from before the dialog opened.
        controller.pause().resume();
        tap(dialog, R.id.annotation_cancel_button);
        confirm(R.string.reader_annotation_dialog_confirm_cancel_modification, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isAdded());
        assertEquals("Ma note", only().getAnnotatedText());
        assertEquals("#FBC02D", only().getColor());

        // Reopened and deleted.
        page.onOpenAnnotation(saved.getId());
        dialog = dialog();
        // Delete also asks first; only the positive answer removes the annotation.
        tap(dialog, R.id.annotation_delete_button);
        confirm(R.string.reader_annotation_dialog_confirm_delete_annotation, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isAdded());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void savingAnEmptyNoteAsksToDeleteIt() {
        DialogFragment dialog = annotateSelection(R.id.menu_add_text_annotation,
                "requestAnnotationForSelection()", "text");
        // The annotation already exists from the selection. Saving it with no text asks whether to
        // delete it instead.
        tap(dialog, R.id.annotation_save_button);
        // Declined: the note stays open; confirmed: it is gone.
        confirm(R.string.reader_annotation_dialog_confirm_delete_empty_annotation, DialogInterface.BUTTON_NEGATIVE);
        // The negative answer keeps both the open dialog and the stored annotation.
        assertTrue(dialog.isAdded());
        assertEquals(1, stored().size());
        tap(dialog, R.id.annotation_save_button);
        confirm(R.string.reader_annotation_dialog_confirm_delete_empty_annotation, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isAdded());
        assertTrue(stored().isEmpty());
    }

    /** Starts a take and plays the microphone's part: the recorder writes it into its output file. */
    private static byte[] startRecording(AnnotationDialogFragment dialog) throws Exception {
        dialog.getView().findViewById(R.id.media_record_pause_button).performClick();
        assertTrue(dialog.recorder.isPlaying());
        // The nanoTime suffix makes each take's bytes different, so a later byte comparison can
        // only match this take.
        byte[] take = ("m4a audio " + System.nanoTime()).getBytes(StandardCharsets.US_ASCII);
        // The bytes are written where the recorder says its output goes; this is the file the
        // dialog keeps when it saves.
        Files.write(new File(dialog.recorder.getOutputFile()).toPath(), take);
        return take;
    }

    private static File fileOf(Annotation annotation) {
        File file = StorageUtils.getAnnotationFile(RuntimeEnvironment.getApplication(), annotation.getId(), ".m4a");
        // An audio note's label must hold the absolute path of its file, whose name StorageUtils
        // builds from the id and ".m4a".
        assertEquals(file.getAbsolutePath(), annotation.getLabel());
        return file;
    }

    private static void play(AnnotationDialogFragment dialog) {
        View play = dialog.getView().findViewById(R.id.media_play_pause_button);
        assertTrue(play.isEnabled());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.player.isPlaying());
        // The three seconds come from the media info given in setUp: 3000 ms shows as 00:03, and
        // playback has just started at 00:00.
        assertEquals("00:00 / 00:03", ((TextView) dialog.getView().findViewById(R.id.media_playback_time)).getText().toString());
    }

    @Test
    public void audioNoteIsRecordedPlayedBackSavedAndDeletedWithItsFile() throws Exception {
        AnnotationDialogFragment dialog = (AnnotationDialogFragment) annotateSelection(R.id.menu_add_audio_annotation,
                "requestAnnotationForSelection(), \"audio\"", "audio");
        View recordLayout = dialog.getView().findViewById(R.id.media_record_layout);
        View playbackLayout = dialog.getView().findViewById(R.id.media_playback_layout);
        // A new audio note opens on the record controls; playback appears only once a take exists.
        assertEquals(View.VISIBLE, recordLayout.getVisibility());
        assertEquals(View.GONE, playbackLayout.getVisibility());

        byte[] take = startRecording(dialog);
        // A second tap on record stops the take and switches the dialog to the playback controls.
        dialog.getView().findViewById(R.id.media_record_pause_button).performClick();
        assertFalse(dialog.recorder.isPlaying());
        assertEquals(View.GONE, recordLayout.getVisibility());
        assertEquals(View.VISIBLE, playbackLayout.getVisibility());
        play(dialog);

        tap(dialog, R.id.annotation_save_button);
        assertFalse(dialog.isAdded());
        File file = fileOf(only());
        // After the save, the file at the id-based path holds exactly the recorded bytes.
        assertArrayEquals(take, Files.readAllBytes(file.toPath()));

        // Reopened from its marker: recoloured, saved by a pause, then reverted.
        String color = only().getColor();
        page.onOpenAnnotation(only().getId());
        dialog = (AnnotationDialogFragment) dialog();
        pick(dialog, "#0A7E07");
        controller.pause().resume();
        tap(dialog, R.id.annotation_cancel_button);
        confirm(R.string.reader_annotation_dialog_confirm_cancel_modification, DialogInterface.BUTTON_POSITIVE);
        // Same revert rule as for text notes: the colour stored by the pause is undone by a
        // confirmed cancel.
        assertEquals(color, only().getColor());

        // Reopened from its marker it plays the saved file; deleting it removes the file.
        page.onOpenAnnotation(only().getId());
        dialog = (AnnotationDialogFragment) dialog();
        // A saved audio note reopens directly on its playback controls.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.media_playback_layout).getVisibility());
        tap(dialog, R.id.annotation_delete_button);
        confirm(R.string.reader_annotation_dialog_confirm_delete_annotation, DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored().isEmpty());
        // Deleting the annotation also removes its audio file from disk.
        assertFalse(file.exists());
    }

    @Test
    public void audioNoteSurvivesAnOutsideTapWhileRecordingAndThePageGoingAwayWhilePlaying() throws Exception {
        AnnotationDialogFragment dialog = (AnnotationDialogFragment) annotateSelection(R.id.menu_add_audio_annotation,
                "requestAnnotationForSelection(), \"audio\"", "audio");
        byte[] take = startRecording(dialog);
        // A tap outside the dialog ends the take and keeps it.
        dialog.getDialog().getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -500, -500, 0));
        assertFalse(dialog.recorder.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertArrayEquals(take, Files.readAllBytes(fileOf(only()).toPath()));

        // The screen goes off during playback and comes back: the note plays again.
        page.onOpenAnnotation(only().getId());
        dialog = (AnnotationDialogFragment) dialog();
        play(dialog);
        controller.pause();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing the activity stops the player. Since the player emulates invalid-state errors,
        // playing again after the resume checks that the player is still in a valid state.
        assertFalse(dialog.player.isPlaying());
        play(dialog);
    }

    @Test
    public void highlightIsSavedAtEachColourPick() {
        DialogFragment dialog = annotateSelection(R.id.menu_add_highlight_annotation,
                "requestAnnotationForSelection(), \"highlight\"", "highlight");
        // A highlight is stored as soon as the page answers, before any colour or save.
        assertEquals(Annotation.AnnotationType.HIGHLIGHT, only().getType());
        pick(dialog, "#303F9F");
        // Each pick rewrites the stored colour at once; saving afterwards keeps the last pick.
        assertEquals("#303F9F", only().getColor());
        pick(dialog, "#0A7E07");
        assertEquals("#0A7E07", only().getColor());
        tap(dialog, R.id.annotation_save_button);
        assertFalse(dialog.isAdded());
        assertEquals("#0A7E07", only().getColor());
    }
}
