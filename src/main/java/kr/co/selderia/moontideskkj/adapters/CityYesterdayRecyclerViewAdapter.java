/*
 * Feeds a RecyclerView from the first CityYesterday in the listener's list: position 0 is a map
 * view, position 1 is a table header, and each later position is a table row for one item. The
 * element type set through setElementType decides which unit, labels and values every binder
 * writes. getItemCount, getItem and bindMapItem each fetch the data again from the listener, so
 * the listener and its data must be in place before the list is laid out or notified. With no
 * listener, no data or an empty item list the count is zero and nothing is drawn.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityYesterday;
import kr.co.selderia.moontideskkj.data.CityYesterdayItem;
import kr.co.selderia.moontideskkj.fragments.NationMapFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.widget.AirCityView;

public class CityYesterdayRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Element type codes. bindMapItem and bindTableItem return without filling their views for any
     * other value, and bindTableHeader leaves the header texts as they were.
     */
    public static final int ELE_TYPE_TEMPERATURE = 0;
    public static final int ELE_TYPE_RAIN = 1;

    private Context context;
    private OnInteractionListener listener;
    /**
     * An int field defaults to 0, so the adapter shows temperature until setElementType is called.
     */
    private int elementType;

    public CityYesterdayRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type codes match getItemViewType: 0 is the map, 1 is the header, and any other
        // value is a table row.
        switch (viewType) {
            case 0: {
                // The view is inflated without a parent, so the width-filling layout params are
                // set by hand on the next line.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_nation_map_item, null);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MapItemViewHolder(view);
            }
            default: {
                // Create a new view, which defines the UI of the list item
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType==1) {
                    View view = inflater.inflate(R.layout.fragment_nation_table_header, null);
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new TableHeaderViewHolder(view);
                } else {
                    View view = inflater.inflate(R.layout.fragment_nation_table_item, null);
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new TableItemViewHolder(view);
                }
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // This layout is fixed: map, then header, then rows. A change here must also be made in
        // onCreateViewHolder, in onBindViewHolder and in the position - 2 offset in bindTableItem.
        if (position == 0) return 0;
        if (position == 1) return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(this);
        int viewType = getItemViewType(position);
        // The casts hold because onCreateViewHolder built the holder class that matches the same
        // view type code.
        if (viewType == 0) {
            bindMapItem((MapItemViewHolder) holder, position);
        } else {
            if (viewType==1 ) {
                bindTableHeader((TableHeaderViewHolder) holder, position);
            } else {
                bindTableItem((TableItemViewHolder) holder, position);
            }
        }
    }

    private void bindMapItem(MapItemViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;
        // With no listener or no data the map view is returned untouched, including its
        // visibility.
        if (listener == null) return;
        List<CityYesterday> data = listener.prepareCityYesterday();
        // The list is fetched a second time to read its first element, so the listener is called
        // twice for each map bind.
        CityYesterday cityYesterday = data != null && data.size()>0 ? listener.prepareCityYesterday().get(0) : null;
        if (cityYesterday == null) return;
        AppUtility.debug("CityYesterdayRecyclerViewAdapter", cityYesterday.toString());
        List<CityYesterdayItem> items = cityYesterday.getItems();
        FrameLayout wrap = itemView.findViewById(R.id.map_wrapper);

        // 지도, 단위, 도시 wrapper를 제외한 자식 뷰는 숨긴다.
        for (int i=0; i<wrap.getChildCount(); i++) {
            int vid = wrap.getChildAt(i).getId();
            if (vid==R.id.map || vid==R.id.unit_wrapper || vid==R.id.city_wrapper) continue;
            wrap.getChildAt(i).setVisibility(View.GONE);
        }

        TextView tmView = itemView.findViewById(R.id.tm);
        // tm is parsed with the pattern yyyyMMddHH and shown with yyyy-MM-dd, so the hour part is
        // dropped.
        tmView.setText(AppUtility.formatDate(AppUtility.parseDate(cityYesterday.getTm(), "yyyyMMddHH"), "yyyy-MM-dd"));

        switch (elementType) {
            case ELE_TYPE_TEMPERATURE: {
                // 단위 텍스트 변경
                TextView unitView = itemView.findViewById(R.id.unit);
                unitView.setText(R.string.temperature_unit);
                unitView.setVisibility(View.VISIBLE);

                // Each item finds its city view by the getStnKo text in
                // NationMapFragment.CITY_RESID_MAP. Items with no map entry, or whose view is not
                // in this layout, are skipped, and those city views keep whatever they showed
                // before.
                for (int j=0; j<items.size(); j++) {
                    CityYesterdayItem node = items.get(j);
                    Integer wiewId = NationMapFragment.CITY_RESID_MAP.get(node.getStnKo());
                    if (wiewId == null) continue;
                    AirCityView cityView = itemView.findViewById(wiewId);
                    if (cityView == null) continue;

                    cityView.getTitleView().setText(node.getStnKo());
                    // The first value view holds the maximum with an up arrow and the second holds
                    // the minimum with a down arrow, each in its own colour. The icon is hidden in
                    // this mode.
                    cityView.getValueView().setText("\u2191" + node.getTaMax());
                    cityView.getValueView2().setText("\u2193" + node.getTaMin());
                    cityView.getValueView().setTextColor(itemView.getResources().getColor(R.color.max_value_color));
                    cityView.getValueView2().setTextColor(itemView.getResources().getColor(R.color.min_value_color));
                    cityView.getIconView().setVisibility(View.GONE);
                    cityView.getValueView().setVisibility(View.VISIBLE);
                    cityView.getValueView2().setVisibility(View.VISIBLE);
                    cityView.setVisibility(View.VISIBLE);

                }

            }; break;
            case ELE_TYPE_RAIN: {
                // 단위 텍스트 감춤
                TextView unitView = itemView.findViewById(R.id.unit);
                unitView.setVisibility(View.GONE);


                for (int j=0; j<items.size(); j++) {
                    CityYesterdayItem node = items.get(j);
                    Integer wiewId = NationMapFragment.CITY_RESID_MAP.get(node.getStnKo());
                    if (wiewId == null) continue;
                    AirCityView cityView = itemView.findViewById(wiewId);
                    if (cityView == null) continue;

                    cityView.getTitleView().setText(node.getStnKo());
                    // Rain and snow values that are null or empty become "-". When both are
                    // missing, rain shows "-" and snow is cleared. When only one is missing, that
                    // one is cleared. When both are present, both stay. For example, rain "3.5"
                    // with no snow gives "3.5" and an empty snow value.
                    String wrnValue = AppUtility.fixNull(node.getRnDay());
                    String wsnValue = AppUtility.fixNull(node.getSdNew());
                    if (wrnValue.equals("")) wrnValue = "-";
                    if (wsnValue.equals("")) wsnValue = "-";

                    if (wrnValue.equals("-") && wsnValue.equals("-")) {
                        wsnValue = "";
                    } else if (wrnValue.equals("-") && !wsnValue.equals("-")) {
                        wrnValue = "";
                    } else if (!wrnValue.equals("-") && wsnValue.equals("-")) {
                        wsnValue = "";
                    }

                    cityView.getValueView().setText(wrnValue);
                    cityView.getValueView2().setText(wsnValue);
                    cityView.getValueView().setTextColor(itemView.getResources().getColor(R.color.white));
                    cityView.getValueView2().setTextColor(itemView.getResources().getColor(R.color.white));
                    cityView.getIconView().setVisibility(View.GONE);
                    // A cleared value gets GONE, so a city with no data shows a single "-".
                    if (wrnValue.equals("")) {
                        cityView.getValueView().setVisibility(View.GONE);
                    } else {
                        cityView.getValueView().setVisibility(View.VISIBLE);
                    }
                    if (wsnValue.equals("")) {
                        cityView.getValueView2().setVisibility(View.GONE);
                    } else {
                        cityView.getValueView2().setVisibility(View.VISIBLE);
                    }
                    cityView.setVisibility(View.VISIBLE);

                }
            }; break;
            // An unknown type returns before the item view is made visible below.
            default:
                return;
        }
        // Reached only after one of the two known types has filled the map.
        itemView.setVisibility(View.VISIBLE);
    }

    private void bindTableHeader(TableHeaderViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;
        TextView stationHeader = itemView.findViewById(R.id.station_header);
        TextView header1 = itemView.findViewById(R.id.header1);
        TextView header2 = itemView.findViewById(R.id.header2);
        TextView header3 = itemView.findViewById(R.id.header3);
        // Both known types hide the third header column. The temperature order (min, then max)
        // matches the order that bindTableItem writes into each row.
        switch (elementType) {
            case ELE_TYPE_TEMPERATURE: {
                stationHeader.setText(this.context.getString(R.string.header_station));
                header1.setText(this.context.getString(R.string.header_min_temp));
                header2.setText(this.context.getString(R.string.header_max_temp));
                header1.setVisibility(View.VISIBLE);
                header2.setVisibility(View.VISIBLE);
                header3.setVisibility(View.GONE);
            }; break;
            case ELE_TYPE_RAIN: {
                stationHeader.setText(this.context.getString(R.string.header_station));
                header1.setText(this.context.getString(R.string.header_rain_day));
                header2.setText(this.context.getString(R.string.header_snow));
                header1.setVisibility(View.VISIBLE);
                header2.setVisibility(View.VISIBLE);
                header3.setVisibility(View.GONE);
            }
        }
    }
    private void bindTableItem(TableItemViewHolder viewHolder, int position) {
        try {
            // Positions 0 and 1 are the map and the header, so position minus two is the index
            // into items. getItem returns null past the end, and the row is then left unchanged.
            CityYesterdayItem item = getItem(position - 2);
            if (item==null) return;
            View itemView = viewHolder.itemView;
            TextView stationView = itemView.findViewById(R.id.station_name);
            TextView value1View = itemView.findViewById(R.id.value1);
            TextView value2View = itemView.findViewById(R.id.value2);
            TextView value3View = itemView.findViewById(R.id.value3);
            // Any exception thrown while filling the row is caught below and logged as a warning,
            // so a row can be left partly filled.
            switch (elementType) {
                case ELE_TYPE_TEMPERATURE: {
                    stationView.setText(item.getStnKo());
                    // Minimum goes first with a down arrow and maximum second with an up arrow,
                    // each followed by the degree unit string.
                    value1View.setText("\u2193" + item.getTaMin() + context.getString(R.string.degree_unit));
                    value2View.setText("\u2191" + item.getTaMax() + context.getString(R.string.degree_unit));
                    value1View.setVisibility(View.VISIBLE);
                    value2View.setVisibility(View.VISIBLE);
                }; break;
                case ELE_TYPE_RAIN: {
                    stationView.setText(item.getStnKo());
                    // When fixNull gives an empty string, the cell shows just "-" with no unit.
                    // Otherwise the mm unit (rain) or cm unit (snow) is appended: "12" becomes
                    // "12" followed by the mm_unit string.
                    value1View.setText(AppUtility.fixNull(item.getRnDay()) + (AppUtility.fixNull(item.getRnDay()).equals("") ? "-" : this.context.getString(R.string.mm_unit)));
                    value2View.setText(AppUtility.fixNull(item.getSdNew()) + (AppUtility.fixNull(item.getSdNew()).equals("") ? "-" : this.context.getString(R.string.cm_unit)));
                    value1View.setVisibility(View.VISIBLE);
                    value2View.setVisibility(View.VISIBLE);
                }; break;
                default:
                    return;
            }
            // Skipped for an unknown type, because the default case returns before this line.
            value3View.setVisibility(View.GONE);

        } catch (Exception e) {
            AppUtility.warn("CityYesterdayRecyclerViewAdapter", e.getLocalizedMessage());
        }
    }

    /**
     * Indexes into the items of the first CityYesterday only. Returns null when there is no
     * listener, no data, a null item list, or the index is at or past the size.
     */
    public CityYesterdayItem getItem(int position) {
        if (listener == null) return null;
        List<CityYesterday> data = listener.prepareCityYesterday();
        if (data == null || data.size() == 0) return null;
        CityYesterday cityYesterday = data.get(0);
        return cityYesterday.getItems() != null && cityYesterday.getItems().size() > position ? cityYesterday.getItems().get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Count is the item count plus two. With no items the result is zero, so neither the map
        // nor the header is shown.
        if (listener==null) return 0;
        List<CityYesterday> data = listener.prepareCityYesterday();
        if (data == null || data.size() == 0) return 0;
        CityYesterday cityYesterday = data.get(0);
        // With 5 items this returns 7: the map, the header and 5 rows.
        return cityYesterday.getItems() != null && cityYesterday.getItems().size() != 0
                ? cityYesterday.getItems().size() + 2
                : 0;
    }


    /**
     * The holders keep no view references, so the binders look up their views by id on each bind.
     */
    public static class MapItemViewHolder extends RecyclerView.ViewHolder {
        public MapItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TableItemViewHolder extends RecyclerView.ViewHolder {
        public TableItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TableHeaderViewHolder extends RecyclerView.ViewHolder {
        public TableHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * prepareCityYesterday is called on every count, item lookup and map bind. If it returns a
     * shorter list between those calls, rows past the new end get null from getItem and are left
     * unchanged.
     */
    public interface OnInteractionListener {
        List<CityYesterday> prepareCityYesterday();
        String prepareIconPackType();
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value. Rows already bound keep their old content until they are bound again.
     */
    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public int getElementType() {
        return this.elementType;
    }
}
