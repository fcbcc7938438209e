/*
 * Declares the listener notified when a widget toggles its interactive state.
 */
package fr.pelnodex.pubreader.reader.script.callback;

public interface WidgetCallbacks {
    interface WidgetToggleListener {
        void onWidgetToggled(boolean isInteractive);
    }
}
