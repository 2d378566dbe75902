// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registries here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws each line data set as straight segments between its points (every mode), with circles
 * where enabled, and its value labels above the points.
 */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;

    protected XBounds mXBounds = new XBounds();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;

        for (ILineDataSet dataSet : lineData.getDataSets()) {
            if (dataSet.getEntryCount() == 0) continue;

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            mXBounds.set(mChart, dataSet);
            float[] positions = trans.generateTransformedValuesLine(dataSet, mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
            mRenderPaint.setColor(dataSet.getColor());
            for (int j = 2; j < positions.length; j += 2) {
                c.drawLine(positions[j - 2], positions[j - 1], positions[j], positions[j + 1], mRenderPaint);
            }

            if (dataSet.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                // Every circle takes the first circle color, while the library picks each entry's
                // color by its index; the circle hole and the fill set on a data set are never
                // drawn here.
                mRenderPaint.setColor(dataSet.getCircleColor(0));
                for (int j = 0; j < positions.length; j += 2) {
                    c.drawCircle(positions[j], positions[j + 1], dataSet.getCircleRadius(), mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null || !isDrawingValuesAllowed(mChart)) return;

        List<ILineDataSet> dataSets = lineData.getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet dataSet = dataSets.get(i);
            if (!dataSet.isDrawValuesEnabled() || dataSet.getEntryCount() == 0) continue;

            applyValueTextStyle(dataSet);

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            // the label sits this far above its point, less without circles
            int valOffset = (int) (dataSet.getCircleRadius() * 1.75f);
            if (!dataSet.isDrawCirclesEnabled()) valOffset = valOffset / 2;

            mXBounds.set(mChart, dataSet);
            float[] positions = trans.generateTransformedValuesLine(dataSet, mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);

            for (int j = 0; j < positions.length; j += 2) {
                float x = positions[j];
                float y = positions[j + 1];

                if (!mViewPortHandler.isInBoundsRight(x)) break;
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y)) continue;

                Entry entry = dataSet.getEntryForIndex(j / 2 + mXBounds.min);
                drawValue(c, dataSet.getValueFormatter(), entry.getY(), entry, i, x, y - valOffset, dataSet.getValueTextColor(j / 2));
            }
        }
    }

    /**
     * The index range of a data set's entries that lie inside the visible x range.
     */
    protected class XBounds {
        /** index of the first visible entry */
        public int min;

        /** index of the last visible entry */
        public int max;

        /** max - min, cut by the animation phase */
        public int range;

        public void set(LineDataProvider chart, IDataSet dataSet) {
            float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int count = dataSet.getEntryCount();

            // min is the first entry at or right of the lowest visible x and max the last at or
            // left of the highest; the library rounds outward to the nearest entries just off
            // screen, so here a segment crossing the left or right edge is not drawn.
            min = 0;
            while (min < count - 1 && dataSet.getEntryForIndex(min).getX() < low) min++;
            max = Math.max(count - 1, 0);
            while (max > min && dataSet.getEntryForIndex(max).getX() > high) max--;

            range = (int) ((max - min) * phaseX);
        }
    }
}
