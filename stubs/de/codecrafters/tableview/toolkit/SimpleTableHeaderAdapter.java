// Stand-in for SortableTableView's SimpleTableHeaderAdapter: header cells showing the given string resources.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class SimpleTableHeaderAdapter {
    private final Context context;
    private final int[] headerStringResources;
    private int textSize = 18;
    private int paddingLeft = 20, paddingTop = 30, paddingRight = 20, paddingBottom = 30;

    public SimpleTableHeaderAdapter(Context context, int... headerStringResources) {
        this.context = context;
        this.headerStringResources = headerStringResources;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public int getColumnCount() {
        return headerStringResources.length;
    }

    public View getHeaderView(int columnIndex) {
        // The library's header cells are bold by default, while these keep the TextView's normal
        // style.
        TextView header = new TextView(context);
        header.setText(headerStringResources[columnIndex]);
        header.setTextSize(textSize);
        header.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return header;
    }
}
