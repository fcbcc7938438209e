/*
 * Builds ListView rows for a drawer from SlideItem entries, choosing the layout by the item's
 * numeric type: 1 a page row, 2 an article button row, 0 a section header, 3 a separator.
 * getItemViewType returns that same type, so ListView only passes back a convertView inflated for
 * the same type, which lets getView trust the holder stored in its tag. Holders are created once
 * per inflated view and reused on recycling. Rows whose item is not selectable are disabled
 * through isEnabled.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.slideshow.item.ArticleItem;
import fr.pelnodex.pubreader.presentation.view.slideshow.item.BlankItem;
import fr.pelnodex.pubreader.presentation.view.slideshow.item.PageItem;
import fr.pelnodex.pubreader.presentation.view.slideshow.item.SlideItem;

import java.util.List;

public final class MenuDrawerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SlideItem> items;

    public MenuDrawerAdapter(Context context, List<SlideItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the SlideItem itself, so callers can cast the result to the item's concrete
        // type.
        return getMenuItem(position);
    }

    private SlideItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the items, not from positions.
        return items.get(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Both stay null unless a view is inflated below; on a recycled view they are recovered
        // from its tag.
        ItemHolder pageHolder = null;
        SectionHolder drawerSectionHolder = null;
        SlideItem item = getMenuItem(position);
        if (item.getType() == 1) {
            // Type 1 is only ever a PageItem here; a different class with this type would fail the
            // cast.
            PageItem pageItem = (PageItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_drawer_item, parent, false);
    
                TextView labelView = convertView.findViewById(R.id.drawer_item_label);
                ImageView iconView = convertView.findViewById(R.id.drawer_item_icon);
    
                pageHolder = new ItemHolder();
                pageHolder.labelView = labelView;
                pageHolder.iconView = iconView;
                convertView.setTag(pageHolder);
            }
    
            // Still null means convertView was recycled, and its tag holds the ItemHolder set when
            // it was first inflated.
            if (pageHolder == null) {
                pageHolder = (ItemHolder) convertView.getTag();
            }
    
            pageHolder.labelView.setText(pageItem.getTitle());
            // The item's index value is used directly as a drawable resource id.
            pageHolder.iconView.setImageResource(pageItem.getIndex());
        } else if (item.getType() == 2) {
            ArticleItem articleItem = (ArticleItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_drawer_item_button, parent, false);

                TextView labelView = convertView.findViewById(R.id.drawer_item_label);
                ImageView iconView = convertView.findViewById(R.id.drawer_item_icon);

                pageHolder = new ItemHolder();
                pageHolder.labelView = labelView;
                pageHolder.iconView = iconView;
                convertView.setTag(pageHolder);
            }

            if (pageHolder == null) {
                pageHolder = (ItemHolder) convertView.getTag();
            }

            pageHolder.labelView.setText(articleItem.getTitle());
            pageHolder.iconView.setImageResource(articleItem.getIndex());
        } else if (item.getType() == 0) {
            // Section headers bind only a title, with no icon.
            BlankItem blankItem = (BlankItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_drawer_section, parent, false);
                TextView labelView = convertView.findViewById(R.id.drawer_section_label);

                drawerSectionHolder = new SectionHolder();
                drawerSectionHolder.labelView = labelView;

                convertView.setTag(drawerSectionHolder);
            }
            if (drawerSectionHolder == null) {
                drawerSectionHolder = (SectionHolder) convertView.getTag();
            }
            drawerSectionHolder.labelView.setText(blankItem.getTitle());
        } else if (item.getType() == 3) {
            // Separators have nothing to bind, so a recycled separator is returned as is.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_drawer_separator, parent, false);
            }
        } else {
            // Unknown item types get no view
            return null;
        }

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover every value getItemViewType returns; ListView expects types from 0 to count
        // minus one, here 0 to 3.
        return 4;
    }

    @Override
    public final int getItemViewType(int position) {
        return getMenuItem(position).getType();
    }

    @Override
    public final boolean isEnabled(int position) {
        // Non-selectable items, such as headers, cannot be clicked.
        return getMenuItem(position).isSelectable();
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private static final class ItemHolder {
        private TextView labelView;
        public ImageView iconView;
    }

    private final class SectionHolder {
        private TextView labelView;
    }
}
