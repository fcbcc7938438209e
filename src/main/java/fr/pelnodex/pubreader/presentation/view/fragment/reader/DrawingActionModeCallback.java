/*
 * Runs the action mode that carries the drawing tools. It inflates the tool menu plus a custom
 * view holding the clear-all, delete-selection and selection buttons. As menu items are tapped, it
 * switches the GraphicalAnnotationController between tools, keeps one tool icon marked as
 * selected, and tells the DrawingOptionsPanel which options apply. It shares the panel's popup
 * state, so a tap while a chooser is open only closes that chooser. When the mode ends it notifies
 * the OnDrawingDestroyListener, which must be set beforehand.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;

/**
 * ActionMode callback handling all the drawing tools options.
 */
public final class DrawingActionModeCallback implements ActionMode.Callback {

    /**
     * These fields are package-visible because the click listeners created here reach them through
     * their owner field.
     */
    Context context;
    DrawingOptionsPanel optionsPanel;

    GraphicalAnnotationController controller;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so getActionMode returns null
     * outside an active mode.
     */
    private ActionMode actionMode;
    View selectionView;

    private OnDrawingDestroyListener destroyListener;

    public DrawingActionModeCallback(Context context, DrawingOptionsPanel optionsPanel,
                                     GraphicalAnnotationController controller) {
        this.context = context;
        this.optionsPanel = optionsPanel;
        this.controller = controller;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_reader_fragment_drawing, menu);

        // Custom view holding the clear all, delete and selection actions
        View customView = View.inflate(context, R.layout.abc_graphical_options, null);
        customView.findViewById(R.id.action_drawing_clear_all).setOnClickListener(new DeleteClickListener(this));
        customView.findViewById(R.id.action_drawing_delete).setOnClickListener(new DrawingDeleteSelectionClickListener(this));
        // Kept because resetToolIcons clears its selected state and SelectionClickListener sets
        // it, so resetToolIcons needs onCreateActionMode to have run first.
        selectionView = customView.findViewById(R.id.action_graphical_selection);
        selectionView.setOnClickListener(new SelectionClickListener(this, mode));
        MenuItem freeMenuItem = menu.findItem(R.id.action_graphical_free);
        // The free tool starts marked as selected, matching DrawingOptionsPanel.addToolbar, which
        // enables the options for the free tool.
        freeMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_free_selected));

        mode.setCustomView(customView);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // While a chooser is open, the tap only closes it: the tool, its icon and the enabled
        // options all stay unchanged.
        if (optionsPanel.getPopupView() != null) {
            optionsPanel.hidePopup();
        } else {
            switch (item.getItemId()) {
            case R.id.action_graphical_selection:
                // Option handled in custom view
                break;
            case R.id.action_graphical_highlight:
                // Each tool case switches the controller mode, clears every tool icon and then
                // marks the tapped item, so exactly one tool icon shows as selected.
                controller.setHighlightMode();
                resetToolIcons(mode);
                item.setIcon(context.getResources().getDrawable(R.drawable.drawing_highlight_selected));
                break;
            case R.id.action_graphical_free:
                controller.setFreeMode();
                resetToolIcons(mode);
                item.setIcon(context.getResources().getDrawable(R.drawable.drawing_free_selected));
                break;
            case R.id.action_graphical_rectangle:
                controller.setRectangleMode();
                resetToolIcons(mode);
                item.setIcon(context.getResources().getDrawable(R.drawable.drawing_rectangle_selected));
                break;
            case R.id.action_graphical_oval:
                controller.setCircleMode();
                resetToolIcons(mode);
                item.setIcon(context.getResources().getDrawable(R.drawable.drawing_circle_selected));
                break;
            case R.id.action_graphical_line:
                controller.setLineMode();
                resetToolIcons(mode);
                item.setIcon(context.getResources().getDrawable(R.drawable.drawing_line_selected));
                break;
            case R.id.action_graphical_text:
                controller.setTextMode();
                resetToolIcons(mode);
                item.setIcon(context.getResources().getDrawable(R.drawable.drawing_text_selected));
                break;
            }
            // This runs for every item id, including ids with no case above. updateForTool ignores
            // ids it does not know, leaving the options as they were.
            optionsPanel.updateForTool(item.getItemId());
        }
        return false;
    }

    /**
     * Change all tool menu items' icons as not selected
     * @param mode tools ActionMode
     */
    void resetToolIcons(ActionMode mode) {
        // Every item looked up here must exist in the inflated menu, since a null from findItem
        // would throw on setIcon.
        Menu menu = mode.getMenu();

        MenuItem freeMenuItem = menu.findItem(R.id.action_graphical_free);
        freeMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_free));

        MenuItem highlightMenuItem = menu.findItem(R.id.action_graphical_highlight);
        highlightMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_highlight));

        MenuItem rectangleMenuItem = menu.findItem(R.id.action_graphical_rectangle);
        rectangleMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_rectangle));

        MenuItem circleMenuItem= menu.findItem(R.id.action_graphical_oval);
        circleMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_circle));

        MenuItem lineMenuItem = menu.findItem(R.id.action_graphical_line);
        lineMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_line));

        MenuItem textMenuItem = menu.findItem(R.id.action_graphical_text);
        textMenuItem.setIcon(context.getResources().getDrawable(R.drawable.drawing_text));

        // The selection button lives in the custom view rather than the menu, so it is cleared
        // separately.
        selectionView.setSelected(false);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The listener is called without a null check, so setDestroyListener must be called before
        // the mode can end.
        this.destroyListener.onDrawingDestroyed();
        actionMode = null;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Set listener for drawing destroyed event.
     */
    public void setDestroyListener(OnDrawingDestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    /**
     * Listener interface for drawing destroyed event.
     */
    public interface OnDrawingDestroyListener {
        void onDrawingDestroyed();
    }

}
