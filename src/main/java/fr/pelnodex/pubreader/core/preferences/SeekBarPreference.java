/*
 * Provides a settings row with a slider for an integer between a minimum and a maximum, with
 * optional unit labels on either side. The constructor reads the bounds, step and unit text from
 * the XML attributes. onSetInitialValue loads or stores the starting value, and onBindView wires
 * the row's slider, value label and unit labels to that state. It then attaches a
 * SeekBarChangeListener, which clamps, snaps and persists each new position. Several protected
 * framework methods are re-exposed so that the listener can reach them.
 */
package fr.pelnodex.pubreader.core.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.ResourceIds;

public class SeekBarPreference extends Preference {
    private final String className = this.getClass().getName();
    /**
     * The bounds, step and current value are package-visible because SeekBarChangeListener reads
     * and writes them directly. value is in setting units, not slider progress.
     */
    int maxValue = 100;
    int minValue = 0;
    int interval = 1;
    private String unitsLeft = "";
    private String unitsRight = "";
    int value;
    /**
     * Records the state passed to setEnabled, so onBindView can disable the slider even when the
     * row view itself is enabled.
     */
    private boolean enabled = true;

    //~--- constructors -------------------------------------------------------

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.seekBarPreferenceAttrs, defStyle, defStyleRes);

        // Absent attributes fall back to a range of 0 to 100 and a step of 1.
        this.minValue = attrs.getAttributeIntValue("http://pubreader.pelnodex.com", "min", 0);
        this.maxValue = attrs.getAttributeIntValue("http://pubreader.pelnodex.com", "max", 100);
        this.unitsLeft = getStringAttribute(attrs, "http://pubreader.pelnodex.com", "unitsLeft", "");

        String units = getStringAttribute(attrs, "http://pubreader.pelnodex.com", "units", "");

        // The right-hand label falls back to the plain units attribute, so setting only units
        // labels the right side.
        this.unitsRight = getStringAttribute(attrs, "http://pubreader.pelnodex.com", "unitsRight", units);
        this.interval = attrs.getAttributeIntValue("http://pubreader.pelnodex.com", "interval", 1);
        this.setLayoutResource(R.layout.preference_widget_seekbar);
        // recycle returns the TypedArray to the framework, and it must not be used after this.
        a.recycle();
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    //~--- methods ------------------------------------------------------------

    private static String getStringAttribute(AttributeSet attrs, String namespace, String name, String defaultValue) {
        // Returns the raw attribute text, or defaultValue when the attribute is absent.
        String value = attrs.getAttributeValue(namespace, name);

        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View layout = super.onCreateView(parent);

        ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);

        return layout;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        SeekBar seekBar = view.findViewById(R.id.seekBarPrefSeekBar);
        TextView valueView = view.findViewById(R.id.seekBarPrefValue);
        TextView unitsRightView = view.findViewById(R.id.seekBarPrefUnitsRight);
        TextView unitsLeftView = view.findViewById(R.id.seekBarPrefUnitsLeft);

        // The slider runs from zero, so its range and position are offset by minValue: a range of
        // 10..60 gives max 50, and value 25 gives progress 15.
        seekBar.setMax(this.maxValue - this.minValue);
        seekBar.setProgress(this.value - this.minValue);
        valueView.setText(String.valueOf(this.value));
        unitsRightView.setText(this.unitsRight);
        unitsLeftView.setText(this.unitsLeft);

        // The slider is disabled when either the row view or this preference is disabled.
        if (!(view.isEnabled() && this.enabled)) {
            seekBar.setEnabled(false);
        }

        // A new listener is attached on each bind, tied to this bind's value label.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, valueView));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns 50 when the XML declares no default value.
        int defaultValue = a.getInt(index, 50);

        return defaultValue;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int initValue;

        if (restoreValue) {
            // When restoring, the current field value is the fallback for a missing stored entry.
            this.value = this.getPersistedInt(this.value);
        } else {
            try {
                initValue = ((Integer) defaultValue).intValue();
            } catch (Exception e) {
                initValue = 0;
            }

            this.persistInt(initValue);
            this.value = initValue;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    // Overridden so that SeekBarChangeListener, in this package, can call them.
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
    }
}
