/*
 * Builds a compound row by inflating a layout into this LinearLayout and exposing its three text
 * views and one icon view through getters and setters, so callers can fill them in. Every
 * constructor runs initViews, so the child references are set however the view is created, and the
 * icon starts hidden.
 */
package kr.co.selderia.moontideskkj.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.selderia.moontideskkj.R;

public class AirCityView extends LinearLayout
{
    private TextView titleView;
    private TextView valueView;
    private TextView valueView2;
    private ImageView iconView;

    public AirCityView(Context context) {
        super(context);
        initViews();
    }

    public AirCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AirCityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AirCityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this view and
     * returns this view itself. The lookups below depend on that layout holding text1, text2,
     * text3 and wicon.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.fragment_air_city_item, this);
        titleView = view.findViewById(R.id.text1);
        valueView = view.findViewById(R.id.text2);
        valueView2 = view.findViewById(R.id.text3);
        iconView = view.findViewById(R.id.wicon);
        // Callers must make the icon visible themselves before it shows.
        iconView.setVisibility(GONE);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public TextView getValueView2() {
        return valueView2;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }

    public void setValueView2(TextView valueView2) {
        this.valueView2 = valueView2;
    }
}
