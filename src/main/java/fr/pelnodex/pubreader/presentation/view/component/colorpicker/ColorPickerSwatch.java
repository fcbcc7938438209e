/*
 * One colored square in the palette grid. It inflates its layout into itself and paints the swatch
 * image with a SwatchDrawable tinted to its color. A checkmark is shown or hidden to mark
 * selection. A click passes the swatch itself to its listener, which handles moving the selection
 * and recording the chosen color.
 */
package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samirediteur.isamir.R;

public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {
    private OnSwatchSelectedListener listener;
    private ImageView swatchImage;
    private ImageView checkmarkImage;
    private int color;

    /** A interface for a callback when a color square is selected. */
    public interface OnSwatchSelectedListener {

        /** Called when a specific color square has been selected. */
        public void onSwatchSelected(ColorPickerSwatch swatch);
    }

    /**
     * This constructor inflates nothing and sets no color, so the image fields and the listener
     * stay null.
     */
    public ColorPickerSwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerSwatch(Context context, int color, boolean checked, OnSwatchSelectedListener listener) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.color_picker_swatch, this);

        this.listener = listener;
        swatchImage = (ImageView) findViewById(R.id.color_picker_swatch);
        checkmarkImage = (ImageView) findViewById(R.id.color_picker_checkmark);
        this.color = color;
        // The drawable is wrapped in a one-element array because SwatchDrawable is a LayerDrawable
        // built over this base shape.
        Drawable[] colorDrawable = { getContext().getResources().getDrawable(R.drawable.color_picker_swatch) };
        swatchImage.setImageDrawable(new SwatchDrawable(colorDrawable, color));
        setChecked(checked);
        setOnClickListener(this);
    }

    protected final int getColor() {
        return color;
    }

    protected final void setChecked(boolean checked) {
        if (checked) {
            checkmarkImage.setVisibility(VISIBLE);
        } else {
            checkmarkImage.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click changes nothing.
        if (listener != null) {
            listener.onSwatchSelected(this);
        }
    }
}
