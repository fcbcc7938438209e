/*
 * Hands the graphical object ids selected in JavaScript to the options panel's updateForShapes, on
 * the UI thread where GraphicalCallback posts it.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class SelectionTask implements Runnable {
    final GraphicalCallback owner;
    final String[] content;

    SelectionTask(GraphicalCallback owner, String[] content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public final void run() {
        owner.optionsPanel.updateForShapes(content);
    }
}
