/*
 * Brings the owner's options menu in line with the visible flag: the font size items take the
 * opposite visibility, and the graphical annotation items follow the flag unless graphical mode is
 * already on. The slideshow, bookmark and search items are always forced to fixed states. As a
 * Runnable it reads owner.menu and owner.graphicalMode only when run, not when built.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import com.samirediteur.isamir.R;

/**
 * Interacts with menu components and others to correlate them (visibility, mutual state updates etc..).
 */
final class MenuVisibilityUpdater implements Runnable {

    // region Attributes private
    private final ArticleFragment owner;
    private final boolean visible;
    // endregion

    MenuVisibilityUpdater(final ArticleFragment owner, final boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // Each item is looked up and null-checked first, so a menu lacking an item skips it
        // instead of failing; the two font items change only when both exist.
        if (owner.menu.findItem(R.id.action_font_size_up) != null && owner.menu.findItem(R.id.action_font_size_down) != null) {
            owner.menu.findItem(R.id.action_font_size_up).setVisible(!visible);
            owner.menu.findItem(R.id.action_font_size_down).setVisible(!visible);
        }
        if (owner.menu.findItem(R.id.action_graphical_annotation) != null && !owner.graphicalMode) {
            owner.menu.findItem(R.id.action_graphical_annotation).setVisible(visible);
            owner.menu.findItem(R.id.action_graphical_annotation).setEnabled(visible);
        }
        if (owner.menu.findItem(R.id.action_toggle_graphical_annotation) != null && !owner.graphicalMode) {
            owner.menu.findItem(R.id.action_toggle_graphical_annotation).setVisible(visible);
            owner.menu.findItem(R.id.action_toggle_graphical_annotation).setEnabled(visible);
        }
        if (owner.menu.findItem(R.id.action_add_to_slideshow) != null) {
            owner.menu.findItem(R.id.action_add_to_slideshow).setEnabled(true);
        }
        if (owner.menu.findItem(R.id.action_add_bookmark) != null) {
            owner.menu.findItem(R.id.action_add_bookmark).setVisible(false);
        }
        if (owner.menu.findItem(R.id.action_search) != null) {
            owner.menu.findItem(R.id.action_search).setVisible(false);
        }

    }
}
