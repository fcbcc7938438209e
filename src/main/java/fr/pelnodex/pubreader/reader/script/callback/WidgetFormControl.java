package fr.pelnodex.pubreader.reader.script.callback;

import fr.pelnodex.pubreader.domain.model.Annotation;

/**
 * Control (from Android code) of WidgetForm methods in ReadiumSDK.form
 * */
public interface WidgetFormControl {

    // Methods
    void injectWidgetForm(Annotation annotation);

    // Callback
    interface WidgetFormListener {
        /**
         * Called with the form data as raw JSON text. Parsing is left to the listener.
         */
        void onSaveWidgetForm(String jsonData);
    }
}
