/*
 * Fills a RecyclerView with ocean forecasts under one header row, reading the list from the
 * listener on every call instead of keeping a copy. Position 0 is the header, which shows the
 * announcement time of the first forecast; position p shows list item p-1. Records of type "do"
 * place each entry in 12-hour slots and show wave, wind direction and wind speed, while other
 * records count days from the announcement, add an am/pm label and show only wave height. Until
 * setOnInteractionListener is called the list has no rows; the constructor ignores its context.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.OceanForecastData;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

public class OceanForecastsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType and onCreateViewHolder compare against the literals 0 and 1, which match
     * these constants.
     */
    public static final int VIEW_TYPE_CONTENT = 1;
    public static final int VIEW_TYPE_HEADER = 0;
    private OnInteractionListener listener;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ForecastViewHolder extends RecyclerView.ViewHolder {
        public ForecastViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnInteractionListener {
        String prepareIconPackType();

        List<OceanForecastData> prepareOceanForecasts();
    }

    public OceanForecastsAdapter(Context context) {
    }

    /**
     * Takes the adapter position, so 0 (the header) is skipped and the list is read at index-1.
     */
    private void bindForecastItem(View view, int forecastItemIndex) {
        if (forecastItemIndex < 1) {
            return;
        }

        // Only reached for positions below getItemCount, which is 0 without a listener.
        String iconPackType = this.listener.prepareIconPackType();
        OceanForecastData item = getItem(forecastItemIndex - 1);
        ImageView iconView = (ImageView) view.findViewById(R.id.weather_icon);
        TextView waveHeightView = (TextView) view.findViewById(R.id.wave_height);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        TextView windDirView = (TextView) view.findViewById(R.id.wind_dir);
        TextView windSpeedView = (TextView) view.findViewById(R.id.wind_speed);
        // 0 is View.VISIBLE; the wind views stay visible for "do" records and become 8 (View.GONE)
        // otherwise.
        int goneOrVisibility = 0;

        if (item.getType().equals("do")) {
            Calendar tempCalendar = Calendar.getInstance();
            Date versionTime = AppUtility.parseDate(item.getTmFc(), "yyyyMMddHHmm");
            tempCalendar.setTime(versionTime);
            // field 11 is Calendar.HOUR_OF_DAY
            if (tempCalendar.get(11) < 11 || tempCalendar.get(11) > 23) {
                tempCalendar.set(11, 1);
            } else {
                tempCalendar.set(11, 13);
            }
            // Each seq step adds 12 hours. Example: base 13:00 with seq 3 gives 01:00 two days
            // later, and the "a" pattern then shows the AM/PM marker.
            tempCalendar.add(11, item.getSeq() * 12);
            dateView.setText(AppUtility.formatDate(tempCalendar.getTime(), "M.d(E) a"));
            String forecast = WeatherUtility.getWfCode(item.getWfCd(), item.getRnYn());
            int iconVisibility;
            // When the code is "wicon00", no drawable is loaded and the icon is made INVISIBLE
            // (4), so it keeps its space in the row.
            if (!forecast.equals("wicon00")) {
                iconView.setImageDrawable(WeatherUtility.getCurrentTypeWeatherIcon(view.getContext(), iconPackType, forecast));
                iconVisibility = 0;
            } else {
                iconVisibility = 4;
            }
            iconView.setVisibility(iconVisibility);
            // Wave height is shown as a range from wh1 to wh2, each with one decimal place.
            waveHeightView.setText(view.getResources().getString(R.string.ocean_wave_height) + " " + AppUtility.numberFormat(AppUtility.parseFloat(item.getWh1()), 1) + " ~ " + AppUtility.numberFormat(AppUtility.parseFloat(item.getWh2()), 1));
            // Direction reads wd1, then the trend text, then wd2.
            windDirView.setText(view.getResources().getString(R.string.ocean_wind_dir) + " " + WeatherUtility.getWdEnToKor(item.getWd1()) + " " + WeatherUtility.getWdTndKo(item.getWdTnd()) + " " + WeatherUtility.getWdEnToKor(item.getWd2()));
            windSpeedView.setText(view.getResources().getString(R.string.ocean_wind_speed) + " " + AppUtility.numberFormat(AppUtility.parseFloat(item.getWs1()), 1) + " ~ " + AppUtility.numberFormat(AppUtility.parseFloat(item.getWs2()), 1));
            waveHeightView.setVisibility(0);
        } else {
            Calendar tempCalendar = Calendar.getInstance();
            Date versionTime = AppUtility.parseDate(item.getTmFc(), "yyyyMMddHHmm");
            tempCalendar.setTime(versionTime);
            // field 5 is Calendar.DATE
            tempCalendar.add(5, AppUtility.parseInt(item.getTmEf()));
            String dayStr;
            // numEf "1" adds the am string, "2" adds the pm string, and any other value shows the
            // date alone.
            if (item.getNumEf().equals("1")) {
                dayStr = AppUtility.formatDate(tempCalendar.getTime(), "M.d(E)") + " " + view.getResources().getString(R.string.am);
            } else if (!item.getNumEf().equals("2")) {
                dayStr = AppUtility.formatDate(tempCalendar.getTime(), "M.d(E)");
            } else {
                dayStr = AppUtility.formatDate(tempCalendar.getTime(), "M.d(E)") + " " + view.getResources().getString(R.string.pm);
            }

            dateView.setText(dayStr);
            iconView.setImageDrawable(WeatherUtility.getCurrentTypeWeatherIcon(view.getContext(), iconPackType, WeatherUtility.getWeatherIcon(item.getWf(), 12)));
            waveHeightView.setText(view.getResources().getString(R.string.ocean_wave_height) + " " + AppUtility.numberFormat(AppUtility.parseFloat(item.getWh1()), 1) + " ~ " + AppUtility.numberFormat(AppUtility.parseFloat(item.getWh2()), 1));

            waveHeightView.setVisibility(0);
            // Wind direction and speed are hidden with GONE for non-"do" records, which removes
            // their space from the row.
            goneOrVisibility = 8;
        }

        windDirView.setVisibility(goneOrVisibility);
        windSpeedView.setVisibility(goneOrVisibility);
    }

    /**
     * Sets an empty text when there is no listener or no forecast, so a recycled header never
     * keeps an older time.
     */
    private void bindHeader(View view) {
        TextView headerView = (TextView) view.findViewById(R.id.tm_fc);
        if (this.listener != null) {
            List<OceanForecastData> mOceanForecasts = this.listener.prepareOceanForecasts();
            if (mOceanForecasts != null && mOceanForecasts.size() > 0) {
                headerView.setText(AppUtility.formatDate(AppUtility.parseDate(((OceanForecastData) mOceanForecasts.get(0)).getTmFc(), "yyyyMMddHHmm"), view.getResources().getString(R.string.format_ymd_readable_ocean)) + " " + view.getResources().getString(R.string.announce));
                return;
            }
        }
        headerView.setText("");
    }

    public OceanForecastData getItem(int forecastItemIndex) {
        if (this.listener == null) {
            return null;
        }
        return (OceanForecastData) this.listener.prepareOceanForecasts().get(forecastItemIndex);
    }

    public int getItemCount() {
        if (this.listener == null) {
            return 0;
        }
        List<OceanForecastData> mOceanForecasts = this.listener.prepareOceanForecasts();
        // One extra row for the header; a null list gives no rows at all, so not even the header
        // is shown.
        return mOceanForecasts != null ? mOceanForecasts.size() + 1 : 0;
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(this);
        if (getItemViewType(position) == 0) {
            bindHeader(holder.itemView);
        } else {
            bindForecastItem(holder.itemView, position);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            // Inflated without a parent, so layout params are set by hand: -1 is MATCH_PARENT
            // width and -2 is WRAP_CONTENT height.
            itemView = inflater.inflate(R.layout.activity_ocean_forecast_list_header, null);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            viewHolder = new HeaderViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.activity_ocean_forecast_list_item, null);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            viewHolder = new ForecastViewHolder(itemView);
        }
        return viewHolder;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }
}
