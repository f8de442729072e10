// Stand-in for SortableTableView's TableDataClickListener: told which row was clicked.
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
