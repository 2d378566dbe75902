/*
 * Lists the regional forecasts supplied by an OnInteractionListener in one RecyclerView: position
 * 0 is a map with a city marker per region, position 1 is a table header, and each later position
 * is a table row for one region. getItemViewType picks the view type by position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each holder to
 * updateMap, bindTableHeader or bindTableItem. All three read the list from the listener again on
 * every call instead of caching it. They all show the same time slot, itemIndex, moved up by one
 * when isSkipToday holds.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityForecast;
import kr.co.selderia.moontideskkj.data.CityForecastItem;
import kr.co.selderia.moontideskkj.fragments.NationMapFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;
import kr.co.selderia.moontideskkj.widget.AirCityView;

public class CityForecastRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Time slot to show, as an index into each region's item list before the isSkipToday shift of
     * one; changed only through setItemIndex.
     */
    private int itemIndex;
    /**
     * Sole source of the forecast list and icon pack name; while it is null, getItemCount reports
     * no rows.
     */
    private OnInteractionListener interactionListener;

    public CityForecastRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Fills the map page. It hides each child of map_wrapper except the map, unit and city layers,
     * and writes the issue time from the first forecast. Then, for each region that has a marker
     * view in NationMapFragment.CITY_RESID_MAP, it shows the name, weather icon and temperature of
     * slot itemIdx. A region with no item at itemIdx has its marker hidden, so values from an
     * earlier slot do not stay on screen.
     */
    private void updateMap(MapItemViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;
        // When isSkipToday holds, an itemIndex of 0 reads item 1 of every region, and so on.
        int itemIdx = isSkipToday() ? itemIndex + 1 : itemIndex;
        AppUtility.debug("CityForecastRecyclerViewAdapter", "updateMap + " + itemIdx);
        String iconPackType = interactionListener.prepareIconPackType();
        boolean isBeginAM = isBeginAM();
        FrameLayout wrapLayout = itemView.findViewById(R.id.map_wrapper);
        for (int i = 0; i < wrapLayout.getChildCount(); i++) {
            View childView = wrapLayout.getChildAt(i);
            if (childView.getId() != R.id.map && childView.getId() != R.id.unit_wrapper && childView.getId() != R.id.city_wrapper) {
                childView.setVisibility(View.GONE);
            }
        }
        List<CityForecast> cityForecasts = interactionListener.prepareCityForecast();
        for (int i = 0; interactionListener != null && i < cityForecasts.size(); i++) {
            CityForecast cityForecastData = cityForecasts.get(i);
            if (i == 0) {
                TextView tmTextView = itemView.findViewById(R.id.tm);
                String cityForecastDate = cityForecastData.getTmFc();
                // The issue stamp is parsed as yyyyMMddHHmm and shown again as yyyy-MM-dd HH:mm
                // followed by the announce label.
                Date pubDate = AppUtility.parseDate(cityForecastDate, "yyyyMMddHHmm");
                tmTextView.setText(AppUtility.formatDate(pubDate, "yyyy-MM-dd HH:mm " + itemView.getResources().getString(R.string.announce)));
            }
            String regName = cityForecastData.getRegName();
            Integer cityRes = NationMapFragment.CITY_RESID_MAP.get(regName);
            if (cityRes != null) {
                AirCityView cityView = itemView.findViewById(cityRes);
                boolean isForecast = false;
                // Only index itemIdx is acted on, so an item list with no more than itemIdx
                // entries leaves isForecast false.
                for (int j = 0; j < cityForecastData.getItems().size(); j++) {
                    if (j == itemIdx) {
                        CityForecastItem forecastItem = cityForecastData.getItems().get(j);
                        if (cityView != null) {
                            cityView.getTitleView().setText(regName);
                            // The drawable is looked up by name: the icon pack prefix, an
                            // underscore, then the name WeatherUtility.getWeatherIcon returns for
                            // the weather text with 12 as its second argument.
                            cityView.getIconView().setImageResource(itemView.getResources().getIdentifier(iconPackType
                                            + "_" + WeatherUtility.getWeatherIcon(forecastItem.getWf(), 12),
                                    "drawable", itemView.getContext().getPackageName()));
                            // -999 marks an unparsable temperature, which is shown as a bare dash
                            // with no arrow or unit.
                            float ta = AppUtility.parseFloat(forecastItem.getTa(), -999.0F);
                            // The arrow alternates with slot parity, flipped by the issue time:
                            // for a 0500 issue even slots get ↓, otherwise odd slots do. For
                            // example, slot 1 of a non-0500 issue with a temperature of 12.3 shows
                            // ↓, then the number formatted to one place, then the degree unit.
                            String arrowStr = (isBeginAM ? itemIdx % 2 == 0 : itemIdx % 2 != 0) ? "↓" : "↑";
                            String taStr = ta == -999.0F ? "-" : AppUtility.numberFormat(ta, 1);
                            taStr = taStr.equals("-") ? taStr : arrowStr + taStr + context.getString(R.string.degree_unit);
                            cityView.getValueView().setText(taStr);
                            cityView.getIconView().setVisibility(View.VISIBLE);
                            cityView.getValueView().setVisibility(View.VISIBLE);
                            cityView.setVisibility(View.VISIBLE);
                        }
                        isForecast = true;
                    }
                }
                if (!isForecast) {
                    cityView.setVisibility(View.GONE);
                } else {
                    cityView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets the station, weather and temperature titles and hides the third column, which
     * bindTableItem also hides in every row.
     */
    private void bindTableHeader(TableHeaderViewHolder viewHolder, int position) {
        View view = viewHolder.itemView;
        TextView stationHeader = view.findViewById(R.id.station_header);
        TextView wfHeader = view.findViewById(R.id.header1);
        TextView taHeader = view.findViewById(R.id.header2);
        TextView header3 = view.findViewById(R.id.header3);
        stationHeader.setText(context.getString(R.string.header_station));
        wfHeader.setText(context.getString(R.string.header_weather));
        taHeader.setText(context.getString(R.string.header_temperature));
        wfHeader.setVisibility(View.VISIBLE);
        taHeader.setVisibility(View.VISIBLE);
        header3.setVisibility(View.GONE);
    }

    /**
     * Fills one region row with the weather text and temperature of slot itemIdx, using the same
     * skip shift, arrow and dash rules as updateMap.
     */
    private void bindTableItem(TableItemViewHolder viewHolder, int position) {
        View view = viewHolder.itemView;
        boolean isBeginAM = isBeginAM();
        int itemIdx = isSkipToday() ? itemIndex + 1 : itemIndex;
        // Row position p reads forecast p - 2, so position 2 reads forecast 0.
        CityForecast nationForecast = getItem(position - 2);
        TextView stationName = view.findViewById(R.id.station_name);
        TextView phenomenon = view.findViewById(R.id.value1);
        TextView temperature = view.findViewById(R.id.value2);
        TextView value3 = view.findViewById(R.id.value3);
        stationName.setText(nationForecast.getRegName());
        try {
            // An item list too short for itemIdx throws here; the catch logs it and shows an empty
            // weather cell and a dash, so the row still appears.
            CityForecastItem forecastItem = nationForecast.getItems().get(itemIdx);
            phenomenon.setText(forecastItem.getWf());
            float ta = AppUtility.parseFloat(forecastItem.getTa(), -999.0F);
            String arrowStr = (isBeginAM ? itemIdx % 2 == 0 : itemIdx % 2 != 0) ? "↓" : "↑";
            String taStr = ta == -999.0F ? "-" : AppUtility.numberFormat(ta, 1);
            taStr = taStr.equals("-") ? taStr : arrowStr + taStr + context.getString(R.string.degree_unit);
            temperature.setText(taStr);
        } catch (Exception e) {
            AppUtility.warn("CityForecastRecyclerViewAdapter", e.getLocalizedMessage());
            phenomenon.setText("");
            temperature.setText("-");
        }
        phenomenon.setVisibility(View.VISIBLE);
        temperature.setVisibility(View.VISIBLE);
        value3.setVisibility(View.GONE);
    }

    /**
     * True only when the first forecast's stamp ends in 2300 and its first eight digits differ
     * from today's local date in yyyyMMdd form. A 2300 stamp from an earlier day gives true; a
     * 2300 stamp from today or any other issue time gives false. When true, every slot index moves
     * up by one.
     */
    private boolean isSkipToday() {
        if (interactionListener == null) return false;
        List<CityForecast> nationForecasts = interactionListener.prepareCityForecast();
        if (nationForecasts != null && nationForecasts.size() > 0) {
            if (getItem(0).getTmFc().endsWith("2300")) {
                String todayDate = AppUtility.formatDate(new Date(), "yyyyMMdd");
                String fcDate = getItem(0).getTmFc().substring(0, 8);
                if (!todayDate.equals(fcDate)) return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a negative or too-large position, for an empty or null list, or when no
     * listener is set.
     */
    public CityForecast getItem(int position) {
        if (interactionListener == null) return null;
        List<CityForecast> nationForecasts = interactionListener.prepareCityForecast();
        return nationForecasts != null && nationForecasts.size() > position && position >= 0 ? nationForecasts.get(position) : null;
    }

    @Override
    public int getItemCount() {
        if (interactionListener == null) return 0;
        List<CityForecast> nationForecasts = interactionListener.prepareCityForecast();
        // Two extra rows for the map and the header, e.g. 5 regions give 7 rows. An empty or null
        // list gives 0 rows, so neither the map nor the header is built.
        return (nationForecasts == null || nationForecasts.size() == 0) ? 0 : nationForecasts.size() + 2;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * True when the first forecast's issue stamp ends in 0500; this decides which slot parity gets
     * the ↓ arrow.
     */
    public boolean isBeginAM() {
        if (interactionListener == null) return false;
        List<CityForecast> nationForecasts = interactionListener.prepareCityForecast();
        return nationForecasts != null && nationForecasts.size() > 0 && getItem(0).getTmFc().endsWith("0500");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Tags each row view with this adapter, so code that holds only the view can reach it
        // through getTag.
        viewHolder.itemView.setTag(this);
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            updateMap((MapItemViewHolder) viewHolder, position);
        } else if (viewType == 1) {
            bindTableHeader((TableHeaderViewHolder) viewHolder, position);
        } else {
            bindTableItem((TableItemViewHolder) viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null parent drops the root's layout parameters from the XML, so
            // full width and wrapped height are set explicitly.
            View itemView = layoutInflater.inflate(R.layout.fragment_nation_map_item, null);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return new MapItemViewHolder(itemView);
        }
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View itemView = layoutInflater.inflate(R.layout.fragment_nation_table_header, null);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return new TableHeaderViewHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.fragment_nation_table_item, null);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return new TableItemViewHolder(itemView);
        }
    }

    /**
     * Only stores the index and rebinds nothing, so the caller must refresh the adapter for the
     * new slot to appear.
     */
    public void setItemIndex(int index) {
        itemIndex = index;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        interactionListener = listener;
    }

    public static class MapItemViewHolder extends RecyclerView.ViewHolder {

        public MapItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TableHeaderViewHolder extends RecyclerView.ViewHolder {

        public TableHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TableItemViewHolder extends RecyclerView.ViewHolder {

        public TableItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Queried on every count and bind, so it should return the current list each time.
     */
    public interface OnInteractionListener {

        List<CityForecast> prepareCityForecast();

        String prepareIconPackType();
    }
}
