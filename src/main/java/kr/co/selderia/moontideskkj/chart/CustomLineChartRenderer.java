/*
 * Redraws the value labels of a line chart so that the data set at position 0 puts its labels
 * below each point and every later data set puts them above. For each data set it converts the
 * entries in the visible x range to screen positions and skips positions outside the viewport.
 * Each remaining label goes to the library's drawValue with a y shifted by an offset taken from
 * the circle radius and text size.
 */
package kr.co.selderia.moontideskkj.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class CustomLineChartRenderer extends LineChartRenderer {
    public CustomLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {
        // Nothing is drawn unless the base class's isDrawingValuesAllowed check passes for this
        // chart.
        if (isDrawingValuesAllowed(mChart)) {
            List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {
                ILineDataSet dataSet = dataSets.get(i);
                // A skipped data set still uses up its index i, so the below-the-point rule
                // applies only to the set at position 0, even when that set is skipped.
                if (!dataSet.isDrawValuesEnabled() || dataSet.getEntryCount() == 0) {
                    continue;
                }

                applyValueTextStyle(dataSet);

                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                // The offset is in whole pixels above the point. For example, a circle radius of 4
                // gives (int)(4 * 1.75) = 7, and y - 7 draws the label 7 px higher.
                int valOffset = (int) (dataSet.getCircleRadius() * 1.75f);

                // the first data set draws its values below the points
                if (i < 1) {
                    // Negating the offset moves the label down past the point by the radius gap
                    // plus the text height. With radius 4 and text size 10 this gives -(int)(7 +
                    // 10) = -17, so y - (-17) = y + 17.
                    valOffset = (int) (dataSet.getCircleRadius() * 1.75f + dataSet.getValueTextSize()) * -1;
                }

                if (!dataSet.isDrawCirclesEnabled()) {
                    // With circles off, the gap is halved by integer division, which truncates
                    // toward zero: 7 becomes 3 and -17 becomes -8.
                    valOffset = valOffset / 2;
                }
                mXBounds.set(mChart, dataSet);

                // This returns flattened x,y screen pairs for the entries from mXBounds.min
                // through mXBounds.max, scaled by the animation phases.
                float[] positions = trans.generateTransformedValuesLine(dataSet, mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max);

                for (int j = 0; j < positions.length; j += 2) {
                    float x = positions[j];
                    float y = positions[j + 1];

                    // Positions run left to right, so once one passes the right edge every later
                    // one does too, and the loop stops.
                    if (!mViewPortHandler.isInBoundsRight(x)) {
                        break;
                    }

                    if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y)) {
                        continue;
                    }
                    // j / 2 is the pair's position inside the visible range, so mXBounds.min is
                    // added to reach the data set's own entry index. The text color is looked up
                    // by j / 2 alone.
                    Entry entry = dataSet.getEntryForIndex(j / 2 + mXBounds.min);
                    drawValue(c,
                            dataSet.getValueFormatter(),
                            entry.getY(),
                            entry,
                            i,
                            x,
                            y - valOffset,
                            dataSet.getValueTextColor(j / 2));
                }
            }
        }
    }
}
