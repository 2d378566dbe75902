// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registries here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the bars (filled rectangles from 0 to each value, centred on x) under the lines, which
 * go through a LineChartRenderer.
 */
public class CombinedChartRenderer extends DataRenderer {
    protected CombinedChart mChart;

    private LineChartRenderer mLineRenderer;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mLineRenderer = new LineChartRenderer(chart, animator, viewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData != null) {
            float half = barData.getBarWidth() / 2f;
            mRenderPaint.setStyle(Paint.Style.FILL);

            for (IBarDataSet dataSet : barData.getDataSets()) {
                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
                mRenderPaint.setColor(dataSet.getColor());

                for (int j = 0; j < dataSet.getEntryCount(); j++) {
                    BarEntry e = dataSet.getEntryForIndex(j);
                    float[] rect = new float[] { e.getX() - half, e.getY() * mAnimator.getPhaseY(), e.getX() + half, 0f };
                    trans.pointValuesToPixel(rect);
                    c.drawRect(rect[0], Math.min(rect[1], rect[3]), rect[2], Math.max(rect[1], rect[3]), mRenderPaint);
                }
            }
        }

        // Lines always come after bars here, while the library's renderer follows the chart's draw
        // order and also draws bubble, candle and scatter data.
        mLineRenderer.drawData(c);
    }

    @Override
    public void drawValues(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData != null && isDrawingValuesAllowed(mChart)) {
            List<IBarDataSet> dataSets = barData.getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {
                IBarDataSet dataSet = dataSets.get(i);
                if (!dataSet.isDrawValuesEnabled()) continue;

                applyValueTextStyle(dataSet);
                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                for (int j = 0; j < dataSet.getEntryCount(); j++) {
                    BarEntry e = dataSet.getEntryForIndex(j);
                    float[] pos = new float[] { e.getX(), e.getY() * mAnimator.getPhaseY() };
                    trans.pointValuesToPixel(pos);
                    // Each label goes 4 pixels above its point, so a negative bar's label lands on
                    // the bar; the library puts those below it.
                    drawValue(c, dataSet.getValueFormatter(), e.getY(), e, i, pos[0], pos[1] - 4f, dataSet.getValueTextColor(j));
                }
            }
        }

        mLineRenderer.drawValues(c);
    }
}
