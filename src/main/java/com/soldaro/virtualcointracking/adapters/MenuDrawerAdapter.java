/*
 * A BaseAdapter for the items of a navigation drawer, each with an icon, a label and an optional
 * "!" badge. It highlights the row at the selected position with a pink label, the second icon and
 * a light background. Other rows get the first icon, no background and black or white text
 * depending on the theme mode. Changing the selection redraws every row through
 * notifyDataSetChanged.
 */
package com.soldaro.virtualcointracking.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.settings.AppSettingsImpl;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.model.DataLeftMenu;

import java.util.ArrayList;

public class MenuDrawerAdapter extends BaseAdapter {

    private ArrayList<DataLeftMenu> menus;
    private Context context;
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition;

    private AppSettingsImpl settings;

    public MenuDrawerAdapter(Context context, ArrayList<DataLeftMenu> menus, AppSettingsImpl settings) {
        this.context = context;
        this.menus = menus;
        this.selectedPosition = -1;
        this.settings = settings;
    }

    /**
     * Notifying redraws all rows, so the old highlight is cleared and the new one is drawn in the
     * same pass.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public DataLeftMenu getMenuAt(int position) {
        return menus.get(position);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getMenuAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable if the menu list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused. Every branch below sets its text color, icon and background
        // again, so no state from the previous row carries over.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflating without a parent means the root layout params in the XML are ignored,
            // which is why the lint warning is suppressed.
            view = inflater.inflate(R.layout.left_nav_item, null);
        }
        DataLeftMenu menu = getMenuAt(position);
        if (menu != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.img_left_nav_item);
            TextView couter = (TextView) view.findViewById(R.id.txt_left_nav_item_couter);
            TextView text = (TextView) view.findViewById(R.id.txt_left_nav_item_text);
            if (text != null) {
                // Only the first entry of the texts array is used as the label.
                text.setText(menu.getTexts()[0]);
            }

            if (couter != null) {
                // Any nonzero counter shows a "!" badge rather than the number. A zero counter
                // hides the badge.
                if (menu.getCouter() == 0) {
                    couter.setVisibility(View.GONE);
                } else {
                    couter.setVisibility(View.VISIBLE);
                    couter.setText("!");
                }
            }
            if (this.selectedPosition == position) {
                if (text != null) {
                    text.setTextColor(this.context.getResources().getColor(R.color.color_pink_a400));
                }
                if (imageView != null) {
                    // The selected row uses resource index 1 and unselected rows use index 0, so
                    // each menu needs at least two resources.
                    imageView.setImageResource(menu.getResources()[1]);
                }
                view.setBackgroundColor(this.context.getResources().getColor(R.color.white_smoke_left_item));
            } else {
                // Unselected label color follows the theme mode: white for DARK, black for any
                // other mode.
                if (this.settings.getThemeMode() == ThemeMode.DARK) {
                    if (text != null) {
                        text.setTextColor(this.context.getResources().getColor(R.color.white));
                    }
                } else {
                    if (text != null) {
                        text.setTextColor(this.context.getResources().getColor(R.color.black));
                    }
                }
                if (imageView != null) {
                    imageView.setImageResource(menu.getResources()[0]);
                }
                // Resource 0 removes the background, undoing the highlight when a view that was
                // selected is reused.
                view.setBackgroundResource(0);
            }
        }
        return view;
    }

}
