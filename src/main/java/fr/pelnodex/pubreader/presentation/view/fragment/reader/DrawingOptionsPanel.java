/*
 * Builds the vertical strip of drawing option buttons at the right edge of a RelativeLayout
 * container. It also owns the single chooser popup that the option listeners open beside those
 * buttons. The listeners read the buttons, the controller and the popupView slot directly, and
 * close every chooser through hidePopup. updateForTool and updateForShapes enable only the options
 * that fit the current tool or the selected shapes; both need addToolbar to have created the
 * buttons first. When a ComparatorActivity is set, a shape selection goes to it under a per-panel
 * UUID and the buttons are left unchanged.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Top right colored vertical bar displaying the drawing options.
 */
public class DrawingOptionsPanel {

    private static final String TAG = DrawingOptionsPanel.class.getCanonicalName();

    Context context;
    final GraphicalAnnotationController controller;
    RelativeLayout container;
    private LinearLayout toolbarLayout;
    /**
     * Order matters: createStackedButton places each new button below the last one in this list,
     * so the color button must be in the list before any stacked button is made.
     */
    private List<Button> toolButtons = new ArrayList<>();

    /**
     * Package-visible so the option listeners can anchor their choosers to these buttons. After
     * removeToolbar, the fields still refer to the removed buttons until addToolbar runs again.
     */
    Button colorButton;
    Button opacityButton;
    Button thicknessButton;
    Button dashedButton;
    Button arrowButton;
    Button fillButton;
    Button textWidthButton;
    private Button boldButton;
    private Button italicButton;
    private Button underlineButton;

    private View.OnTouchListener touchListener;
    /**
     * Holds the one open chooser, or null. Every opener checks it and closes the open chooser
     * instead of opening a second one.
     */
    View popupView;

    // Types of the shapes last selected
    private List<String> selectedShapes = new ArrayList<>();
    // Identifier passed to the comparator activity when shapes are selected
    private UUID graphicalId = UUID.randomUUID();

    private ComparatorActivity activity;

    /**
     * Transparency as a 0 to 100 percent, the inverse of alpha. OpacityDataListener and
     * OpacitySeekBarListener write it, and OpacityClickListener seeds its seek bar from it. It is
     * 0 until a value arrives.
     */
    int opacity;

    public DrawingOptionsPanel(Context context, RelativeLayout container, GraphicalAnnotationController controller) {
        this.context = context;
        this.container = container;
        this.controller = controller;
        touchListener = new DismissTouchListener(this);
    }

    /**
     * Add the colored options bar on the top right corner.
     */
    public void addToolbar() {
        toolbarLayout = new LinearLayout(this.context);
        // 50 dp converted to pixels for the current density; for example, at density 2.0 this
        // gives 100 px. The strip fills the container's height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbarLayout.setBackgroundColor(context.getResources().getColor(R.color.pubreader_main_color));
        toolbarLayout.setLayoutParams(params);
        // The buttons go into the container rather than into this LinearLayout, so their
        // RelativeLayout rules apply. Because they are added after the strip, they are drawn over
        // it.
        container.addView(toolbarLayout);

        // Only the color button is made with createIconButton, so it sits at the top and anchors
        // the first stacked button.
        colorButton = createIconButton(R.drawable.drawing_select_color);
        colorButton.setOnClickListener(new ColorClickListener(this));
        toolButtons.add(colorButton);
        container.addView(colorButton);

        opacityButton = createStackedButton(R.drawable.drawing_select_opacity);
        opacityButton.setOnClickListener(new OpacityClickListener(this));
        toolButtons.add(opacityButton);
        container.addView(opacityButton);

        thicknessButton = createStackedButton(R.drawable.drawing_select_thickness);
        thicknessButton.setOnClickListener(new LineThicknessChooserOpener(this));
        toolButtons.add(thicknessButton);
        container.addView(thicknessButton);

        dashedButton = createStackedButton(R.drawable.drawing_select_dashed);
        dashedButton.setOnClickListener(new DashChooserOpener(this));
        toolButtons.add(dashedButton);
        container.addView(dashedButton);

        arrowButton = createStackedButton(R.drawable.drawing_select_arrow);
        arrowButton.setOnClickListener(new ArrowChooserOpener(this));
        toolButtons.add(arrowButton);
        container.addView(arrowButton);

        fillButton = createStackedButton(R.drawable.drawing_select_fill);
        fillButton.setOnClickListener(new FillClickListener(this));
        toolButtons.add(fillButton);
        container.addView(fillButton);

        textWidthButton = createStackedButton(R.drawable.drawing_select_text_width);
        textWidthButton.setOnClickListener(new TextWidthClickListener(this));
        toolButtons.add(textWidthButton);
        container.addView(textWidthButton);

        boldButton = createStackedButton(R.drawable.drawing_select_bold);
        boldButton.setOnClickListener(new BoldClickListener(this));
        toolButtons.add(boldButton);
        container.addView(boldButton);

        italicButton = createStackedButton(R.drawable.drawing_select_italic);
        italicButton.setOnClickListener(new ItalicClickListener(this));
        toolButtons.add(italicButton);
        container.addView(italicButton);

        underlineButton = createStackedButton(R.drawable.drawing_select_underline);
        underlineButton.setOnClickListener(new UnderlineClickListener(this));
        toolButtons.add(underlineButton);
        container.addView(underlineButton);

        // Starts with the free tool's options, matching the free icon that
        // DrawingActionModeCallback marks as selected.
        updateForTool(R.id.action_graphical_free);
    }

    /**
     * Create an option button stacked below the previous option button.
     * @param icon option icon
     * @return the created button
     */
    private Button createStackedButton(int icon) {
        Button stackedButton = createIconButton(icon);
        // getLayoutParams returns the params object set in createIconButton, so adding the rule
        // here changes the layout without setting the params again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stackedButton.getLayoutParams();
        // On an empty list, get(-1) throws IndexOutOfBoundsException; this is why the color button
        // is added to toolButtons first.
        params.addRule(RelativeLayout.BELOW, toolButtons.get(toolButtons.size() - 1).getId());
        return stackedButton;
    }

    /**
     * Create an option button with an icon.
     * @param icon option icon
     * @return the created button
     */
    private Button createIconButton(int icon) {
        Button button = new Button(context);
        // A generated id is needed because the next button's BELOW rule and the choosers' LEFT_OF
        // rules refer to this id.
        button.setId(View.generateViewId());
        button.setBackground(context.getResources().getDrawable(icon));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins are 10 dp left and right and 5 dp top and bottom. At density 1.5 that is 15 px
        // and 7 px, because the cast truncates 7.5.
        int horizontalMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        int verticalMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Inflate a chooser layout and place it left of its option button, aligned to the button's top
     * and bottom, as ColorClickListener does for the color chooser.
     * @param panel options panel the chooser belongs to
     * @param layout chooser layout
     * @param anchor option button the chooser opens from
     * @return the chooser view, not yet added to the container
     */
    static View createPopupView(DrawingOptionsPanel panel, int layout, Button anchor) {
        View popupView = LayoutInflater.from(panel.context).inflate(layout, null, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_TOP together with ALIGN_BOTTOM on the anchor makes the chooser as tall as the
        // anchor, even though its height is WRAP_CONTENT.
        params.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
        popupView.setLayoutParams(params);
        return popupView;
    }

    /**
     * Remove the options popup window from the screen.
     */
    public void hidePopup() {
        container.removeView(popupView);
        // Clearing the field lets every opener see on its next tap that no chooser is open.
        popupView = null;
    }

    /**
     * Remove the colored options bar from the screen.
     */
    public void removeToolbar() {
        container.removeView(toolbarLayout);
        toolbarLayout = null;
        // The buttons are direct children of the container, so removing the strip alone would
        // leave them on screen.
        for (Button button: toolButtons) {
            container.removeView(button);
        }
        // Clearing the list lets a later addToolbar start again with the color button at the top.
        toolButtons.clear();
        if (popupView != null) {
            hidePopup();
        }

        controller.clearSelection();
    }

    public View getPopupView() {
        return popupView;
    }

    /**
     * Get the listener to hide the options popup window when touching the screen.
     * @return the touch listener
     */
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Enables and disables the options in the colored bar according to the current
     * drawing tool selected in the {@link DrawingActionModeCallback} menu.
     * @param toolId selected tool id
     */
    public void updateForTool(int toolId) {
        // A tool with no case here, such as the selection tool set by SelectionClickListener,
        // leaves every button as it was.
        switch (toolId) {
        // Color and opacity are on for every listed tool. Free drawing and highlight enable the
        // same set, adding only thickness.
        case R.id.action_graphical_free:
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            break;
        case R.id.action_graphical_highlight:
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            break;
        // Rectangle and oval share one set: thickness, dash and fill, but no arrow.
        case R.id.action_graphical_rectangle:
        case R.id.action_graphical_oval:
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(true);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(true);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            break;
        case R.id.action_graphical_line:
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(true);
            dashedButton.setEnabled(true);
            arrowButton.setEnabled(true);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
            break;
        // Text is the only listed tool that turns thickness off; it enables text width, bold,
        // italic and underline instead.
        case R.id.action_graphical_text:
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(false);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(true);
            boldButton.setEnabled(true);
            italicButton.setEnabled(true);
            underlineButton.setEnabled(true);
            break;
        default:
           break;
        }
    }

    /**
     * Enables and disables the options in the colored bar according to the currently
     * selected shapes, or hands the selection to the comparator activity when one is set.
     * @param shapes selected shapes
     */
    public void updateForShapes(String[] shapes) {
        // Without an activity, the buttons are reset to a base set and each shape can only turn
        // more options on, so the result is the union over all shapes. An empty array leaves just
        // color and opacity.
        if (activity == null) {
            // Enable the options matching the types of the selected shapes
            colorButton.setEnabled(true);
            opacityButton.setEnabled(true);
            thicknessButton.setEnabled(false);
            dashedButton.setEnabled(false);
            arrowButton.setEnabled(false);
            fillButton.setEnabled(false);
            textWidthButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);

            // For example, shapes "path" and "i-text" enable thickness plus text width, bold,
            // italic and underline. Unknown types add nothing, and a null element makes the string
            // switch throw NullPointerException.
            for (String shape: shapes) {
                switch (shape) {
                case "lineArrow":
                    thicknessButton.setEnabled(true);
                    dashedButton.setEnabled(true);
                    arrowButton.setEnabled(true);
                    break;
                case "path":
                    thicknessButton.setEnabled(true);
                    break;
                case "rect":
                case "circle":
                    thicknessButton.setEnabled(true);
                    dashedButton.setEnabled(true);
                    fillButton.setEnabled(true);
                    break;
                case "i-text":
                    textWidthButton.setEnabled(true);
                    boldButton.setEnabled(true);
                    italicButton.setEnabled(true);
                    underlineButton.setEnabled(true);
                    break;
                }
            }
        } else {
            // Arrays.asList wraps the given array in a fixed-size list rather than copying it.
            selectedShapes = Arrays.asList(shapes);
            // The same graphicalId is sent for every selection, because it is drawn once when the
            // panel is built.
            activity.onShapeSelected(graphicalId);

        }
    }

    /**
     * Listener updating the opacity seek bar when an opacity value is received.
     */
    public final class OpacityDataListener implements GraphicalCallbacks.OpacityListener {
        private SeekBar seekBar;

        public OpacityDataListener(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void onOpacity(String data) {
            if (this.seekBar != null) {
                // data is read as a decimal fraction; for example, "0.25" gives 100 - 25 = 75. A
                // non-numeric string makes Float.valueOf throw NumberFormatException. A null seek
                // bar skips the update, including the opacity field.
                opacity = 100 - (int) (Float.valueOf(data) * 100);
                this.seekBar.setProgress(opacity);
            }
        }
    }

    public void setActivity(ComparatorActivity activity) {
        this.activity = activity;
    }

    public List<String> getSelectedShapes() {
        return selectedShapes;
    }

    public UUID getGraphicalId() {
        return graphicalId;
    }

}
