// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by the registries here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A chart with an x-axis and a left and right y-axis. The axis ranges come from the data unless
 * set; the content area is the view minus the custom viewport offsets (or the extra top offset).
 * There is no zoom or drag, so the whole x range is visible.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected int mMaxVisibleCount = 100;

    /**
     * The drag, scale, pinch and double-tap flags are only stored. With no touch handling here
     * they have no effect, whereas in the library they turn the chart's gestures on or off.
     */
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;

    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;

    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mAxisLabelPaint;
    protected Paint mLimitLinePaint;

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;

    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;

    private boolean mCustomViewPortEnabled = false;
    private float mViewPortLeft, mViewPortTop, mViewPortRight, mViewPortBottom;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        mAxisLeft = new YAxis(AxisDependency.LEFT);
        mAxisRight = new YAxis(AxisDependency.RIGHT);

        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(1f);

        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);

        mLimitLinePaint = new Paint();
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        calcMinMax();
        calculateOffsets();
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(AxisDependency.LEFT), mData.getYMax(AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(AxisDependency.RIGHT), mData.getYMax(AxisDependency.RIGHT));
    }

    /** Sets the content area and the value-to-pixel mapping of both axes. */
    protected void calculateOffsets() {
        if (mCustomViewPortEnabled) {
            mViewPortHandler.restrainViewPort(mViewPortLeft, mViewPortTop, mViewPortRight, mViewPortBottom);
        } else {
            // Without custom offsets, only the extra top offset is kept clear, so axis labels are
            // drawn inside the content area. The library also reserves room for the legend and the
            // axis labels.
            mViewPortHandler.restrainViewPort(0f, getExtraTopOffset(), 0f, 0f);
        }

        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;

        calculateOffsets();

        // This draws only the grid background, border, x limit lines, data, values and labels.
        // Unlike the library, it draws no grid lines, axis lines, y limit lines or legend.
        if (mDrawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        if (mDrawBorders) canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);

        if (mXAxis.isDrawLimitLinesBehindDataEnabled()) drawXLimitLines(canvas);
        mRenderer.drawData(canvas);
        if (!mXAxis.isDrawLimitLinesBehindDataEnabled()) drawXLimitLines(canvas);

        mRenderer.drawValues(canvas);

        drawAxisLabels(canvas);
    }

    /** Each x limit line is a vertical line across the content area. */
    protected void drawXLimitLines(Canvas c) {
        // Limit line labels are not drawn here, unlike in the library.
        for (LimitLine l : mXAxis.getLimitLines()) {
            float[] pts = new float[] { l.getLimit(), 0f };
            mLeftAxisTransformer.pointValuesToPixel(pts);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
        }
    }

    /** At most about ten x labels along the bottom, and the bottom and top values of each y-axis. */
    protected void drawAxisLabels(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
            int step = Math.max(1, (int) Math.ceil(mXAxis.mAxisRange / 10f));
            for (int x = (int) Math.ceil(mXAxis.mAxisMinimum); x <= mXAxis.mAxisMaximum; x += step) {
                float[] pts = new float[] { x, 0f };
                mLeftAxisTransformer.pointValuesToPixel(pts);
                c.drawText(axisLabel(mXAxis, x), pts[0], mViewPortHandler.contentBottom() - 2f, mAxisLabelPaint);
            }
        }

        drawYAxisLabels(c, mAxisLeft, Paint.Align.LEFT, mViewPortHandler.contentLeft() + 2f);
        drawYAxisLabels(c, mAxisRight, Paint.Align.RIGHT, mViewPortHandler.contentRight() - 2f);
    }

    private void drawYAxisLabels(Canvas c, YAxis axis, Paint.Align align, float x) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setTextAlign(align);
        c.drawText(axisLabel(axis, axis.mAxisMinimum), x, mViewPortHandler.contentBottom() - 2f, mAxisLabelPaint);
        c.drawText(axisLabel(axis, axis.mAxisMaximum), x, mViewPortHandler.contentTop() + axis.getTextSize(), mAxisLabelPaint);
    }

    private String axisLabel(AxisBase axis, float value) {
        IAxisValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getFormattedValue(value, axis) : String.valueOf(value);
    }

    public void setViewPortOffsets(final float left, final float top, final float right, final float bottom) {
        mCustomViewPortEnabled = true;
        mViewPortLeft = left;
        mViewPortTop = top;
        mViewPortRight = right;
        mViewPortBottom = bottom;
        calculateOffsets();
    }

    public Transformer getTransformer(AxisDependency which) {
        if (which == AxisDependency.LEFT)
            return mLeftAxisTransformer;
        else
            return mRightAxisTransformer;
    }

    /**
     * With no zoom or scroll, these are simply the axis bounds. In the library they follow the
     * part that is visible after zooming or dragging.
     */
    public float getLowestVisibleX() {
        return mXAxis.mAxisMinimum;
    }

    public float getHighestVisibleX() {
        return mXAxis.mAxisMaximum;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        this.mMaxVisibleCount = count;
    }

    @Override
    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * The width is used as pixels here, while the library converts it from dp.
     */
    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(width);
    }
}
