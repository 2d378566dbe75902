/*
 * Feeds a RecyclerView with a weather page built from the first CityWeather the listener supplies:
 * position 0 is a map row with one view per known city, position 1 is a table header, and each
 * later position is a table row for one CityWeatherItem. Nothing is cached, so the count, the map
 * and each row all call prepareCityWeather again and show whatever list the listener holds at that
 * moment. The elementType field picks weather, rain and snow, or wind for the map, the header and
 * the rows alike. Until setOnInteractionListener is called the count is 0 and no row is created.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.CityWeather;
import kr.co.selderia.moontideskkj.data.CityWeatherItem;
import kr.co.selderia.moontideskkj.fragments.NationMapFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;
import kr.co.selderia.moontideskkj.widget.AirCityView;

public class CityWeatherRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//======================================================================================================
	// Constants
	//======================================================================================================
	public static final int ELE_TYPE_WEATHER = 0;
	public static final int ELE_TYPE_RAIN    = 1;
	public static final int ELE_TYPE_WIND    = 2;
	
	//======================================================================================================
	// Variables
	//======================================================================================================
	private Context context;
	private OnInteractionListener listener;
	/**
	 * Starts at 0, which is ELE_TYPE_WEATHER, so an adapter whose type is never set shows weather.
	 */
	private int elementType;
	
	//======================================================================================================
	// Constructors
	//======================================================================================================
	public CityWeatherRecyclerViewAdapter(Context context) {
		this.context = context;
	} //end constructor
	
	//======================================================================================================
	// Implemented Methods
	//======================================================================================================
	@Override
	public int getItemViewType(int position) {
		// Row kind is fixed by position alone: 0 is the map, 1 is the header and every position
		// from 2 up is a table row, which matches the count of items plus 2.
		if (position == 0) return 0;
		else if (position == 1) return 1;
		else return 2;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Stores this adapter as the row view's tag, so code holding only the row view can reach
		// the adapter through getTag.
		holder.itemView.setTag(this);
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			// The casts hold because onCreateViewHolder builds the holder class that matches each
			// view type.
			bindMapItem((MapItemViewHolder) holder, position);
		} else if (viewType == 1) {
			bindTableHeader((TableHeaderViewHolder) holder, position);
		} else {
			bindTableItem((TableItemViewHolder) holder, position);
		}
	} //end onBindViewHolder
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == 0) {
			// Inflating with a null parent drops the layout's own root layout params, so
			// full-width, wrap-height params are set by hand on each new view.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_nation_map_item, null);
			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new MapItemViewHolder(view);
		}
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == 1) {
			view = inflater.inflate(R.layout.fragment_nation_table_header, null);
			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new TableHeaderViewHolder(view);
		}
		view = inflater.inflate(R.layout.fragment_nation_table_item, null);
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new TableItemViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		// Every count asks the listener for a fresh list, so a changed list only shows after the
		// RecyclerView asks for the count again.
		if (listener == null) return 0;
		List<CityWeather> cityWeatherList = listener.prepareCityWeather();
		if (cityWeatherList == null || cityWeatherList.size() == 0) return 0;
		CityWeather cityWeather = cityWeatherList.get(0);
		if (cityWeather.getItems() == null || cityWeather.getItems().size() == 0) return 0;
		// One map row, one header row, then rows at positions 2 to size + 1. bindTableItem reads
		// item position - 2. Example: 3 items give a count of 5, with the map at 0, the header at
		// 1, and rows at 2 to 4 showing items 0 to 2.
		return cityWeather.getItems().size() + 2;
	}
	
	//======================================================================================================
	// Inner Classes, Interfaces, Callbacks
	//======================================================================================================
	public interface OnInteractionListener {
		/**
		 * Name prefix of the drawables used for weather icons on the map.
		 */
		public String prepareIconPackType();
		/**
		 * Only the first CityWeather in this list is ever read.
		 */
		public List<CityWeather> prepareCityWeather();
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
	
	//======================================================================================================
	// Methods
	//======================================================================================================
	private void bindMapItem(MapItemViewHolder viewHolder, int position) {
		View itemView = viewHolder.itemView;
		// The list is fetched again here, and the getter is called a second time inside the
		// ternary below; both calls must return the same first element for the size check to cover
		// the read.
		if (listener == null) return;
		List<CityWeather> cityWeatherList = listener.prepareCityWeather();
		CityWeather cityWeather = (cityWeatherList != null && cityWeatherList.size() > 0? listener.prepareCityWeather().get(0): null);
		if (cityWeather == null) return;
		String iconPackType = listener.prepareIconPackType();
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		List<CityWeatherItem> cityWeatherItems = cityWeather.getItems();
		
		FrameLayout mapWrapperView = itemView.findViewById(R.id.map_wrapper);
		
		//hide all cityViews
		for (int i = 0, count = mapWrapperView.getChildCount(); i < count; i++) {
			View view = mapWrapperView.getChildAt(i);
			// Hides every direct child of the map wrapper except the map and the unit and city
			// wrappers, so a city view stays hidden unless a matching item below shows it again,
			// and cities left from an earlier bind of a recycled row do not linger.
			if (view.getId() != R.id.map && view.getId() != R.id.unit_wrapper && view.getId() != R.id.city_wrapper) {
				view.setVisibility(View.GONE);
			}
		}
		
		//update created time
		TextView tmView = itemView.findViewById(R.id.tm);
		// tm is parsed in yyyyMMddHH form and shown as year-month-day hour:minute followed by the
		// localized now string.
		tmView.setText(AppUtility.formatDate(AppUtility.parseDate(cityWeather.getTm(), "yyyyMMddHH"), "yyyy-MM-dd HH:mm " + itemView.getResources().getString(R.string.now)));
		
		//show city views with update data
		if (elementType == ELE_TYPE_WEATHER) {
			TextView unitView = itemView.findViewById(R.id.unit);
			unitView.setText(R.string.temperature_unit);
			unitView.setVisibility(View.VISIBLE);
			for (int i = 0; i < cityWeatherItems.size(); i++) {
				CityWeatherItem cityWeatherItem = cityWeatherItems.get(i);
				String stn_ko = cityWeatherItem.getStnKo();
				// An item named 북강릉 is shown under the name 강릉 and an item already named 강릉 is
				// skipped, so the single city view for that name gets one value; the same rule is
				// repeated in the rain and wind branches.
				if (stn_ko.equals("북강릉")) {
					stn_ko = "강릉";
				} else if (stn_ko.equals("강릉")) {
					continue;
				}
				Integer cityViewId = NationMapFragment.CITY_RESID_MAP.get(stn_ko);
				// Stations with no entry in the city map, or whose view is missing from this
				// layout, are skipped and keep the hidden state set above.
				if (cityViewId == null) continue;
				AirCityView cityView = itemView.findViewById(cityViewId);
				if (cityView == null) continue;
				cityView.getTitleView().setText(stn_ko);
				AppUtility.debug("CityWeatherRecyclerViewAdapter", "icon resource : " + cityWeatherItem.getStnKo() + " " + iconPackType + "_" + cityWeatherItem.getDesc() + "_" + WeatherUtility.getWeatherIcon(cityWeatherItem.getDesc(), hourOfDay));
				// The drawable is looked up by name at run time, built from the icon pack prefix,
				// an underscore and the icon name that WeatherUtility picks from the description
				// and the current hour of day.
				cityView.getIconView().setImageResource(itemView.getResources().getIdentifier(iconPackType + "_" + WeatherUtility.getWeatherIcon(cityWeatherItem.getDesc(), hourOfDay), "drawable", itemView.getContext().getPackageName()));
				float ta = AppUtility.parseFloat(cityWeatherItem.getTa(), -999F);
				// parseFloat returns -999 when the reading can't be parsed, and that value is
				// shown as a dash instead of a number.
				cityView.getValueView().setText(ta == -999F? "-": AppUtility.numberFormat(ta, 1));
				if ("-".equals(cityWeatherItem.getDesc())) {
					// INVISIBLE rather than GONE keeps the icon's space, so the title and value
					// stay where they would be with an icon shown.
					cityView.getIconView().setVisibility(View.INVISIBLE);
				} else {
					cityView.getIconView().setVisibility(View.VISIBLE);
				}
				cityView.getValueView().setVisibility(View.VISIBLE);
				cityView.setVisibility(View.VISIBLE);
			}
			itemView.setVisibility(View.VISIBLE);
		} else if (elementType == ELE_TYPE_RAIN) {
			TextView unitView = itemView.findViewById(R.id.unit);
			unitView.setVisibility(View.GONE);
			for (int i = 0; i < cityWeatherItems.size(); i++) {
				CityWeatherItem cityWeatherItem = cityWeatherItems.get(i);
				String stn_ko = cityWeatherItem.getStnKo();
				if (stn_ko.equals("북강릉")) {
					stn_ko = "강릉";
				} else if (stn_ko.equals("강릉")) {
					continue;
				}
				Integer cityViewId = NationMapFragment.CITY_RESID_MAP.get(stn_ko);
				if (cityViewId == null) continue;
				AirCityView cityView = itemView.findViewById(cityViewId);
				if (cityView == null) continue;
				cityView.getTitleView().setText(stn_ko);
				float rain = AppUtility.parseFloat(cityWeatherItem.getRn1hr(), -999F);
				float snow = AppUtility.parseFloat(cityWeatherItem.getSdDay(), -999F);
				StringBuffer sb = new StringBuffer();
				// A zero reading is formatted with the three-argument numberFormat, other readings
				// with the two-argument form; each reading that parses gets its unit appended.
				if (rain != -999F) sb.append((rain == 0F? AppUtility.numberFormat(rain, 1, 1): AppUtility.numberFormat(rain, 1)) + itemView.getResources().getString(R.string.mm_unit));
				if (snow != -999F) {
					// The newline goes in only when a rain line already precedes it: with rain
					// unparsable and snow of 0, the text is just the snow line, and with both
					// unparsable the buffer stays empty and shows a dash.
					if (rain != -999F) sb.append("\n");
					sb.append((snow == 0F? AppUtility.numberFormat(snow, 1, 1): AppUtility.numberFormat(snow, 1)) + itemView.getResources().getString(R.string.cm_unit));
				}
				String value = sb.toString();
				cityView.getValueView().setText(value.equals("")? "-": value);
				// Rain mode shows no icon, and GONE lets the text take the icon's space.
				cityView.getIconView().setVisibility(View.GONE);
				cityView.getValueView().setVisibility(View.VISIBLE);
				cityView.setVisibility(View.VISIBLE);
			}
			itemView.setVisibility(View.VISIBLE);
		} else if (elementType == ELE_TYPE_WIND) {
			TextView unitView = itemView.findViewById(R.id.unit);
			unitView.setText(R.string.wind_speed_unit);
			unitView.setVisibility(View.VISIBLE);
			for (int i = 0; i < cityWeatherItems.size(); i++) {
				CityWeatherItem cityWeatherItem = cityWeatherItems.get(i);
				String stn_ko = cityWeatherItem.getStnKo();
				if (stn_ko.equals("북강릉")) {
					stn_ko = "강릉";
				} else if (stn_ko.equals("강릉")) {
					continue;
				}
				Integer cityViewId = NationMapFragment.CITY_RESID_MAP.get(stn_ko);
				if (cityViewId == null) continue;
				AirCityView cityView = itemView.findViewById(cityViewId);
				if (cityView == null) continue;
				cityView.getTitleView().setText(stn_ko);
				//use custom rotation icon
				Bitmap src = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.wind_arrow_north);
				// A direction with no entry in the angle map hides the arrow but keeps its space.
				Float rotateValue = NationMapFragment.ANGLE_MAP.get(cityWeatherItem.getWd());
				if (rotateValue != null) {
					cityView.getIconView().setImageDrawable(AppUtility.getRotateDrawable(itemView.getContext(), src, rotateValue));
					cityView.getIconView().setVisibility(View.VISIBLE);
				} else {
					cityView.getIconView().setVisibility(View.INVISIBLE);
				}
				float ws = AppUtility.parseFloat(cityWeatherItem.getWs(), -999F);
				// Any negative speed, the -999 default from an unparsable value included, is shown
				// as a dash.
				cityView.getValueView().setText(ws < 0? "-": AppUtility.numberFormat(ws, 1));
				cityView.getValueView().setVisibility(View.VISIBLE);
				cityView.setVisibility(View.VISIBLE);
			}
			itemView.setVisibility(View.VISIBLE);
		} else {
			// An element type outside the three constants hides the whole map row.
			itemView.setVisibility(View.GONE);
		}
	} //end bindMapItem
	
	private void bindTableHeader(TableHeaderViewHolder viewHolder, int position) {
		View itemView = viewHolder.itemView;
		TextView stationHeaderView = itemView.findViewById(R.id.station_header);
		TextView valueHeader1View = itemView.findViewById(R.id.header1);
		TextView valueHeader2View = itemView.findViewById(R.id.header2);
		TextView valueHeader3View = itemView.findViewById(R.id.header3);
		
		if (elementType == ELE_TYPE_WEATHER) {
			stationHeaderView.setText(context.getString(R.string.header_station));
			valueHeader1View.setText(context.getString(R.string.header_weather));
			valueHeader2View.setText(context.getString(R.string.header_temperature));
		} else if (elementType == ELE_TYPE_RAIN) {
			stationHeaderView.setText(context.getString(R.string.header_station));
			valueHeader1View.setText(context.getString(R.string.header_rain));
			valueHeader2View.setText(context.getString(R.string.header_snow));
		} else {
			stationHeaderView.setText(context.getString(R.string.header_station));
			valueHeader1View.setText(context.getString(R.string.header_wind_dir));
			valueHeader2View.setText(context.getString(R.string.header_wind_speed));
		}
		
		valueHeader1View.setVisibility(View.VISIBLE);
		valueHeader2View.setVisibility(View.VISIBLE);
		// The third column is never used, so it is hidden in every mode, as it is in the table
		// rows.
		valueHeader3View.setVisibility(View.GONE);
	} //end bindTableHeader
	
	private void bindTableItem(TableItemViewHolder viewHolder, int position) {
		try {
			// Rows start at position 2 because the map and header take positions 0 and 1.
			CityWeatherItem cityWeatherItem = getItem(position - 2);
			
			View itemView = viewHolder.itemView;
			TextView stationNameView = itemView.findViewById(R.id.station_name);
			TextView value1View = itemView.findViewById(R.id.value1);
			TextView value2View = itemView.findViewById(R.id.value2);
			TextView value3View = itemView.findViewById(R.id.value3);
			
			if (elementType == ELE_TYPE_WEATHER) {
				stationNameView.setText(cityWeatherItem.getStnKo());
				value1View.setText(cityWeatherItem.getDesc());
				float ta = AppUtility.parseFloat(cityWeatherItem.getTa(), -999F);
				// A temperature that can't be parsed reaches convertToTemperature as -999.
				value2View.setText(WeatherUtility.convertToTemperature(ta));
				value1View.setVisibility(View.VISIBLE);
				value2View.setVisibility(View.VISIBLE);
			} else if (elementType == ELE_TYPE_RAIN) {
				stationNameView.setText(cityWeatherItem.getStnKo());
				float rain = AppUtility.parseFloat(cityWeatherItem.getRn1hr(), -999F);
				float snow = AppUtility.parseFloat(cityWeatherItem.getSdDay(), -999F);
				if (rain != -999F) {
					// Rain and snow get separate columns here, each a dash when its value can't be
					// parsed, unlike the map where both share one text.
					value1View.setText((rain == 0F? AppUtility.numberFormat(rain, 1, 1): AppUtility.numberFormat(rain, 1)) + itemView.getResources().getString(R.string.mm_unit));
				} else {
					value1View.setText("-");
				}
				if (snow != -999F) {
					value2View.setText((snow == 0F? AppUtility.numberFormat(snow, 1, 1): AppUtility.numberFormat(snow, 1)) + itemView.getResources().getString(R.string.cm_unit));
				} else {
					value2View.setText("-");
				}
				value1View.setVisibility(View.VISIBLE);
				value2View.setVisibility(View.VISIBLE);
			} else {
				stationNameView.setText(cityWeatherItem.getStnKo());
				value1View.setText(WeatherUtility.getWdEnToKor(cityWeatherItem.getWd()));
				// This uses the one-argument parseFloat, so the fallback for an unparsable speed
				// is whatever that overload returns.
				value2View.setText(WeatherUtility.convertToWindSpeed(context, AppUtility.parseFloat(cityWeatherItem.getWs())));
				value1View.setVisibility(View.VISIBLE);
				value2View.setVisibility(View.VISIBLE);
			}
			
			value3View.setVisibility(View.GONE);
		} catch (Exception e) {
			// Any exception while binding is logged as a warning and the row keeps the text it
			// showed before.
			AppUtility.warn("CityWeatherRecyclerViewAdapter", e.getLocalizedMessage());
		}
	} //end bindTableItem
	
	public CityWeatherItem getItem(int position) {
		// Returns null when there is no listener, no CityWeather, no items, or the index is at or
		// past the end of the items.
		if (listener == null) return null;
		List<CityWeather> cityWeatherList = listener.prepareCityWeather();
		if (cityWeatherList == null || cityWeatherList.size() == 0) return null;
		CityWeather cityWeather = cityWeatherList.get(0);
		if (cityWeather.getItems() == null || cityWeather.getItems().size() <= position) return null;
		return cityWeather.getItems().get(position);
	}
	
	public int getElementType() {
		return elementType;
	}
	
	public void setElementType(int elementType) {
		// Only stores the type; rows already bound keep their old content until the RecyclerView
		// binds them again.
		this.elementType = elementType;
	}
	
	public void setOnInteractionListener(OnInteractionListener listener) {
		// Setting or replacing the listener does not notify the RecyclerView by itself.
		this.listener = listener;
	}
}
