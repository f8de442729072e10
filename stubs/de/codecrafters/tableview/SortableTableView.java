// Stand-in for the SortableTableView library (not served): a plain table of a header row and one row
// per data item, cells weighted by the column model. A tap on a header with a comparator sorts the
// data by it (a second tap reverses the order); a tap on a row reports its data.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.providers.TableDataRowBackgroundProvider;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class SortableTableView<T> extends LinearLayout {
    private final Map<Integer, Comparator<T>> comparators = new HashMap<>();
    private final List<TableDataClickListener<T>> clickListeners = new ArrayList<>();
    private SimpleTableHeaderAdapter headerAdapter;
    private TableColumnWeightModel columnModel;
    private TableDataRowBackgroundProvider<? super T> rowBackgroundProvider;
    private TableDataAdapter<T> dataAdapter;
    private int sortedColumn = -1;

    public SortableTableView(Context context) {
        this(context, null);
    }

    public SortableTableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
    }

    public void setColumnComparator(int columnIndex, Comparator<T> comparator) {
        comparators.put(columnIndex, comparator);
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        render();
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        render();
    }

    public void setDataRowBackgroundProvider(TableDataRowBackgroundProvider<? super T> provider) {
        this.rowBackgroundProvider = provider;
        render();
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        clickListeners.add(listener);
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        render();
    }

    public TableDataAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    public void sort(int columnIndex) {
        Comparator<T> comparator = comparators.get(columnIndex);
        if (comparator == null || dataAdapter == null)
            return;
        if (sortedColumn == columnIndex) {
            // A repeat tap only reverses the list, and no header marks the sorted column or its
            // order, while the library shows a sort indicator in the header.
            Collections.reverse(dataAdapter.getData());
        } else {
            Collections.sort(dataAdapter.getData(), comparator);
            sortedColumn = columnIndex;
        }
        render();
    }

    private LayoutParams cellParams(int columnIndex) {
        int weight = columnModel != null && columnIndex < columnModel.getColumnCount() ? columnModel.getColumnWeight(columnIndex) : 1;
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
    }

    /**
     * Every row view is built again on each change, and all rows sit in this plain layout, while
     * the library shows rows in a scrolling list that makes views as needed.
     */
    private void render() {
        removeAllViews();
        int columns = headerAdapter != null ? headerAdapter.getColumnCount() : columnModel != null ? columnModel.getColumnCount() : 0;
        if (headerAdapter != null) {
            LinearLayout header = new LinearLayout(getContext());
            for (int column = 0; column < columns; column++) {
                final int columnIndex = column;
                View cell = headerAdapter.getHeaderView(column);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sort(columnIndex);
                    }
                });
                header.addView(cell, cellParams(column));
            }
            addView(header);
        }
        if (dataAdapter == null)
            return;
        for (int row = 0; row < dataAdapter.getCount(); row++) {
            final int rowIndex = row;
            final T rowData = dataAdapter.getRowData(row);
            LinearLayout rowView = new LinearLayout(getContext());
            for (int column = 0; column < columns; column++)
                rowView.addView(dataAdapter.getCellView(row, column, rowView), cellParams(column));
            if (rowBackgroundProvider != null)
                rowView.setBackground(rowBackgroundProvider.getRowBackground(row, rowData));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (TableDataClickListener<T> listener : clickListeners)
                        listener.onDataClicked(rowIndex, rowData);
                }
            });
            addView(rowView);
        }
    }
}
