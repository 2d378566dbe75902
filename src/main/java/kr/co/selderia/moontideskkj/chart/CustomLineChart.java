/*
 * A LineChart that differs from the library chart only in its renderer: it installs
 * CustomLineChartRenderer, which changes where value labels are drawn.
 */
package kr.co.selderia.moontideskkj.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // This runs after super.init, so the default renderer that super.init installs is
        // overwritten, and the mAnimator and mViewPortHandler it prepared are handed to the new
        // renderer.
        mRenderer = new CustomLineChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
