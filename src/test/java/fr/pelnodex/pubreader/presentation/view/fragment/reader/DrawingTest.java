/*
 * Checks drawing on a fixed-layout page. The test plays the page through the web view's LauncherUI
 * bridge and reads back the ReadiumSDK.graphicalAnnotations calls the app sends. setUp opens the
 * reader on chapter1, and each test drives the reader through its menu, the drawing action mode
 * and the option buttons. Tools and options must send their calls and enable the right options.
 * Ending a drawing must store it as one graphical annotation per book, user and idref, and a new
 * canvas must get it back. The visibility toggle must flip and send its call.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.reader.script.callback.ReaderBridge;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.Persistence;
import fr.pelnodex.pubreader.testing.ScriptLog;
import fr.pelnodex.pubreader.testing.TestBook;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drawing on a fixed-layout page of a book in the reader. The page's part is played here: its
 * LauncherUI callbacks are called as the page would, and the javascript: calls the app sends are
 * read back from the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class DrawingTest {

    private static final String USER = "reader";
    private static final String BOOK = TestBook.ISBN;

    private ActivityController<ReaderActivity> controller;
    private EpubReaderFragment reader;
    private WebView webView;
    private ReaderBridge page;

    @Before
    public void setUp() throws Exception {
        // Persistence is reset before ServiceLocator.init and the book install, so each test
        // starts from empty storage with only the book the sync would have stored for USER.
        Persistence.reset();
        ServiceLocator.init(RuntimeEnvironment.getApplication());
        TestBook.install(RuntimeEnvironment.getApplication());
        TestBook.storeAsTheSyncDoes(RuntimeEnvironment.getApplication(), USER);
        controller = TestBook.openReader(RuntimeEnvironment.getApplication(), USER);
        reader = TestBook.readerPage(controller);
        webView = (WebView) reader.getView().findViewById(R.id.webview);
        // The reader registers this bridge under the name "LauncherUI"; calling its methods here
        // stands in for the page's script.
        page = (ReaderBridge) shadowOf(webView).getJavascriptInterface("LauncherUI");
        // One open page of chapter1, spine index 0, in a fixed layout. Drawing depends on this
        // layout.
        page.onPaginationChanged("{\"isFixedLayout\":true,\"spineItemCount\":3,"
                + "\"openPages\":[{\"idref\":\"chapter1\",\"spineItemIndex\":0,\"spineItemPageIndex\":0,\"spineItemPageCount\":1}]}");
        // setUp polls up to 5000 ms until the reader holds a pagination. Tests that read the
        // current idref, such as the save to chapter1, depend on it.
        Await.until("the pagination", 5000, () -> reader.pagination != null);
    }

    @After
    public void tearDown() {
        // Stops the server that the reader manager runs for the opened book, so it does not carry
        // over into the next test.
        ServiceLocator.getReaderManager().stopServer();
    }

    /** Asserts the app sent the page this graphical call since the last check. */
    private void assertSent(String call) {
        // Taken only to serve as the failure message, so a failed check prints everything the web
        // view received.
        String log = ScriptLog.of(webView).toString();
        assertTrue(log, ScriptLog.sent(webView, "ReadiumSDK.graphicalAnnotations." + call));
    }

    private ActionMode startDrawing() {
        // The drawing mode is started through the activity's options menu, as a user would. Idling
        // the main looper then runs the posted work that sets reader.actionMode.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_graphical_annotation));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the drawing action mode", reader.actionMode);
        return reader.actionMode;
    }

    /** The option buttons the drawing panel stacks over the page, in their order. */
    private List<Button> optionButtons() {
        // Only direct Button children of main_content are kept, in child order. The drawing test
        // depends on this order to tell color from opacity and the other options.
        ViewGroup content = (ViewGroup) reader.getView().findViewById(R.id.main_content);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                buttons.add((Button) content.getChildAt(i));
            }
        }
        return buttons;
    }

    /** Opens an option's chooser and taps one of its choices. */
    private void choose(Button option, int choice) {
        option.performClick();
        ViewGroup content = (ViewGroup) reader.getView().findViewById(R.id.main_content);
        // The chooser is taken as the last child of main_content, the one just added by the
        // option's click.
        View chooser = content.getChildAt(content.getChildCount() - 1);
        chooser.findViewById(choice).performClick();
        // Picking a choice must also remove the chooser from main_content, so the next option
        // starts with no chooser stacked on the page.
        assertNull("the chooser closes", chooser.getParent());
    }

    private void tool(ActionMode mode, int id, String call) {
        // Tools are menu items of the action mode. Each one is checked right after its action, so
        // each call is matched to its own tool.
        mode.getMenu().performIdentifierAction(id, 0);
        assertSent(call);
    }

    @Test
    public void drawingFromTheMenuSendsEachToolAndOption() {
        ActionMode mode = startDrawing();
        // Entering the mode first switches the page's canvas into edition.
        assertSent("setEditionMode(true)");
        List<Button> options = optionButtons();
        // Ten options: color, opacity, width, dash, arrow, fill, text width, bold, italic and
        // underline, indexed in that child order.
        assertEquals(10, options.size());
        Button color = options.get(0), opacity = options.get(1), width = options.get(2), dash = options.get(3),
                arrow = options.get(4), fill = options.get(5), textWidth = options.get(6), bold = options.get(7),
                italic = options.get(8), underline = options.get(9);

        tool(mode, R.id.action_graphical_free, "setFreeMode()");
        choose(color, R.id.drawing_button_red);
        assertSent("setColor(\"#FE0002\")");
        choose(width, R.id.drawing_line_big);
        assertSent("setStrokeWidth(Number(\"40\"))");
        // The opacity chooser asks the page for the current value and shows it.
        opacity.performClick();
        assertSent("getOpacity()");
        page.onOpacity("0.75");
        ViewGroup content = (ViewGroup) reader.getView().findViewById(R.id.main_content);
        SeekBar slider = (SeekBar) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.drawing_opacity_seekbar);
        // The slider shows the page's opacity inverted: 0.75 becomes 1 - 0.75 = 0.25, that is
        // progress 25.
        assertEquals(25, slider.getProgress());
        slider.setProgress(40);
        // The inverse mapping on the way back: progress 40 gives alpha 1 - 40/100 = 0.6.
        assertSent("setAlpha(0.6)");
        opacity.performClick();

        tool(mode, R.id.action_graphical_highlight, "setHighlightMode()");
        tool(mode, R.id.action_graphical_rectangle, "setRectangleMode()");
        // A rectangle can be filled and dashed but has no arrows, so the arrow option is disabled.
        assertTrue(fill.isEnabled() && dash.isEnabled() && !arrow.isEnabled());
        choose(fill, R.id.drawing_fill_full);
        assertSent("setFill(true)");
        tool(mode, R.id.action_graphical_oval, "setCircleMode()");
        tool(mode, R.id.action_graphical_line, "setLineMode()");
        choose(dash, R.id.drawing_dash_dash);
        assertSent("setDash(true)");
        choose(arrow, R.id.drawing_arrow_both);
        // Only the start of the call is matched; its arguments for arrows at both ends are not
        // checked.
        assertSent("setArrowMode(");
        tool(mode, R.id.action_graphical_text, "setTextMode()");
        // In text mode the text width and style options are enabled and the stroke width option is
        // disabled.
        assertTrue(textWidth.isEnabled() && bold.isEnabled() && !width.isEnabled());
        choose(textWidth, R.id.drawing_text_big);
        assertSent("setTextWidth(Number(\"80\"))");
        bold.performClick();
        assertSent("toggleBold()");
        italic.performClick();
        assertSent("toggleItalic()");
        underline.performClick();
        assertSent("toggleUnderline()");

        // Selection, delete and clear all live on the action mode's custom bar, not in its menu,
        // so they are clicked as views.
        View bar = mode.getCustomView();
        bar.findViewById(R.id.action_graphical_selection).performClick();
        assertSent("setSelectionMode()");
        // The page reports the shapes selected: the options follow their types.
        page.onGraphicalSelection(new String[] {"rect"});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fill.isEnabled() && !arrow.isEnabled() && !bold.isEnabled());
        bar.findViewById(R.id.action_drawing_delete).performClick();
        assertSent("deleteSelection()");
        // Clear all asks first.
        bar.findViewById(R.id.action_drawing_clear_all).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // deleteAll is sent only after the positive button of the confirmation, once the looper
        // has run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSent("deleteAll()");
    }

    @Test
    public void endingDrawingSavesThePageAndReopeningRestoresIt() {
        // Finishing the mode asks the page for the drawing of the open idref and removes the
        // option buttons.
        startDrawing().finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertSent("saveToJSONForAndroid(\"chapter1\")");
        assertTrue(optionButtons().isEmpty());

        // The page's answer carries the drawing as a JSON string inside JSON. The stored content
        // is the unescaped inner string.
        page.onGraphicalData("{\"idref\":\"chapter1\",\"content\":\"{\\\"objects\\\":[1]}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Annotation saved = ServiceLocator.getAnnotationRepository().findGraphicalAnnotation(BOOK, USER, "chapter1");
        assertEquals(Annotation.AnnotationType.GRAPHICAL, saved.getType());
        assertEquals("{\"objects\":[1]}", saved.getContent());

        // The page shows chapter1 again: its canvas gets the drawing back.
        page.onCanvasCreated("chapter1");
        shadowOf(Looper.getMainLooper()).idle();
        // The stored content goes back to the page, escaped again, together with the idref of the
        // new canvas.
        assertSent("loadFromJSON(\"chapter1\", \"{\\\"objects\\\":[1]}\")");

        // A second save updates the same annotation.
        startDrawing().finish();
        page.onGraphicalData("{\"idref\":\"chapter1\",\"content\":\"{\\\"objects\\\":[2]}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Annotation updated = ServiceLocator.getAnnotationRepository().findGraphicalAnnotation(BOOK, USER, "chapter1");
        // The same id shows the second save updated the annotation for BOOK, USER and chapter1
        // instead of adding one.
        assertEquals(saved.getId(), updated.getId());
        assertEquals("{\"objects\":[2]}", updated.getContent());
    }

    @Test
    public void hidingAndShowingTheDrawings() {
        // The starting value is read rather than assumed, so the test holds whatever the default
        // visibility is.
        boolean shown = reader.graphicalAnnotationVisible;
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_toggle_graphical_annotation));
        assertSent("toggleCanvasVisibility()");
        // Each click sends the same toggle call and flips the flag, so two clicks bring it back to
        // its starting value.
        assertEquals(!shown, reader.graphicalAnnotationVisible);
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_toggle_graphical_annotation));
        assertSent("toggleCanvasVisibility()");
        assertEquals(shown, reader.graphicalAnnotationVisible);
    }
}
