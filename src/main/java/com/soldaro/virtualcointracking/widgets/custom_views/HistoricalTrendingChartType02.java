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

/**
 * Same as HistoricalTrendingChart but drawn by ChartRendererType02. The marker can list, for the
 * highlighted x value, the entries of every TrendLineDataSet.
 */
public class HistoricalTrendingChartType02
  extends BarLineChartBase<LineData>
  implements LineDataProvider
{
  private boolean realTimeChart = false;

  public HistoricalTrendingChartType02(Context paramContext)
  {
    super(paramContext);
  }

  public HistoricalTrendingChartType02(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public HistoricalTrendingChartType02(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  protected void drawMarkers(Canvas paramCanvas)
  {
    // Nothing is drawn without a marker, with markers disabled, or with no highlighted values.
    if ((this.mMarker == null) || (!isDrawMarkersEnabled()) || (!valuesToHighlight())) {
      return;
    }
    int i = 0;

    while (i < this.mIndicesToHighlight.length)
    {
      Highlight localHighlight = this.mIndicesToHighlight[i];
      IDataSet localIDataSet = ((LineData)this.mData).getDataSetByIndex(localHighlight.getDataSetIndex());
      TrendLineDataSet localTrendLineDataSet = null;
      if (localIDataSet != null)
      {
        if ((localIDataSet instanceof TrendLineDataSet)) {
          localTrendLineDataSet = (TrendLineDataSet)localIDataSet;
        }
        Entry localEntry1 = ((LineData)this.mData).getEntryForHighlight(this.mIndicesToHighlight[i]);
        // Skips entries the X animation has not revealed yet. With phase 0.5 and 100 entries, only
        // indices up to 50 get a marker.
        if ((localEntry1 != null) && (localIDataSet.getEntryIndex(localEntry1) <= localIDataSet.getEntryCount() * this.mAnimator.getPhaseX()))
        {
          float[] arrayOfFloat = getMarkerPosition(localHighlight);
          Entry localEntry2;
          // The marker is drawn only when the highlight point lies inside the viewport.
          if (this.mViewPortHandler.isInBounds(arrayOfFloat[0], arrayOfFloat[1]))
          {
            // Keyed by data set index so rows come out in data set order. Only TrendLineDataSet
            // sets with an entry at this x are added, and only the first entry each has there.
            TreeMap localTreeMap = new TreeMap();
            for (int j = 0; j < ((LineData)this.mData).getDataSets().size(); j++)
            {
              ILineDataSet localILineDataSet = ((LineData)this.mData).getDataSetByIndex(j);
              if (localILineDataSet == null)
                continue;
              localEntry2 = null;
              List localList = localILineDataSet.getEntriesForXValue(localEntry1.getX());
              if (localList.size() > 0) {
                localEntry2 = (Entry)localList.get(0);
              }
              if ((localEntry2 != null) && ((localILineDataSet instanceof TrendLineDataSet))) {
                localTreeMap.put(Integer.valueOf(j), localEntry2);
              }
            }
            if (this.mMarker != null)
            {
              HistoricalTrendingMarkerView localMarkerView = null;
              if ((this.mMarker instanceof HistoricalTrendingMarkerView))
              {
                localMarkerView = (HistoricalTrendingMarkerView)this.mMarker;
                localMarkerView.setChartView(this);
                // HistoricalTrendingMarkerView gets rows from all sets. Any other marker shows
                // only the highlighted entry.
                localMarkerView.populateRows(localTreeMap, localHighlight, localHighlight.getDataSetIndex());
                this.mMarker.draw(paramCanvas, arrayOfFloat[0], arrayOfFloat[1]);
              }
              else
              {
                this.mMarker.refreshContent(localEntry1, localHighlight);
                this.mMarker.draw(paramCanvas, arrayOfFloat[0], arrayOfFloat[1]);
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
    return (LineData)this.mData;
  }

  protected void init()
  {
    super.init();

    // mAnimator and mViewPortHandler are created in super.init(), so the renderer must be built
    // after that call.
    ChartRendererType02 chartRendererType02 = new ChartRendererType02(this, this.mAnimator, this.mViewPortHandler);
    this.mRenderer = chartRendererType02;

  }

  protected void onDetachedFromWindow()
  {
    if (this.mRenderer != null)
    {
      // Stops real-time updates so they do not continue after the view leaves the window.
      if ((this.mRenderer instanceof RealTimeRenderer)) {
        ((RealTimeRenderer)this.mRenderer).stopRealTime();
      }
    }

    super.onDetachedFromWindow();
  }

  public void setRealTimeChart(boolean paramBoolean)
  {
    this.realTimeChart = paramBoolean;
  }
}
