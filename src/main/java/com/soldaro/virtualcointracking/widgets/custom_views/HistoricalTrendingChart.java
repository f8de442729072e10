/*
 * Line chart whose marker can show values from every TrendLineDataSet at the highlighted x
 * position, not just the touched entry. init installs a ChartRenderer after the base setup.
 * Detaching from the window stops real-time updates when the renderer is a RealTimeRenderer.
 * drawMarkers gathers a map from data-set index to entry and passes it to a
 * HistoricalTrendingMarkerView; any other marker gets the usual single-entry refresh.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.TreeMap;

public class HistoricalTrendingChart
  extends BarLineChartBase<LineData>
  implements LineDataProvider
{
  private boolean realTimeChart = false;

  public HistoricalTrendingChart(Context context)
  {
    super(context);
  }

  public HistoricalTrendingChart(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public HistoricalTrendingChart(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  protected void drawMarkers(Canvas canvas)
  {
    if ((this.mMarker == null) || (!isDrawMarkersEnabled()) || (!valuesToHighlight())) {
      return;
    }
    int i = 0;

    while (i < this.mIndicesToHighlight.length)
    {
      Highlight highlight = this.mIndicesToHighlight[i];
      // A highlight that points at a missing data set draws nothing.
      IDataSet highlightedSet = this.mData.getDataSetByIndex(highlight.getDataSetIndex());
      TrendLineDataSet trendLineDataSet = null;
      if (highlightedSet != null)
      {
        if ((highlightedSet instanceof TrendLineDataSet)) {
          trendLineDataSet = (TrendLineDataSet)highlightedSet;
        }
        Entry highlightedEntry = this.mData.getEntryForHighlight(this.mIndicesToHighlight[i]);
        // Only entries already revealed by the x animation get a marker: with 100 entries and
        // phaseX 0.5, entries past index 50 are skipped.
        if ((highlightedEntry != null) && (highlightedSet.getEntryIndex(highlightedEntry) <= highlightedSet.getEntryCount() * this.mAnimator.getPhaseX()))
        {
          float[] markerPosition = getMarkerPosition(highlight);
          Entry entryAtX;
          // A marker whose position falls outside the content area is not drawn.
          if (this.mViewPortHandler.isInBounds(markerPosition[0], markerPosition[1]))
          {
            // TreeMap keeps rows ordered by data-set index; from each TrendLineDataSet only the
            // first entry at the highlighted x is kept, and other set types are left out.
            TreeMap entriesBySet = new TreeMap();
            for (int j = 0; j < this.mData.getDataSets().size(); j++)
            {
              ILineDataSet lineDataSet = this.mData.getDataSetByIndex(j);
              if (lineDataSet == null)
                continue;
              entryAtX = null;
              List entriesAtX = lineDataSet.getEntriesForXValue(highlightedEntry.getX());
              if (entriesAtX.size() > 0) {
                entryAtX = (Entry)entriesAtX.get(0);
              }
              if ((entryAtX != null) && ((lineDataSet instanceof TrendLineDataSet))) {
                entriesBySet.put(Integer.valueOf(j), entryAtX);
              }
            }
            if (this.mMarker != null)
            {
              HistoricalTrendingMarkerView markerView = null;
              if ((this.mMarker instanceof HistoricalTrendingMarkerView))
              {
                markerView = (HistoricalTrendingMarkerView)this.mMarker;
                markerView.setChartView(this);
                // The marker view gets this chart, all collected rows and the highlighted set's
                // index before drawing at the computed position.
                markerView.populateRows(entriesBySet, highlight, highlight.getDataSetIndex());
                this.mMarker.draw(canvas, markerPosition[0], markerPosition[1]);
              }
              else
              {
                // Other marker types only see the single highlighted entry.
                this.mMarker.refreshContent(highlightedEntry, highlight);
                this.mMarker.draw(canvas, markerPosition[0], markerPosition[1]);
              }
            }
          }
        }
      }
      i++;
    }
  }

  public LineData getLineData()
  {
    // Gives the renderer access to the chart data through LineDataProvider.
    return this.mData;
  }

  protected void init()
  {
    super.init();

    // Set after super.init, which prepares the animator and view-port handler passed in here.
    this.mRenderer = new ChartRenderer(this, this.mAnimator, this.mViewPortHandler);

  }

  protected void onDetachedFromWindow()
  {
    // Stops real-time updates so they do not go on after the view has left the window.
    if (this.mRenderer != null)
    {
      if ((this.mRenderer instanceof RealTimeRenderer)) {
        ((RealTimeRenderer)this.mRenderer).stopRealTime();
      }
    }

    super.onDetachedFromWindow();
  }

  public void setRealTimeChart(boolean realTimeChart)
  {
    this.realTimeChart = realTimeChart;
  }
}
