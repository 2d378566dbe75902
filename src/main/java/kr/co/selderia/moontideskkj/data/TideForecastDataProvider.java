/*
 * Fetches tide, sun, lunar and weather forecast data for a location from a remote JSON service
 * through AQuery, stores the tide-related parts in SQLite tables and the weather parts as JSON
 * files in app-private storage, and rebuilds a TideData from both stores. requestData and
 * requestWeatherData first call initializeFromCache; when the cache is not valid or a request is
 * forced, they start an asynchronous request. That request's callback merges the response, saves
 * it through saveTideData and cacheForecastPart, and reports through the single
 * TideForecastEventListener or a local broadcast. Weather file names are built from a time key
 * computed locally when reading and from the server's tm or tm_fc fields when writing, so the two
 * must agree for a file to be found. Observation and realtime requests follow one pattern: notify
 * a listener that the request started, parse the reply in the callback, then report a list or
 * null.
 */
package kr.co.selderia.moontideskkj.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.RealtimeTideUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 날씨 정보 수신 후 저장 및 다시 재생성등을 처리
 */
public class TideForecastDataProvider {
	public static final String TAG = "TideForecastDataPr";
	/**
	 * Set only by init; getSharedTFDataProvider returns null until init has run.
	 */
	private static TideForecastDataProvider sharedInstance = null;

	/**
	 * These base addresses and paths are public and mutable, and each request method reads them
	 * when it builds its URL, so changing one affects only requests made afterwards.
	 */
	public static String tideForecastServiceDomain = "https://www.fishingnote.co.kr";
	public static String tideForecastServiceDomainRealtime = "https://www.fishingnote.co.kr";
	public static String locationWeatherURLPrefix = "/api/location_weather";
	public static String tideForecastURLPrefix = "/api/tide_forecast2";
	public static String khoaDomain = "http://sms.khoa.go.kr";
	public static String kmaDomain = "http://www.kma.go.kr";

	/**
	 * Sends every HTTP request; the callbacks handed to it run after the calling method has
	 * already returned, which is why the request methods report through listeners rather than
	 * return values.
	 */
	private AQuery ajax;
	/**
	 * Used for private file reads and writes, local broadcasts and the package name sent with the
	 * notice request.
	 */
	private Context context;
	/**
	 * Each read or write method opens its own database from this helper and closes it before
	 * returning.
	 */
	private TideForecastDB forecastDb = null;

	/**
	 * Any number of typhoon and weather alert listeners may be registered; duplicates are kept and
	 * are each notified once per registration.
	 */
	private List<WeatherAlertEventListener> weatherAlertListeners = new ArrayList<WeatherAlertEventListener>();
	private List<TyphoonEventListener> typhoonListeners = new ArrayList<TyphoonEventListener>();

	/**
	 * Single-slot listeners: each setter replaces the previous one.
	 */
	ObsDataEventListener obsDataListener = null;
	AppsEventListener appsListener = null;
	private TideForecastEventListener eventListener = null;

	/**
	 * Table names used in every query; the schema check in initializeSchema looks for the literal
	 * tide_location, so locationTableName must keep that value for the check to match.
	 */
	private String tideTableName = "tide";
	private String sunRisetTableName = "sun_riset";
	private String lunaTableName = "luna";
	private String locationTableName = "tide_location";

	/**
	 * Runs initializeSchema straight away, so the tables exist before any query method is called.
	 */
	public TideForecastDataProvider(Context context) {
		this.ajax = new AQuery(context);
		this.context = context;
		forecastDb = new TideForecastDB(context);
		initializeSchema();
	}

	/**
	 * Opens the database with the AQuery's own context and shares the caller's AQuery for
	 * requests.
	 */
	public TideForecastDataProvider(AQuery ajax) {
		this.ajax = ajax;
		forecastDb = new TideForecastDB(ajax.getContext());
		initializeSchema();
	}

	/**
	 * Returns true when the table has at least one row with the given _id, closing the cursor on
	 * both paths. saveTideData uses it to choose between an update and an insert for each record.
	 */
	private boolean recordExists(SQLiteDatabase db, String table, Integer id) {
		Cursor cursor = db.query(table, new String[] { "_id" }, "_id = " + id, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return false;
	}

	/**
	 * Maps a time onto three-hour slots at 02, 05, 08, 11, 14, 17, 20 and 23 and formats it as
	 * yyyyMMddHHmm with the minutes zeroed. For example 09:40 falls in the 8 to 10 range and
	 * yields 0800 of the same date. Used for the dfs cache file name.
	 */
	private String getDfsTimeKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		cal.set(Calendar.MINUTE, 0);
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int hour = 20;

		if (2 <= hourOfDay && hourOfDay <= 4)
			hour = 2;
		else if (5 <= hourOfDay && hourOfDay <= 7)
			hour = 5;
		else if (8 <= hourOfDay && hourOfDay <= 10)
			hour = 8;
		else if (11 <= hourOfDay && hourOfDay <= 13)
			hour = 11;
		else if (14 <= hourOfDay && hourOfDay <= 16)
			hour = 14;
		else if (17 <= hourOfDay && hourOfDay <= 19)
			hour = 17;
		else if (20 <= hourOfDay && hourOfDay <= 22)
			hour = 20;
		else
			hour = 23;

		// Hours 00 and 01 belong to the 23:00 slot of the previous day: stepping back five hours
		// lands on the previous date before the hour is set, so 01:40 becomes 20:00 the day before
		// and then 2300 of that day.
		if (hour == 23 && (hourOfDay == 0 || hourOfDay == 1)) {
			cal.add(Calendar.HOUR_OF_DAY, -5);
		}

		cal.set(Calendar.HOUR_OF_DAY, hour);

		return AppUtility.formatDate(cal.getTime(), "yyyyMMddHHmm");
	}

	/**
	 * Rounds down to the last full hour that is at least 30 minutes old: 14:20 gives 1300 and
	 * 14:45 gives 1400. Seconds are left unchanged, but the output pattern drops them. Used for
	 * the vsdfs and odam cache file names.
	 */
	private String getHourlyTimeKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int minute = cal.get(Calendar.MINUTE);
		if (minute >= 0 && minute < 30) {
			cal.set(Calendar.MINUTE, 0);
			cal.add(Calendar.HOUR_OF_DAY, -1);
		} else
			cal.set(Calendar.MINUTE, 0);

		return AppUtility.formatDate(cal.getTime(), "yyyyMMddHHmm");
	}

	/**
	 * Key for "midterm" and "ocean_midterm". Hours 06 to 17 map to 0600. Hours 18 to 23 map to
	 * 1800 of the same calendar date, and hours 00 to 05 map to 1800 of the previous date.
	 */
	private String getMidtermTimeKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Stepping back five minutes first moves times just past a boundary into the earlier slot:
		// 06:03 becomes 05:58 and so maps to 1800 of the previous date, and 18:02 becomes 17:57
		// and maps to 0600.
		cal.add(Calendar.MINUTE, -5);

		cal.set(Calendar.MINUTE, 0);
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

		if (6 <= hourOfDay && hourOfDay <= 17)
			hourOfDay = 6;
		else {
			if (hourOfDay < 6)
				cal.add(Calendar.DATE, -1);
			hourOfDay = 18;
		}

		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);

		return AppUtility.formatDate(cal.getTime(), "yyyyMMddHHmm");
	}

	/**
	 * Key for "ocean_daily", in 6-hour slots at 05, 11, 17 and 23. Hour 23 maps to 23:00 of the
	 * same date, and hours 00 to 04 map to 23:00 of the previous date, so 03:15 gives 2300 of the
	 * previous date.
	 */
	private String getOceanTimeKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		cal.set(Calendar.MINUTE, 0);
		// No minutes are subtracted here, so exactly 05:00 already maps to 0500 and 04:59 maps to
		// 2300 of the previous date.
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int hour = 17;

		if (5 <= hourOfDay && hourOfDay <= 10)
			hour = 5;
		else if (11 <= hourOfDay && hourOfDay <= 16)
			hour = 11;
		else if (17 <= hourOfDay && hourOfDay <= 22)
			hour = 17;
		else {
			if (hourOfDay < 5)
				cal.add(Calendar.DATE, -1);
			hour = 23;
		}

		cal.set(Calendar.HOUR_OF_DAY, hour);

		return AppUtility.formatDate(cal.getTime(), "yyyyMMddHHmm");
	}

	/**
	 * Returns null until init has run.
	 */
	public static TideForecastDataProvider getSharedTFDataProvider() {
		return sharedInstance;
	}

	/**
	 * Each call replaces the shared instance with a new one, which also repeats the schema check.
	 */
	public static void init(Context applicationContext) {
		TideForecastDataProvider.sharedInstance = new TideForecastDataProvider(applicationContext);
	}

	/**
	 * Goes through LocalBroadcastManager, so only receivers registered with that manager in this
	 * process get the intent.
	 */
	private void sendBroadcastIntent(Intent intent) {
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Reads a whole private file as text, joining its lines with newlines, and parses the result
	 * as one JSON object. A missing file makes openFileInput throw FileNotFoundException, which is
	 * an IOException, and initializeFromCache treats that as a cache miss for the part.
	 */
	private JSONObject readJsonFile(String fileName) throws IOException, JSONException {
		JSONObject json = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
		StringBuffer sb = new StringBuffer();

		String line = null;
		while ((line = in.readLine()) != null) {
			sb.append(line).append("\n");
		}
		in.close();
		json = new JSONObject(sb.toString());

		return json;
	}

	/**
	 * Rebuilds the file name that cacheForecastPart writes for the same type. The name is the
	 * prefix weather_ plus the location id plus the type with no separator, then a time key
	 * computed from searchDate, then grid coordinates or a region code taken from the location. A
	 * read hits only when this computed key equals the tm or tm_fc value the server sent when the
	 * file was written. Returns null for an unknown type; the region-based types throw
	 * JSONException when forecast_area lacks the land or ocean object.
	 */
	private JSONObject loadCachedForecast(TideLocation tideLocation, Date searchDate, String type)
			throws IOException, JSONException {
		String filePrefix = "weather_" + tideLocation.getId() + type;
		String hashKey = null;
		JSONObject obj = null;

		// For dfs at 09:40 with location id 12 and grid 60 and 127, the name becomes
		// weather_12dfs_ followed by that date's 0800 key, then _60_127.json.
		if (type.equals("dfs")) {
			hashKey = filePrefix + "_" + getDfsTimeKey(searchDate);
			hashKey += "_" + tideLocation.getX() + "_" + tideLocation.getY();
		} else if (type.equals("vsdfs")) {
			hashKey = filePrefix + "_" + getHourlyTimeKey(searchDate);
			hashKey += "_" + tideLocation.getX() + "_" + tideLocation.getY();
		} else if (type.equals("odam")) {
			hashKey = filePrefix + "_" + getHourlyTimeKey(searchDate);
			hashKey += "_" + tideLocation.getX() + "_" + tideLocation.getY();
		} else if (type.equals("midterm")) {
			hashKey = filePrefix + "_" + getMidtermTimeKey(searchDate);
			hashKey += "_" + tideLocation.getForecastArea().getJSONObject("land").getString("city_code");
		} else if (type.equals("ocean_midterm")) {
			hashKey = filePrefix + "_" + getMidtermTimeKey(searchDate);
			hashKey += "_" + tideLocation.getForecastArea().getJSONObject("ocean").getString("top_code");
		} else if (type.equals("ocean_daily")) {
			hashKey = filePrefix + "_" + getOceanTimeKey(searchDate);
			hashKey += "_" + tideLocation.getForecastArea().getJSONObject("ocean").getString("bottom_code");
		}

		if (hashKey == null)
			return null;

		String cacheFilename = hashKey + ".json";
		obj = readJsonFile(cacheFilename);
		return obj;
	}

	/**
	 * Opens in MODE_PRIVATE, which replaces any existing file of that name, so a newer response
	 * for the same key overwrites the older one.
	 */
	private void writeJsonFile(JSONObject json, String fileName) throws IOException {
		BufferedWriter out = new BufferedWriter(
				new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
		out.write(json.toString());
		out.flush();
		out.close();
	}

	/**
	 * Upserts the four tide-related records (location, lunar, sun rise and set, tide forecast) in
	 * one transaction, checking each _id with recordExists and then running an update or an
	 * insert. All four parts must be present: any exception, including a null string passed to
	 * bindString, skips setTransactionSuccessful, so endTransaction rolls back every table and the
	 * error is only printed.
	 */
	private void saveTideData(TideData tideData) {
		SQLiteDatabase db = forecastDb.getWritableDatabase();
		SQLiteStatement statement;
		db.beginTransaction();
		try {
			if (recordExists(db, locationTableName, tideData.getTideLocation().getId())) {
				// The update and insert bind the same values in different orders: the update binds
				// _id last for its where clause and the insert binds it first. Keep each index
				// aligned with its column list when adding a column.
				statement = db.compileStatement("update " + locationTableName + " set name = ?, name_en = ?, display_name_en = ?"
						+ ", latitude = ?, longitude = ?, average_level = ?, address = ?, local_address = ?, address_code = ?"
						+ ", x = ?, y = ?" + ", calculated = ?, forecast_area = ?, section = ?, landscape_url = ?, obs_station = ?" + " where _id = ?;");
				TideLocation tl = tideData.getTideLocation();
				statement.bindString(1, tl.getName());
				statement.bindString(2, tl.getNameEn());
				statement.bindString(3, tl.getDisplayNameEn());
				// Coordinates and average level pass through floatValue before being bound as
				// doubles, so they are stored with float precision; queryTideLocation reads them
				// back with getFloat.
				statement.bindDouble(4, tl.getLatitude().floatValue());
				statement.bindDouble(5, tl.getLongitude().floatValue());
				statement.bindDouble(6, tl.getAverageLevel().floatValue());
				statement.bindString(7, tl.getAddress());
				statement.bindString(8, tl.getLocalAddress());
				statement.bindString(9, tl.getAddressCode());
				statement.bindLong(10, tl.getX());
				statement.bindLong(11, tl.getY());
				statement.bindLong(12, tl.getCalculated() ? 1 : 0);
				statement.bindString(13, tl.getForecastArea().toString());
				statement.bindString(14, tl.getSection());
				statement.bindString(15, tl.getLandscapeUrl());
				statement.bindString(16, tl.getObsStation());
				statement.bindLong(17, tl.getId());
			} else {
				statement = db.compileStatement("insert into " + locationTableName
						+ " (_id, name, name_en, display_name_en, latitude, longitude, average_level, address, local_address, address_code, x, y, calculated, forecast_area, section, landscape_url, obs_station)"
						+ " values(?,?,?,?,? ,?,?,?,?,? ,?,?,?,?,?,?,?);");
				TideLocation tl = tideData.getTideLocation();
				statement.bindLong(1, tl.getId());
				statement.bindString(2, tl.getName());
				statement.bindString(3, tl.getNameEn());
				statement.bindString(4, tl.getDisplayNameEn());
				statement.bindDouble(5, tl.getLatitude().floatValue());
				statement.bindDouble(6, tl.getLongitude().floatValue());
				statement.bindDouble(7, tl.getAverageLevel().floatValue());
				statement.bindString(8, tl.getAddress());
				statement.bindString(9, tl.getLocalAddress());
				statement.bindString(10, tl.getAddressCode());
				statement.bindLong(11, tl.getX());
				statement.bindLong(12, tl.getY());
				statement.bindLong(13, tl.getCalculated() ? 1 : 0);
				statement.bindString(14, tl.getForecastArea().toString());
				statement.bindString(15, tl.getSection());
				statement.bindString(16, tl.getLandscapeUrl());
				statement.bindString(17, tl.getObsStation());
			}
			// Executes whichever location statement the branch above compiled; the later blocks
			// execute inside each branch instead.
			statement.execute();
			statement.close();

			// Lunar rows are keyed by their own id and carry no location, so one row serves every
			// location; queryLuna finds it by the solar date alone.
			if (recordExists(db, lunaTableName, tideData.getLuna().getId())) {
				statement = db.compileStatement("update " + lunaTableName + " set solar = ?, luna = ?, ganji = ?"
						+ " where _id = ?;");
				Luna luna = tideData.getLuna();
				statement.bindString(1, luna.getSolar());
				statement.bindString(2, luna.getLuna());
				statement.bindString(3, luna.getGanji());
				statement.bindLong(4, luna.getId());

				statement.execute();
			} else {
				statement = db.compileStatement("insert into " + lunaTableName + " (_id , solar, luna, ganji)"
						+ " values ( ?, ?, ?, ? );");
				Luna luna = tideData.getLuna();
				statement.bindLong(1, luna.getId().longValue());
				statement.bindString(2, luna.getSolar());
				statement.bindString(3, luna.getLuna());
				statement.bindString(4, luna.getGanji());

				statement.execute();
			}
			statement.close();

			// Sun rise and set rows carry location_id, which lets querySunRiset and
			// removeLocationInformation select them per location.
			if (recordExists(db, sunRisetTableName, tideData.getSunRiset().getId())) {
				statement = db.compileStatement("update " + sunRisetTableName
						+ " set info_date = ?, rise_time = ?, noon_time = ?, set_time = ?"
						+ ", day_length = ?, civil_twilight = ?, nautical_twilight = ?, astronomical_twilight = ?"
						+ ", location_id = ?" + " where _id = ?;");
				SunRiset tf = tideData.getSunRiset();
				statement.bindString(1, tf.getInfoDate());
				statement.bindString(2, tf.getRiseTime());
				statement.bindString(3, tf.getNoonTime());
				statement.bindString(4, tf.getSetTime());
				statement.bindLong(5, tf.getDayLength());
				statement.bindString(6, tf.getCivilTwilight());
				statement.bindString(7, tf.getNauticalTwilight());
				statement.bindString(8, tf.getAstronomicalTwilight());
				statement.bindLong(9, tf.getLocationId());
				statement.bindLong(10, tf.getId());

				statement.execute();
			} else {
				statement = db.compileStatement("insert into "
						+ sunRisetTableName
						+ " (_id , info_date, rise_time, noon_time, set_time, day_length, civil_twilight, nautical_twilight, astronomical_twilight, location_id)"
						+ " values ( ?, ?, ?, ?, ?,?, ?, ?, ?, ? );");
				SunRiset tf = tideData.getSunRiset();
				statement.bindLong(1, tf.getId());
				statement.bindString(2, tf.getInfoDate());
				statement.bindString(3, tf.getRiseTime());
				statement.bindString(4, tf.getNoonTime());
				statement.bindString(5, tf.getSetTime());
				statement.bindLong(6, tf.getDayLength());
				statement.bindString(7, tf.getCivilTwilight());
				statement.bindString(8, tf.getNauticalTwilight());
				statement.bindString(9, tf.getAstronomicalTwilight());
				statement.bindLong(10, tf.getLocationId());

				statement.execute();
			}
			statement.close();

			// The tide row holds four turning points, each with a time, height, tide and symbol,
			// plus the annual, monthly and daily height figures; queryTideForecast reads the
			// columns back in the same order as this insert.
			if (recordExists(db, tideTableName, tideData.getTideForecast().getId())) {
				statement = db.compileStatement("update " + tideTableName + " set info_date = ?, luna_date = ?, moon_age = ?"
						+ ", first_time = ?, first_height = ?, first_tide = ?, first_symbol = ?"
						+ ", second_time = ?, second_height = ?, second_tide = ?, second_symbol = ?"
						+ ", third_time = ?, third_height = ?, third_tide = ?, third_symbol = ?"
						+ ", fourth_time = ?, fourth_height = ?, fourth_tide = ?, fourth_symbol = ?" + ", location_id = ?"
						+ ",annual_highest_max_tide_height =?" + ", annual_lowest_max_tide_height =?"
						+ ", monthly_highest_max_tide_height =?" + ", monthly_lowest_max_tide_height =?"
						+ ", daily_avg_max_tide_height =? " + " where _id = ?;");
				TideForecast tf = tideData.getTideForecast();
				statement.bindString(1, tf.getInfoDate());
				statement.bindString(2, tf.getLunaDate());
				statement.bindLong(3, tf.getMoonAge());
				statement.bindString(4, tf.getFirstTime());
				statement.bindLong(5, tf.getFirstHeight());
				statement.bindString(6, tf.getFirstTide());
				statement.bindString(7, tf.getFirstSymbol());
				statement.bindString(8, tf.getSecondTime());
				statement.bindLong(9, tf.getSecondHeight());
				statement.bindString(10, tf.getSecondTide());
				statement.bindString(11, tf.getSecondSymbol());
				statement.bindString(12, tf.getThirdTime());
				statement.bindLong(13, tf.getThirdHeight());
				statement.bindString(14, tf.getThirdTide());
				statement.bindString(15, tf.getThirdSymbol());
				statement.bindString(16, tf.getFourthTime());
				statement.bindLong(17, tf.getFourthHeight());
				statement.bindString(18, tf.getFourthTide());
				statement.bindString(19, tf.getFourthSymbol());
				statement.bindLong(20, tf.getLocationId());
				statement.bindLong(21, tf.getAnnualHighestMaxTideHeight());
				statement.bindLong(22, tf.getAnnualLowestMaxTideHeight());
				statement.bindLong(23, tf.getMonthlyHighestMaxTideHeight());
				statement.bindLong(24, tf.getMonthlyLowestMaxTideHeight());
				statement.bindLong(25, tf.getDailyAvgMaxTideHeight());
				statement.bindLong(26, tf.getId());

				statement.execute();
			} else {
				statement = db.compileStatement("insert into "
						+ tideTableName
						+ " (_id , info_date, luna_date, moon_age, first_time, first_height, first_tide, first_symbol, second_time, second_height, second_tide, second_symbol, third_time, third_height, third_tide, third_symbol, fourth_time, fourth_height, fourth_tide, fourth_symbol, location_id,annual_highest_max_tide_height,annual_lowest_max_tide_height,monthly_highest_max_tide_height,monthly_lowest_max_tide_height,daily_avg_max_tide_height )"
						+ " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,? , ?, ?, ?, ?, ?);");
				TideForecast tf = tideData.getTideForecast();
				statement.bindLong(1, tf.getId());
				statement.bindString(2, tf.getInfoDate());
				statement.bindString(3, tf.getLunaDate());
				statement.bindLong(4, tf.getMoonAge());
				statement.bindString(5, tf.getFirstTime());
				statement.bindLong(6, tf.getFirstHeight());
				statement.bindString(7, tf.getFirstTide());
				statement.bindString(8, tf.getFirstSymbol());
				statement.bindString(9, tf.getSecondTime());
				statement.bindLong(10, tf.getSecondHeight());
				statement.bindString(11, tf.getSecondTide());
				statement.bindString(12, tf.getSecondSymbol());
				statement.bindString(13, tf.getThirdTime());
				statement.bindLong(14, tf.getThirdHeight());
				statement.bindString(15, tf.getThirdTide());
				statement.bindString(16, tf.getThirdSymbol());
				statement.bindString(17, tf.getFourthTime());
				statement.bindLong(18, tf.getFourthHeight());
				statement.bindString(19, tf.getFourthTide());
				statement.bindString(20, tf.getFourthSymbol());
				statement.bindLong(21, tf.getLocationId());
				statement.bindLong(22, tf.getAnnualHighestMaxTideHeight());
				statement.bindLong(23, tf.getAnnualLowestMaxTideHeight());
				statement.bindLong(24, tf.getMonthlyHighestMaxTideHeight());
				statement.bindLong(25, tf.getMonthlyLowestMaxTideHeight());
				statement.bindLong(26, tf.getDailyAvgMaxTideHeight());

				statement.execute();
			}
			statement.close();
			// Marks the transaction for commit only after all four records are written; without
			// this call endTransaction would roll everything back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Closing here means each save opens a fresh connection from forecastDb.
		db.close();
	}

	/**
	 * Writes one forecast part to a private JSON file whose name comes from fields inside the
	 * part: tm plus x and y for dfs, vsdfs and odam, tm plus city_code for midterm, and tm_fc plus
	 * reg_id for the two ocean types. A missing field throws JSONException before anything is
	 * written, and an unknown type writes nothing.
	 */
	private void cacheForecastPart(TideLocation tideLocation, JSONObject json, String type) throws IOException,
			JSONException {
		String filePrefix = "weather_" + tideLocation.getId() + type, fileName = null;

		if (type.equals("dfs")) {
			fileName = filePrefix + "_" + json.getString("tm");
			fileName += "_" + json.getInt("x") + "_" + json.getInt("y");
		} else if (type.equals("vsdfs")) {
			fileName = filePrefix + "_" + json.getString("tm");
			fileName += "_" + json.getInt("x") + "_" + json.getInt("y");
		} else if (type.equals("odam")) {
			fileName = filePrefix + "_" + json.getString("tm");
			fileName += "_" + json.getInt("x") + "_" + json.getInt("y");
		} else if (type.equals("midterm")) {
			fileName = filePrefix + "_" + json.getString("tm");
			fileName += "_" + json.getString("city_code");
		} else if (type.equals("ocean_midterm")) {
			fileName = filePrefix + "_" + json.getString("tm_fc");
			fileName += "_" + json.getString("reg_id");
		} else if (type.equals("ocean_daily")) {
			fileName = filePrefix + "_" + json.getString("tm_fc");
			fileName += "_" + json.getString("reg_id");
		}

		if (fileName == null)
			return;

		fileName += ".json";
		writeJsonFile(json, fileName);
	}

	/**
	 * Returns the first lunar row whose solar column equals the given string exactly, or null when
	 * none matches, so the string must use the format under which the row was stored.
	 */
	private Luna queryLuna(String date) {
		SQLiteDatabase db = forecastDb.getReadableDatabase();
		Cursor c = db.query(lunaTableName, new String[] { "_id", "solar", "luna", "ganji" }, "solar = ?",
				new String[] { String.valueOf(date) }, null, null, null);

		Luna luna = null;

		if (c != null && c.moveToFirst()) {
			luna = new Luna();
			luna.setId(c.getInt(0));
			luna.setSolar(c.getString(1));
			luna.setLuna(c.getString(2));
			luna.setGanji(c.getString(3));

			if (!c.isClosed()) {
				c.close();
			}
		} else {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		db.close();
		return luna;
	}

	/**
	 * Returns the first sun rise and set row for this location and info_date, or null. The
	 * location id is concatenated into the selection, while the date is bound as an argument.
	 */
	private SunRiset querySunRiset(Integer locationId, String date) {
		SQLiteDatabase db = forecastDb.getReadableDatabase();

		Cursor c = db
				.query(sunRisetTableName,
						new String[] { "_id", "info_date", "rise_time", "noon_time", "set_time", "day_length",
								"civil_twilight", "nautical_twilight", "astronomical_twilight", "location_id" },
						"location_id = " + locationId + " and info_date = ?", new String[] { String.valueOf(date) },
						null, null, null);

		SunRiset sr = null;
		if (c != null && c.moveToFirst()) {
			sr = new SunRiset();
			sr.setId(c.getInt(0));
			sr.setInfoDate(c.getString(1));
			sr.setRiseTime(c.getString(2));
			sr.setNoonTime(c.getString(3));
			sr.setSetTime(c.getString(4));
			sr.setDayLength(c.getInt(5));
			sr.setCivilTwilight(c.getString(6));
			sr.setNauticalTwilight(c.getString(7));
			sr.setAstronomicalTwilight(c.getString(8));
			sr.setLocationId(c.getInt(9));

			if (!c.isClosed()) {
				c.close();
			}
		} else {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		db.close();

		return sr;
	}

	/**
	 * Same lookup as querySunRiset for the tide table; the cursor indexes in the setters below
	 * follow the order of the column array, so the two must change together.
	 */
	private TideForecast queryTideForecast(Integer locationId, String date) {
		SQLiteDatabase db = forecastDb.getReadableDatabase();

		Cursor cursor = db.query(tideTableName, new String[] { "_id", "info_date", "luna_date", "moon_age",
				"first_time", "first_height", "first_tide", "first_symbol", "second_time", "second_height",
				"second_tide", "second_symbol", "third_time", "third_height", "third_tide", "third_symbol",
				"fourth_time", "fourth_height", "fourth_tide", "fourth_symbol", "location_id",
				"annual_highest_max_tide_height", "annual_lowest_max_tide_height", "monthly_highest_max_tide_height",
				"monthly_lowest_max_tide_height", "daily_avg_max_tide_height" },

		"location_id = " + locationId + " and info_date = ?", new String[] { String.valueOf(date) }, null, null, null);

		TideForecast tf = null;
		if (cursor != null && cursor.moveToFirst()) {
			tf = new TideForecast();
			tf.setId(cursor.getInt(0));
			tf.setInfoDate(cursor.getString(1));
			tf.setLunaDate(cursor.getString(2));
			tf.setMoonAge(cursor.getInt(3));
			tf.setFirstTime(cursor.getString(4));
			tf.setFirstHeight(cursor.getInt(5));
			tf.setFirstTide(cursor.getString(6));
			tf.setFirstSymbol(cursor.getString(7));
			tf.setSecondTime(cursor.getString(8));
			tf.setSecondHeight(cursor.getInt(9));
			tf.setSecondTide(cursor.getString(10));
			tf.setSecondSymbol(cursor.getString(11));
			tf.setThirdTime(cursor.getString(12));
			tf.setThirdHeight(cursor.getInt(13));
			tf.setThirdTide(cursor.getString(14));
			tf.setThirdSymbol(cursor.getString(15));
			tf.setFourthTime(cursor.getString(16));
			tf.setFourthHeight(cursor.getInt(17));
			tf.setFourthTide(cursor.getString(18));
			tf.setFourthSymbol(cursor.getString(19));
			tf.setLocationId(cursor.getInt(20));
			tf.setAnnualHighestMaxTideHeight(cursor.getInt(21));
			tf.setAnnualLowestMaxTideHeight(cursor.getInt(22));
			tf.setMonthlyHighestMaxTideHeight(cursor.getInt(23));
			tf.setMonthlyLowestMaxTideHeight(cursor.getInt(24));
			tf.setDailyAvgMaxTideHeight(cursor.getInt(25));

			if (!cursor.isClosed()) {
				cursor.close();
			}
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		db.close();
		return tf;
	}

	/**
	 * Matches only the name_en column, so the argument must equal a stored name_en to find a row.
	 * forecast_area is stored as JSON text; if it fails to parse, the whole location is discarded
	 * and null is returned.
	 */
	private TideLocation queryTideLocation(String nameEn) {
		SQLiteDatabase db = forecastDb.getReadableDatabase();

		Cursor cursor = db.query(locationTableName, new String[] { "_id", "name", "name_en", "display_name_en",
				"latitude", "longitude", "average_level", "address", "local_address", "address_code", "x", "y",
				"calculated", "forecast_area", "section", "landscape_url", "obs_station" },
				"name_en = ?", new String[] { String.valueOf(nameEn) }, null, null, null);
		TideLocation tl = null;
		if (cursor != null && cursor.moveToFirst()) {
			tl = new TideLocation();
			try {
				tl.setId(cursor.getInt(0));
				tl.setName(cursor.getString(1));
				tl.setNameEn(cursor.getString(2));
				tl.setDisplayNameEn(cursor.getString(3));
				tl.setLatitude(cursor.getFloat(4));
				tl.setLongitude(cursor.getFloat(5));
				tl.setAverageLevel(cursor.getFloat(6));
				tl.setAddress(cursor.getString(7));
				tl.setLocalAddress(cursor.getString(8));
				tl.setAddressCode(cursor.getString(9));
				tl.setX(cursor.getInt(10));
				tl.setY(cursor.getInt(11));
				tl.setCalculated(cursor.getInt(12) != 0 ? true : false);
				tl.setForecastArea(new JSONObject(cursor.getString(13)));
				tl.setSection(cursor.getString(14));
				tl.setLandscapeUrl(cursor.getString(15));
				tl.setObsStation(cursor.getString(16));
			} catch (JSONException e) {
				e.printStackTrace();
				tl = null;
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		db.close();
		return tl;
	}

	public void addTyphoonEventListener(TyphoonEventListener l) {
		typhoonListeners.add(l);
	}

	public void addWeatherAlertEventListener(WeatherAlertEventListener l) {
		weatherAlertListeners.add(l);
	}

	public AppsEventListener getAppsEventListener() {
		return appsListener;
	}

	public TideForecastEventListener getEventListener() {
		return eventListener;
	}

	public ObsDataEventListener getObsDataEventListener() {
		return obsDataListener;
	}

	/**
	 * DB 와 캐시 파일에 저장된 정보로 TideData 객체를 구성하여 반환합니다.
	 * 
	 * @param tideLocationIdOrName
	 * @param date
	 * @return
	 */
	public TideData initializeFromCache(String tideLocationIdOrName, String date) {
		TideData tideData = new TideData();

		// Without a stored location, none of the tide, lunar, sun or weather parts are loaded, and
		// the result holds only the date.
		tideData.setTideLocation(queryTideLocation(tideLocationIdOrName));
		AppUtility.debug(TAG, "initializeFromCache data1 :"+tideData + ", date : "+date);
		// With a null date only weather parts are attempted. The database parts are looked up with
		// the original date string rather than the parsed Date, so that string must match the
		// stored info_date and solar values.
		if (date != null) {
			tideData.setCurrentDate(AppUtility.parseDate(date, "yyyy-MM-dd"));
			if (tideData.getCurrentDate() == null)
				tideData.setCurrentDate(new Date()); // 널일 경우 오늘날짜로 디폴트

			if (tideData.getTideLocation() != null) {
				tideData.setLuna(queryLuna(date));
				tideData.setTideForecast(queryTideForecast(tideData.getTideLocation().getId(), date));
				tideData.setSunRiset(querySunRiset(tideData.getTideLocation().getId(), date));
			}
		}
		AppUtility.debug(TAG, "initializeFromCache data2 :"+tideData );
		if (tideData.getTideLocation() != null) {
			// Weather files are looked up by the current time, not the requested date, so even an
			// old date receives the weather forecast slot that applies now.
			Calendar cal = Calendar.getInstance();
			Date curDate =cal.getTime();

			// Each part has its own try, so a missing or unreadable file leaves only that part
			// unset while the others still load.
			try {
				tideData.setOdam(new Dfs(loadCachedForecast(tideData.getTideLocation(), curDate, "odam")));
			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage());
			}
			try {
				tideData.setVsdfs(new Dfs(loadCachedForecast(tideData.getTideLocation(), curDate, "vsdfs")));
			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage());
			}
			try {
				tideData.setDfs(new Dfs(loadCachedForecast(tideData.getTideLocation(), curDate, "dfs")));
			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage());
			}
			try {
				tideData.setMidterm(new MidtermForecast(loadCachedForecast(tideData.getTideLocation(), curDate, "midterm")));
			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage());
			}
			try {
				tideData.setOceanDaily(new OceanForecast(loadCachedForecast(tideData.getTideLocation(), curDate, "ocean_daily")));
			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage());
			}
			try {
				tideData.setOceanMidterm(new OceanForecast(loadCachedForecast(tideData.getTideLocation(), curDate,
						"ocean_midterm")));
			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage());
			}
		}

		AppUtility.debug(TAG, "initializeFromCache data3 :"+tideData);
		return tideData;
	}

	/**
	 * JSON 문자열을 변환하여 TideData 객체를 생성합니다.
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public TideData initializeFromString(String jsonStr) throws JSONException {

		// Each key is optional and fills its part only when present; a key present with a JSON
		// null value makes getJSONObject throw, and the exception leaves this method.
		JSONObject json = new JSONObject(jsonStr);
		TideData tideData = new TideData();

		if (json.has("location")) {
			tideData.setTideLocation(new TideLocation(json.getJSONObject("location")));
		}
		if (json.has("sun_riset")) {
			tideData.setSunRiset(new SunRiset(json.getJSONObject("sun_riset")));
		}
		if (json.has("luna")) {
			tideData.setLuna(new Luna(json.getJSONObject("luna")));
		}
		// The tide forecast needs both the tide and the symbol objects; either one alone is
		// ignored.
		if (json.has("symbol") && json.has("tide")) {
			tideData.setTideForecast(new TideForecast(json.getJSONObject("tide"), json.getJSONObject("symbol")));
		}
		if (json.has("odam")) {
			tideData.setOdam(new Dfs(json.getJSONObject("odam")));
		}
		if (json.has("vsdfs")) {
			tideData.setVsdfs(new Dfs(json.getJSONObject("vsdfs")));
		}
		if (json.has("dfs")) {
			tideData.setDfs(new Dfs(json.getJSONObject("dfs")));
		}
		if (json.has("midterm")) {
			tideData.setMidterm(new MidtermForecast(json.getJSONObject("midterm")));
		}
		if (json.has("ocean_daily")) {
			tideData.setOceanDaily(new OceanForecast(json.getJSONObject("ocean_daily")));
		}
		if (json.has("ocean_midterm")) {
			tideData.setOceanMidterm(new OceanForecast(json.getJSONObject("ocean_midterm")));
		}

		return tideData;
	}

	/**
	 * 시스템에 DB 테이블이 있는지를 체크하고 없으면 테이블을 자동으로 생성 합니다.
	 */
	public void initializeSchema() {
		// Checks sqlite_master for the tide_location table only and, when it is absent, hands
		// schema creation to the helper; the other tables are expected to exist whenever that one
		// does.
		SQLiteDatabase db = forecastDb.getReadableDatabase();
		boolean isExist = false;
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'tide_location'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
				cursor.close();
			}
			cursor.close();
		}
		db.close();
		if (!isExist)
			forecastDb.initializeSchema();
	}

	/**
	 * 지정한 지역 정보와 그 지역의 조석, 일출/일몰 정보를 삭제합니다.
	 */
	public void removeLocationInformation(Context context, int locationId) {
		// Lunar rows are left in place because they are keyed by date and hold no location id, and
		// the cached weather files for the location stay on disk.
		SQLiteDatabase db = forecastDb.getWritableDatabase();
		SQLiteStatement statement = db.compileStatement("delete from " + locationTableName + " where _id = ?;");
		statement.bindLong(1, locationId);
		statement.execute();
		statement.close();

		statement = db.compileStatement("delete from " + tideTableName + " where location_id = ?;");
		statement.bindLong(1, locationId);
		statement.execute();
		statement.close();

		statement = db.compileStatement("delete from " + sunRisetTableName + " where location_id = ?;");
		statement.bindLong(1, locationId);
		statement.execute();
		statement.close();

		db.close();
	}

	/**
	 * ArrayList.remove drops only the first matching registration, so a listener added twice stays
	 * registered once.
	 */
	public void removeTyphoonEventListener(TyphoonEventListener l) {
		typhoonListeners.remove(l);
	}

	public void removeWeatherAlertEventListener(WeatherAlertEventListener l) {
		weatherAlertListeners.remove(l);
	}

	/**
	 * Fetches the water temperature series for every station as a JSON array.
	 * onRequestAllWaterTemp fires before the request, and the callback then reports either the
	 * full list or null. A null reply makes the loop throw, and the catch turns that into a null
	 * report; one malformed station also discards the whole list.
	 */
	public void requestAllWaterTempValues() {
		StringBuffer ajaxUrl = new StringBuffer().append(tideForecastServiceDomainRealtime)
				.append("/api/obs_values/wt_temp_values");

		AjaxCallback<JSONArray> ajaxCb = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json, AjaxStatus status) {
				try {
					JSONArray wtMeasures = json;
					JSONObject wtMeasure;
					List<WaterTempValue> results = new ArrayList<WaterTempValue>();

					// Each element supplies tsid, name and a values array, and each value
					// contributes its tm and wt strings to an ObsValue.
					for (int ob = 0; ob < wtMeasures.length(); ob++) {

						wtMeasure = wtMeasures.getJSONObject(ob);
						String tsid = wtMeasure.getString("tsid");
						String name = wtMeasure.getString("name");
						JSONArray values = wtMeasure.getJSONArray("values");

						List<ObsValue> obsValues = new ArrayList<ObsValue>();

						for (int ob2 = 0; ob2 < values.length(); ob2++) {
							JSONObject ob2val = values.getJSONObject(ob2);

							ObsValue val = new ObsValue();
							val.setTm(ob2val.getString("tm"));
							val.setWaterTemp(ob2val.getString("wt"));

							obsValues.add(val);
						}

						WaterTempValue wtVal = new WaterTempValue();
						wtVal.setTsid(tsid);
						wtVal.setName(name);
						wtVal.setValues(obsValues);

						results.add(wtVal);
					}

					if (obsDataListener != null)
						obsDataListener.onReceiveAllWaterTempComplete(results);
				} catch (Exception e) {
					e.printStackTrace();

					if (obsDataListener != null)
						obsDataListener.onReceiveAllWaterTempComplete(null);

				}
			}
		};

		if (obsDataListener != null)
			obsDataListener.onRequestAllWaterTemp();

		// If sending fails at once, the listener still gets a null completion, so the start
		// notification is followed by a completion on that path too.
		try {
			AppUtility.addApiToken(ajaxCb);
			ajax.ajax(ajaxUrl.toString(), JSONArray.class, ajaxCb);
		} catch (Exception e) {
			AppUtility.error(TAG, e.getMessage(), e);

			if (obsDataListener != null)
				obsDataListener.onReceiveAllWaterTempComplete(null);
		}
	}

	/**
	 * 캐시에서 조석/날씨 정보를 읽고, 유효하지 않거나 강제 요청인 경우 원격으로 파트별 정보를 요청합니다. 원격 요청시에는
	 * null 을 반환하며 결과는 리스너로 전달됩니다.
	 * 
	 * @param tideLoalcationIdOrName
	 * @param date
	 * @return
	 */
	public TideData requestData(String tideLoalcationIdOrName, String date) {
		// Same as the three-argument form with no forced request.
		return requestData(tideLoalcationIdOrName, date, false);
	}

	/**
	 * Returns the cached TideData when it is fully valid and no request is forced; otherwise it
	 * starts a remote request and returns null. The same TideData read from cache is handed to the
	 * callback, so any parts the response lacks keep their cached values.
	 */
	public TideData requestData(String tideLoalcationIdOrName, String date, boolean isForceRequest) {
		TideData tideData = initializeFromCache(tideLoalcationIdOrName, date); // 캐시에서 미리 읽어들임

		if (!tideData.isValid(TideData.TideDataType.All) || isForceRequest) {
			// When the tide part is already valid and only other parts are stale, the date is
			// dropped, so requestRemoteDataParts sends no date parameter.
			if (tideData.isValid(TideData.TideDataType.TidePart) && !isForceRequest) {
				date = null;
			}
			try {
				requestRemoteDataParts(tideLoalcationIdOrName, date, "wwonline",
						new TideAjaxCallback<JSONObject>(tideData) {

							@Override
							public void callback(String url, JSONObject json, AjaxStatus status) {
								if (json != null) {
									TideData tideData = this.tideData;
									JSONObject json2 = json;

									try {

										// valid records whether any tide-related key was present,
										// so saveTideData runs only when the response carried
										// something to store.
										boolean valid = false;
										if (json2.has("sun_riset") && json2.getJSONObject("sun_riset") != null) {
											tideData.setSunRiset(new SunRiset(json2.getJSONObject("sun_riset")));

											valid = true;
										}
										if (json2.has("luna") && json2.getJSONObject("luna") != null) {
											tideData.setLuna(new Luna(json2.getJSONObject("luna")));
											valid = true;
										}
										if (json2.has("symbol") && json2.has("tide")) {
											tideData.setTideForecast(new TideForecast(json2.getJSONObject("tide"),
													json2.getJSONObject("symbol")));

											valid = true;
										}
										if (json2.has("location")) {
											tideData.setTideLocation(new TideLocation(json2.getJSONObject("location")));
											// 위치 정보를 받은 경우에도 저장
											valid = true;
										}

										// If the tide part is still invalid after merging, an
										// exception is thrown and reported through onError before
										// any weather part is applied.
										if (tideData.isValid(TideData.TideDataType.TidePart)) {
											if (valid) {
												saveTideData(tideData);
											}
										} else {
											throw new Exception("조석 데이터가 존재하지 않습니다.");
										}

										// Each weather part replaces the in-memory value and is
										// written to its cache file; a failed write is only
										// logged, so the returned data can be newer than the file.
										if (json2.has("odam") && !json2.isNull("odam")) {
											tideData.setOdam(new Dfs(json2.getJSONObject("odam")));
											try {
												cacheForecastPart(tideData.getTideLocation(),
														json2.getJSONObject("odam"), "odam");
											} catch (Exception e) {
												AppUtility.warn(TAG, e);
											}
										}

										if (json2.has("vsdfs") && !json2.isNull("vsdfs")) {
											tideData.setVsdfs(new Dfs(json2.getJSONObject("vsdfs")));

											try {
												cacheForecastPart(tideData.getTideLocation(),
														json2.getJSONObject("vsdfs"), "vsdfs");
											} catch (Exception e) {
												AppUtility.warn(TAG, e);
											}
										}

										if (json2.has("dfs") && !json2.isNull("dfs")) {
											tideData.setDfs(new Dfs(json2.getJSONObject("dfs")));
											try {
												cacheForecastPart(tideData.getTideLocation(),
														json2.getJSONObject("dfs"), "dfs");
											} catch (Exception e) {
												AppUtility.warn(TAG, e);
											}
										}

										if (json2.has("midterm") && !json2.isNull("midterm")) {
											tideData.setMidterm(new MidtermForecast(json2.getJSONObject("midterm")));
											try {
												cacheForecastPart(tideData.getTideLocation(),
														json2.getJSONObject("midterm"), "midterm");
											} catch (Exception e) {
												AppUtility.warn(TAG, e);
											}
										}

										if (json2.has("ocean_daily") && !json2.isNull("ocean_daily")) {
											tideData.setOceanDaily(new OceanForecast(json2
													.getJSONObject("ocean_daily")));
											try {
												cacheForecastPart(tideData.getTideLocation(),
														json2.getJSONObject("ocean_daily"), "ocean_daily");
											} catch (Exception e) {
												AppUtility.warn(TAG, e);
											}
										}

										if (json2.has("ocean_midterm") && !json2.isNull("ocean_midterm")) {
											tideData.setOceanMidterm(new OceanForecast(json2
													.getJSONObject("ocean_midterm")));
											try {
												cacheForecastPart(tideData.getTideLocation(),
														json2.getJSONObject("ocean_midterm"), "ocean_midterm");
											} catch (Exception e) {
												AppUtility.warn(TAG, e);
											}
										}

										// onReceiveComplete receives the same object that came
										// from the cache, now merged with the response.
										if (eventListener != null) {
											eventListener.onReceiveComplete(tideData);
										}
									} catch (JSONException e) {
										e.printStackTrace();

										if (eventListener != null) {
											eventListener.onError("Error:" + e.getMessage() + "(" + url + ")", this.tideData);
										}
									} catch (Exception e) {
										e.printStackTrace();

										if (eventListener != null) {
											eventListener.onError("Error:" + e.getMessage() + "(" + url + ")", this.tideData);
										}
									}
								} else {
									// A null body is reported with the HTTP status code in place
									// of an exception message.
									if (eventListener != null) {
										eventListener.onError("Error:" + status.getCode() + "(" + url + ")", this.tideData);
									}
								}
							}
						});

			} catch (Exception e) {
				AppUtility.error(TAG, e.getMessage(), e);
			}
			// Returning null tells the caller that the result will arrive through the listener; if
			// sending fails at once, the failure is only logged and no listener call follows.
			return null;
		} else {
			return tideData;
		}
	}

	/**
	 * 원격 서버에서 공지(알림) 정보를 요청합니다.
	 */
	public void requestNotice() {

		// Sends the OS and package name as query parameters. Every outcome other than a parsed
		// alert, including empty set to true, a null reply or a parse error, is reported as
		// onReceiveAlertComplete with null; nothing is reported when no listener is set at
		// callback time.
		StringBuffer ajaxUrl = new StringBuffer().append(tideForecastServiceDomain).append("/alert")
				.append("?os=android&app_id=").append(context.getPackageName());
		ajax.ajax(ajaxUrl.toString(), JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (eventListener == null)
					return;

				if (json != null) {
					try {
						if (!json.getBoolean("empty")) {
							Announce announce = new Announce(json.getJSONObject("alert"));

							eventListener.onReceiveAlertComplete(announce);
						} else {
							eventListener.onReceiveAlertComplete(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						eventListener.onReceiveAlertComplete(null);
					}
				} else {
					eventListener.onReceiveAlertComplete(null);
				}
			}

		});
	}

	/**
	 * Requests observation values for one tsid; obsStationCode is not sent and is only passed back
	 * to the listener so it can match the reply to its request. onRequest fires first, then
	 * onReceiveComplete with a list or null.
	 */
	public void requestObsData(final String obsStationCode, final String tsid) {
		StringBuffer ajaxUrl = new StringBuffer().append(tideForecastServiceDomainRealtime)
				.append("/api/obs_values/values").append("?tsid=").append(tsid);

		AjaxCallback<JSONObject> ajaxCb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Both station and values must be present and non-null; otherwise the reply is
				// reported as failed.
				if (json != null && !json.isNull("station") && !json.isNull("values")) {
					try {
						// The station object is fetched only so that a value that is not an object
						// throws and sends the reply down the failure path.
						json.getJSONObject("station");
						JSONArray values = json.getJSONArray("values");

						List<ObsValue> results = new ArrayList<ObsValue>();

						for (int i = 0; i < values.length(); i++) {
							JSONObject value = values.getJSONObject(i);

							ObsValue val = new ObsValue();
							// Every field is read with getString, so one entry missing any field
							// fails the whole reply.
							val.setTsid(value.getString("tsid"));
							val.setTm(value.getString("tm"));
							val.setAirTemp(value.getString("air_temp"));
							val.setPressure(value.getString("pressure"));
							val.setStreamDir(value.getString("stream_dir"));
							val.setTideLevel(value.getString("tide_level"));
							val.setWaterTemp(value.getString("water_temp"));
							val.setWaveHeight(value.getString("wave_height"));
							val.setWindDir(value.getString("wind_dir"));
							val.setWindSpeed(value.getString("wind_speed"));

							results.add(val);
						}

						if (obsDataListener != null) {
							obsDataListener.onReceiveComplete(obsStationCode, tsid, results);
						}

					} catch (Exception e) {
						e.printStackTrace();

						if (obsDataListener != null) {
							obsDataListener.onReceiveComplete(obsStationCode, tsid, null);
						}
					}
				} else {
					if (obsDataListener != null) {
						obsDataListener.onReceiveComplete(obsStationCode, tsid, null);
					}
				}
			}
		};

		if (obsDataListener != null)
			obsDataListener.onRequest(obsStationCode, tsid);

		try {
			AppUtility.addApiToken(ajaxCb);
			ajax.ajax(ajaxUrl.toString(), JSONObject.class, ajaxCb);
		} catch (Exception e) {
			AppUtility.error(TAG, e.getMessage(), e);

			if (obsDataListener != null)
				obsDataListener.onReceiveComplete(obsStationCode, tsid, null);
		}
	}

	/**
	 * Fetches the realtime observation table as raw text and turns it into RealtimeTide objects,
	 * one per row across all station groups, which are delivered in a single list to
	 * onReceiveRealtimeTide. onRequestRealtimeTide fires before the request, and JSON errors or a
	 * null body go to onErrorRealtimeTide.
	 */
	public void requestRealtimeTide() {
		if (eventListener != null) {
			eventListener.onRequestRealtimeTide();
		}

		AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String rawJson, final AjaxStatus status) {

				if (status != null) {
					status.invalidate();
				}

				if (eventListener == null) {
					return;
				}

				if (rawJson != null) {
					// The body is trimmed before parsing, so whitespace around the JSON text does
					// not break it.
					final String jsonString = rawJson.trim();

					try {
						AppUtility.debug(TAG, " Realtime Tide json: " + jsonString);
						JSONObject json = new JSONObject(jsonString);
						JSONArray data = json.getJSONArray("data");
						List results = new ArrayList();

						// The loop reads six groups, indexes 0 through 5, so data must hold at
						// least six arrays; otherwise getJSONArray throws and the whole reply is
						// reported as an error. Only groups 0 to 4 receive a station-type label,
						// and group 5 keeps the empty string.
						for (int i = 0; i <= 5; i++) {
							JSONArray dArray = data.getJSONArray(i);
							for (int n = 0; n < dArray.length(); n++) {
								// Each row is a positional array: 0 is the station id, 1 the name,
								// 2 and 3 the coordinates and 12 the date value. The other
								// measurements come as column pairs, 5 with 14, 6 with 15, 7 with
								// 16, 8 with 17, 9 with 18 and 10 with 20, each passed to
								// RealtimeTideUtility together with a unit.
								JSONArray object = dArray.getJSONArray(n);

								String stnText = "";

								switch (i) {
								case 0:
									stnText = "조위관측소";
									break;
								case 1:
									stnText = "해양관측소";
									break;
								case 2:
									stnText = "KOGA관측부이";
									break;

								case 3:
									stnText = "종합해양과학기지";
									break;

								case 4:
									stnText = "HF-RADAR";
									break;
								}

								RealtimeTide tide = new RealtimeTide();
								tide.setStationType(stnText);
								// 0 is passed as the fallback for toInt when the id text is not a
								// usable number.
								tide.setStationId(AppUtility.toInt(object.getString(0),0));
								tide.setLocName(object.getString(1));
								tide.setLoc_x(AppUtility.fixNull(object.getString(2)));
								tide.setLoc_y(AppUtility.fixNull(object.getString(3)));
								tide.setDate(AppUtility.fixNull(object.getString(12)));
								tide.setCondole(RealtimeTideUtility.getTDEValue(tide.getStationId(), tide.getLocName(),
										RealtimeTideUtility.Trunc(object.getString(13), 0),
										AppUtility.fixNull(object.getString(4))));
								// 수온
								tide.setWaterTemp(RealtimeTideUtility.getObsValue(object.getString(5),
										object.getString(14), "℃"));
								// 염도
								tide.setSalt(RealtimeTideUtility.getObsValue(object.getString(6), object.getString(15),
										"PSU"));

								// 파고
								tide.setWh(RealtimeTideUtility.getObsValue(object.getString(7), object.getString(16),
										"m"));

								// 기온
								tide.setAirTemp(RealtimeTideUtility.getObsValue(object.getString(8),
										object.getString(17), "℃"));

								// 기압
								tide.setPressure(RealtimeTideUtility.getObsValue(object.getString(9),
										object.getString(18), "hPa"));

								// 풍향

								if (AppUtility.fixNull(object.getString(19)).equals("")) {
									tide.setWindDir("");
								} else {
									// The cast applies before the multiplication, so the parsed
									// value is truncated first and then scaled: 3.6 becomes 3 and
									// then 30 before getWindDir16Ko converts it.
									int windDir = (int) AppUtility.toDouble(object.getString(19),0.0) * 10;
									tide.setWindDir(WeatherUtility.getWindDir16Ko(windDir));
								}

								// 풍속
								tide.setWindSpeed(RealtimeTideUtility.getObsValue(object.getString(10),
										object.getString(20), "㎧"));

								// 유향
								if (AppUtility.fixNull(object.getString(11)).equals("")) {
									tide.setWaterDir("");
								} else {
									// Column 11 decides the blank case, while column 21 supplies
									// the value here, with the same truncate-then-scale conversion
									// as the wind direction.
									int waterDir = (int) AppUtility.toDouble(object.getString(21),0.0) * 10;
									tide.setWaterDir(WeatherUtility.getWindDir16Ko(waterDir));
								}
								results.add(tide);
							}
						}

						eventListener.onReceiveRealtimeTide(results);
					} catch (JSONException e) {
						eventListener.onErrorRealtimeTide("오류 발생 : " + e.getMessage());

						Log.e("ERROR", e.getMessage(), e);
					}

				} else {
					eventListener.onErrorRealtimeTide("오류 발생");
				}

			}
		};

		try {
			AppUtility.addApiToken(ajaxCallback);

			// The current time in milliseconds is appended, so each request URL differs.
			String encodeUrl = tideForecastServiceDomainRealtime + "/api/realtime_obs?data="
					+ System.currentTimeMillis();
			ajax.ajax(encodeUrl, String.class, ajaxCallback);

		} catch (Exception ex) {
			AppUtility.error(TAG, ex.getMessage(), ex);
			eventListener.onErrorRealtimeTide("오류 발생 : " + ex.getMessage());
		}
	}

	/**
	 * 조석 예보 서비스에 지역별 정보를 파트 단위로 요청하는 함수
	 * 
	 * @param tideLoalcationIdOrName
	 * @param date
	 */
	public void requestRemoteDataParts(String tideLoalcationIdOrName, String date, String parts,
			TideAjaxCallback<JSONObject> callback) {
		// Builds the URL from the domain, the tide forecast path and the id or name followed by
		// .json, adds the date and w query parameters, and sends it with the API token attached.
		// The date is added only when it has exactly ten characters, the length of yyyy-MM-dd; any
		// other value, including null, is omitted.
		StringBuffer ajaxUrl = new StringBuffer()
		.append(tideForecastServiceDomain)
				.append(tideForecastURLPrefix)
				.append("/").append(tideLoalcationIdOrName).append(".json").append("?");

		if (date != null && date.length() == 10) {
			ajaxUrl.append("date=").append(date);
		}

		if (parts != null) {
			ajaxUrl.append("&w=").append(parts);
		}

		AppUtility.addApiToken(callback);

		ajax.ajax(ajaxUrl.toString(), JSONObject.class, callback);
	}

	/**
	 * Same pattern against the weather path; here w is the first query parameter, so it needs no
	 * ampersand.
	 */
	public void requestRemoteWeatherParts(String tideLoalcationIdOrName, String parts, TideAjaxCallback<JSONObject> callback) {
		StringBuffer ajaxUrl = new StringBuffer().append(tideForecastServiceDomain).append(locationWeatherURLPrefix)
				.append("/").append(tideLoalcationIdOrName).append(".json").append("?");

		if (parts != null) {
			ajaxUrl.append("w=").append(parts);
		}

		AppUtility.addApiToken(callback);
		AppUtility.debug(TAG, "requestRemoteWeatherParts url : "+ajaxUrl);
		ajax.ajax(ajaxUrl.toString(), JSONObject.class, callback);
	}

	/**
	 * 캐시된 날씨 정보를 읽고, 필요한 경우 원격으로 날씨 정보를 요청하여 캐시에 저장한 뒤 결과를 브로드캐스트합니다.
	 * 
	 * @param tideLoalcationIdOrName
	 * @param isForceRequest
	 * @return
	 */
	public TideData requestWeatherData(String tideLoalcationIdOrName, boolean isForceRequest) {
		return requestWeatherData(tideLoalcationIdOrName, isForceRequest, false);
	}

	/**
	 * The response is only written to the cache files and broadcast; neither the returned TideData
	 * nor eventListener is involved, so callers see the new data by reloading from cache after the
	 * broadcast arrives.
	 */
	public TideData requestWeatherData(String tideLoalcationIdOrName, boolean isForceRequest, boolean checkLoc) {
		TideData tideData = initializeFromCache(tideLoalcationIdOrName, null);

		// 두 번째 인자가 true 이면 캐시 정보만 반환
		if (isForceRequest) {
			return tideData;
		}
		// 세 번째 인자가 false 이고 캐시가 유효하면 원격 요청 없이 반환
		if (!checkLoc && tideData.isValid(TideData.TideDataType.WeatherPart) && tideData.getTideLocation() != null) {
			return tideData;
		}
		try {
			requestRemoteWeatherParts(tideLoalcationIdOrName, "all",
					new TideAjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json, AjaxStatus status) {
							// send becomes true once the location object parses; failures while
							// caching individual parts are logged but leave it true.
							boolean send = false;
							if (json != null) {
								try {
									// The location from the response, not the argument, supplies
									// the id and codes used to name the cache files.
									TideLocation tl = new TideLocation(json.getJSONObject("location"));
									send= true;
									// has is also true for a JSON null; getJSONObject then throws,
									// and the inner catch logs it without affecting the other
									// parts.
									if (json.has("odam")) {
										try {
											cacheForecastPart(tl, json.getJSONObject("odam"), "odam");
										} catch (Exception e) {
											AppUtility.error(TAG, e.getMessage(), e);
										}
									}

									if (json.has("vsdfs")) {
										try {
											cacheForecastPart(tl, json.getJSONObject("vsdfs"), "vsdfs");
										} catch (Exception e) {
											AppUtility.error(TAG, e.getMessage(), e);
										}
									}

									if (json.has("dfs")) {
										try {
											cacheForecastPart(tl, json.getJSONObject("dfs"), "dfs");
										} catch (Exception e) {
											AppUtility.error(TAG, e.getMessage(), e);
										}
									}

									if (json.has("midterm")) {
										try {
											cacheForecastPart(tl, json.getJSONObject("midterm"), "midterm");
										} catch (Exception e) {
											AppUtility.error(TAG, e.getMessage(), e);
										}
									}

									if (json.has("ocean_daily")) {
										try {
											cacheForecastPart(tl, json.getJSONObject("ocean_daily"), "ocean_daily");
										} catch (Exception e) {
											AppUtility.error(TAG, e.getMessage(), e);
										}
									}

									if (json.has("ocean_midterm")) {
										try {
											cacheForecastPart(tl, json.getJSONObject("ocean_midterm"), "ocean_midterm");
										} catch (Exception e) {
											AppUtility.error(TAG, e.getMessage(), e);
										}
									}
								} catch (Exception e) {
									send= false;
									AppUtility.error(TAG, e.getMessage(), e);
								}

							} else {
								send=false;
								AppUtility.error(TAG, "JSON Weather Result null");
							}
							// The broadcast is sent on every path, carrying the requested
							// argument, the raw JSON text or null, and the send flag, so receivers
							// learn about failures as well.
							final Intent residual = new Intent();
							residual.setAction("kr.co.selderia.moontideskkj.service.action.WEATHER_DATA");
							residual.putExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID", tideLoalcationIdOrName);

							residual.putExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA", json != null ? json.toString() : null);

							residual.putExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_RESULT", send);
							sendBroadcastIntent(residual);
						}
					});

		} catch (Exception e) {
			AppUtility.error(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	public void setAppsEventListener(AppsEventListener l) {
		appsListener = l;
	}

	public void setEventListener(TideForecastEventListener l) {
		eventListener = l;
	}

	public void setObsDataEventListener(ObsDataEventListener l) {
		obsDataListener = l;
	}

	/**
	 * Calls each registered typhoon listener in registration order on the calling thread, passing
	 * force through unchanged.
	 */
	public void triggerTyphoonEvent(boolean force) {
		for (int i = 0; i < typhoonListeners.size(); i++) {
			typhoonListeners.get(i).onReceiveComplete(force);
		}
	}

	/**
	 * Calls each registered weather alert listener in registration order on the calling thread.
	 */
	public void triggerWeatherAlertEvent(boolean force) {
		for (int i = 0; i < weatherAlertListeners.size(); i++) {
			weatherAlertListeners.get(i).onReceiveComplete(force);
		}
	}

	/**
	 * Carries a TideData into an AjaxCallback so the response handler can merge into the object
	 * read from cache. Because it is a non-static inner class, it holds a reference to this
	 * provider; the no-argument form leaves tideData null.
	 */
	public class TideAjaxCallback<T> extends AjaxCallback<T> {
		TideData tideData = null;

		public TideAjaxCallback() {
			super();
		}

		public TideAjaxCallback(TideData tideData) {
			super();
			this.tideData = tideData;
		}
	}

	/**
	 * 날씨정보 호출 및 원격 서버 호출시 필요한 응답을 처리하기위한 이벤트 핸들러 인터페이스
	 */
	public interface TideForecastEventListener {
		/**
		 * Receives the TideData that was being filled, which may still hold cached parts.
		 */
		public void onError(String message, TideData tideData);

		public void onErrorRealtimeTide(String error);

		public void onReceiveAlertComplete(Announce announce);

		public void onReceiveComplete(TideData tideData);

		/**
		 * The list holds the RealtimeTide objects built in requestRealtimeTide.
		 */
		public void onReceiveRealtimeTide(List results);

		public void onRequestRealtimeTide();
	}

	public static class App {
		private String description;
		private String homepage;
		private String icon;
		private String marketUrl;
		private String name;
		private String packageName;
		private String title;

		public App() {

		}

		public String getDescription() {
			return description;
		}

		public String getHomepage() {
			return homepage;
		}

		public String getIcon() {
			return icon;
		}

		public String getMarketUrl() {
			return marketUrl;
		}

		public String getName() {
			return name;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getTitle() {
			return title;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setHomepage(String homepage) {
			this.homepage = homepage;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setMarketUrl(String marketUrl) {
			this.marketUrl = marketUrl;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	public interface AppsEventListener {
		public void onReceiveComplete(List<App> data);
	}

	/**
	 * onRequest and onRequestAllWaterTemp fire before a request is sent, and the matching
	 * completion method receives null data on failure.
	 */
	public interface ObsDataEventListener {
		public void onReceiveAllWaterTempComplete(List<WaterTempValue> data);

		/**
		 * code and tsid are the arguments given to requestObsData, passed back unchanged.
		 */
		public void onReceiveComplete(String code, String tsid, List<ObsValue> data);

		public void onRequest(String code, String tsid);

		public void onRequestAllWaterTemp();
	}

	public interface TyphoonEventListener {
		public void onReceiveComplete(boolean force);
	}

	public interface WeatherAlertEventListener {
		public void onReceiveComplete(boolean force);
	}
}
