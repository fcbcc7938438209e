package fr.pelnodex.pubreader.presentation.view.component.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.samirediteur.isamir.R;

/** A color picker custom view which creates an grid of views for allowing the user to select a color swatch. */
public class ColorPickerPalette extends TableLayout {

	/**
	 * Lays colors out in rows of columnCount swatches, fills the last row with blanks and checks
	 * the swatch that matches selectedColor.
	 */
	static final String TAG = ColorPickerPalette.class.getSimpleName();

	ColorPickerSwatch selectedSwatch;

	public OnColorSelectedListener onColorSelectedListener;

	/** Listener notified when one of the swatches is clicked. */
	private SwatchSelectionListener swatchListener;

	private int[] colors;
	private int swatchSize;
	private int swatchMargin;
	private int columnCount;
	private int selectedColor;

	public ColorPickerPalette(Context context) {
		super(context);
		init();
		// In the layout editor the palette is built at once so the preview shows swatches;
		// otherwise nothing appears until a setter rebuilds it.
		if (isInEditMode()) {
			rebuildPalette();
		}
	}

	public ColorPickerPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		if (isInEditMode()) {
			rebuildPalette();
		}
	}

	private void init() {
		Resources res = getResources();
		swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_size);
		swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins);
		columnCount = res.getInteger(R.integer.color_palette_column_count);

		// Initialize available colors
		colors = new int[] {
		        Color.parseColor("#e84e40"), // Red
		        Color.parseColor("#ffee58"), // Yellow
		        Color.parseColor("#2baf2b"), // Green
		        Color.parseColor("#738ffe")  // Blue
		};

		swatchListener = new SwatchSelectionListener(this);
		// A no-op default, so setSelectedColor can call the listener without a null check.
		onColorSelectedListener = new PalettePaletteListener(this);

	}

	/**
	 * Builds a TableRow with appropriate layout parameters.
	 *
	 * @return Newly created TableRow.
	 */
	private TableRow createRow() {
		TableRow row = new TableRow(getContext());
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Add a view to the specified row.
	 *
	 * @param row row to add the view to
	 * @param view view to add
	 * @param position position to add the view at
	 */
	private static void addViewToRow(TableRow row, View view, int position) {
		// Odd rows put each new view first, so they read right to left. With 3 columns and 4
		// colors, row 1 becomes blank, blank, last color.
		if (position % 2 == 0) {
			row.addView(view);
		} else {
			// Add new views at the 0th position to ensure they appear to the left of all previously added views.
			row.addView(view, 0);
		}
	}

	/**
	 * Create an empty placeholder view sized like a swatch.
	 *
	 * @return Newly created ImageView.
	 */
	private ImageView createBlankView() {
		ImageView view;
		view = new ImageView(getContext());
		TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
		params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Create a new ColorPickerSwatch view.
	 *
	 * @param color color for this ColorPickerSwatch
	 * @param checked the currently selected color; the swatch starts off as checked if it matches color.
	 * @return Newly created ColorPickerSwatch view.
	 */
	private ColorPickerSwatch createSwatch(int color, int checked) {
		ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), color, color == checked, swatchListener);
		TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
		params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
		swatch.setLayoutParams(params);
		return swatch;
	}

	/**
	 * Sets the current color swatches to be used.
	 *
	 * @param colors Colors to be used in the color swatches.
	 */
	public void setColors(int[] colors) {
		this.colors = colors;
		rebuildPalette();
	}

	/** Sets the current selected color and refreshes the palette to indicate it. */
	public void setSelectedColor(int color) {
		selectedColor = color;
		// Rebuilding replaces every swatch view, so selectedSwatch points at the new one
		// afterwards.
		rebuildPalette();
		onColorSelectedListener.onColorSelected(color);
	}

	public final int getSelectedColor() {
		return selectedColor;
	}

	/** Sets the column count. */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		rebuildPalette();
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.onColorSelectedListener = listener;
	}

	/** Callback invoked when a color has been selected. */
	public interface OnColorSelectedListener {
		public void onColorSelected(int color);
	}

	/** Rebuild the {@link android.widget.TableLayout} rows of swatches for the current colors. */
	private void rebuildPalette() {
		// Returns with nothing drawn while colors is null, keeping the old rows.
		if (colors == null) {
			return;
		}
		removeAllViews();

		TableRow row = createRow();
		int i = 0;
		int rowNumber = 0;
		for (int color : colors) {

			ColorPickerSwatch colorSwatch = createSwatch(color, selectedColor);
			// If a color appears twice, both swatches are checked and the last one becomes
			// selectedSwatch.
			if (color == selectedColor) {
				selectedSwatch = colorSwatch;
			}
			addViewToRow(row, colorSwatch, rowNumber);
			i++;
			if (i == columnCount) {
				addView(row);
				row = createRow();
				i = 0;
				rowNumber++;
			}
		}

		// Pads a partial last row so every row has columnCount cells, for example 4 colors in 3
		// columns need 2 blanks.
		if (i > 0) {
			while (i != columnCount) {
				addViewToRow(row, createBlankView(), rowNumber);
				i++;
			}
			addView(row);
		}
	}
}
