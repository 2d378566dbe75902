/*
 * Static helpers for an Android app that attach identifying headers to outgoing HTTP requests,
 * format and parse dates and numbers, render views into captioned screenshot bitmaps and save
 * them, create and sweep files in app and public storage, and show dialogs and toasts. The class
 * keeps shared static state: one date formatter that the synchronized formatDate and parseDate
 * re-pattern on each call, a lazily loaded defaults JSON, a SecureRandom for random names, and a
 * queue of progress fragments. Screenshots flow from the view-to-bitmap helpers through
 * combineImages or the screenBitmap variants into MediaStore, with a plain file as fallback. The
 * debug and warn overloads have empty bodies, so only error reaches the log.
 */
package kr.co.selderia.moontideskkj.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.CursorLoader;

import com.androidquery.callback.AjaxCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import kr.co.selderia.moontideskkj.MainApplication;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.account.TideSession;
import kr.co.selderia.moontideskkj.fragments.dialogs.ProgressDialogIndeterminateFragment;
import kr.co.selderia.moontideskkj.fragments.dialogs.SimpleAlertDialogFragment;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.widget.ClickSpan;

import okhttp3.Request;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances and its static fields are shared
 * by all callers and threads.
 */
public class AppUtility
{
    /**
     * Key under which getDeviceUUID stores its id; getDeviceUUID spells out the same literal
     * instead of reading this constant, so the two must be changed together.
     */
    public static final String PROPERTY_DEVICE_ID = "pref_device_id";
    /**
     * Day-keyed table used by mool when the sea is "서해". Its keys are two-digit strings from "01"
     * to "30", and its labels repeat every 15 days, so "01" and "16" give the same value.
     */
    public static final Map<String, String> mool7 = new HashMap<>();
    /**
     * Table used by mool for any other sea. The static block below fills it with the same "01" to
     * "30" keys and the same 15-day repeat, but with different labels: at "09" mool7 gives "무시"
     * and this table gives "1물".
     */
    public static final Map<String, String> mool8;
    /**
     * Single formatter shared by formatDate and parseDate. Both are static synchronized and so
     * lock on the class, and each call replaces its pattern, so other code must not touch it
     * without that same lock.
     */
    private static SimpleDateFormat dateFormat;
    /**
     * Holds the parsed raw defaults resource. It is filled on the first getDefaults call, and
     * every later call returns the same mutable object, so a change made by one caller is seen by
     * all.
     */
    private static JSONObject defaultsCache;
    /**
     * Raw, unsynchronized queue to which showProgressSpin(String) adds each fragment it creates;
     * nothing in this class takes entries off it.
     */
    public static Queue progressDialogQueue = new LinkedList();
    /**
     * Shared source for randomString, so the random suffixes in createTempFile and
     * createPrivateFile come from SecureRandom.
     */
    @SuppressLint({"TrulyRandom"})
    static SecureRandom secureRandom = new SecureRandom();
    // width step used when retrying screenshots at smaller sizes
    private static int maxScreenshotWidth = 1024;

    /**
     * Fills both tables when the class loads; mool8 is final and declared without an initializer,
     * so this block is where it must be assigned, exactly once.
     */
    static
    {
        // Keys must stay zero-padded to two digits, because mool builds its lookup key by adding
        // 100 to the day and dropping the first digit, so day 7 becomes "07".
        mool7.put("01", "7물");
        mool7.put("02", "8물");
        mool7.put("03", "9물");
        mool7.put("04", "10물");
        mool7.put("05", "11물");
        mool7.put("06", "12물");
        mool7.put("07", "13물");
        mool7.put("08", "조금");
        mool7.put("09", "무시");
        mool7.put("10", "1물");
        mool7.put("11", "2물");
        mool7.put("12", "3물");
        mool7.put("13", "4물");
        mool7.put("14", "5물");
        mool7.put("15", "6물");
        mool7.put("16", "7물");
        mool7.put("17", "8물");
        mool7.put("18", "9물");
        mool7.put("19", "10물");
        mool7.put("20", "11물");
        mool7.put("21", "12물");
        mool7.put("22", "13물");

        mool7.put("23", "조금");
        mool7.put("24", "무시");
        mool7.put("25", "1물");
        mool7.put("26", "2물");
        mool7.put("27", "3물");
        mool7.put("28", "4물");
        mool7.put("29", "5물");
        mool7.put("30", "6물");

        mool8 = new HashMap<>();
        mool8.put("01", "8물");
        mool8.put("02", "9물");
        mool8.put("03", "10물");
        mool8.put("04", "11물");
        mool8.put("05", "12물");
        mool8.put("06", "13물");
        mool8.put("07", "14물");
        mool8.put("08", "조금");
        mool8.put("09", "1물");
        mool8.put("10", "2물");
        mool8.put("11", "3물");
        mool8.put("12", "4물");
        mool8.put("13", "5물");
        mool8.put("14", "6물");
        mool8.put("15", "7물");
        mool8.put("16", "8물");
        mool8.put("17", "9물");
        mool8.put("18", "10물");
        mool8.put("19", "11물");
        mool8.put("20", "12물");
        mool8.put("21", "13물");

        mool8.put("22", "14물");
        mool8.put("23", "조금");
        mool8.put("24", "1물");
        mool8.put("25", "2물");
        mool8.put("26", "3물");
        mool8.put("27", "4물");
        mool8.put("28", "5물");
        mool8.put("29", "6물");
        mool8.put("30", "7물");
    }

    /**
     * Runs after the table block, in textual order. Every formatDate or parseDate call replaces
     * the pattern set here, so only the Korean locale lasts.
     */
    static
    {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN);
    }

    /**
     * BigInteger drops leading zero bytes, so the width is padded back to two hex digits per byte:
     * bytes {0x00, 0x0f} give the value 15, the format "%04x" and the result "000f" instead of
     * "f".
     */
    static String toHex(byte[] bytes)
    {
        return String.format("%0" + bytes.length * 2 + "x", new Object[] { new BigInteger(1, bytes) });
    }

    /**
     * Sets User-Agent and Api-Token, then tries to add the logged-in user's session key. Any
     * exception on that chain is swallowed and the builder comes back without a Session-Token;
     * debug has an empty body, so nothing is recorded.
     */
    public static Request.Builder addApiToken(Request.Builder requestBuilder)
    {
        requestBuilder.addHeader("User-Agent", getDefaultUserAgent());
        requestBuilder.addHeader("Api-Token", getApplicationSignatureToken(MainApplication.getContext()));
        try
        {
            requestBuilder.addHeader("Session-Token", TideSession.getSession().getLoginUser().getSessionKey());
        }
        catch (Exception e)
        {
            debug("AppUtility", e.getMessage());
        }
        return requestBuilder;
    }

    /**
     * Unlike the OkHttp overload, this overload and the HttpURLConnection one add only User-Agent
     * and Api-Token, never a Session-Token.
     */
    public static void addApiToken(AjaxCallback<?> request)
    {
        request.header("User-Agent", getDefaultUserAgent());
        request.header("Api-Token", getApplicationSignatureToken(MainApplication.getContext()));
    }

    public static void addApiToken(HttpURLConnection connection)
    {
        connection.setRequestProperty("User-Agent", getDefaultUserAgent());
        connection.setRequestProperty("Api-Token", getApplicationSignatureToken(MainApplication.getContext()));
    }

    /**
     * Calendar.add rolls months and years over, so adding 1 to the last day of a month gives the
     * first day of the next; negative days count backward, and the time of day is kept.
     */
    public static Date addDate(Date date, int days)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static void addLocation(Context context, String locationName)
            throws JSONException
    {
        // The favorites list is stored in preferences as a JSON array; a missing key yields null,
        // and the list then starts as an empty array.
        JSONArray locations = PrefUtility.getJSONArray(context.getResources().getString(R.string.preference_key_favorite_location), null);
        if (locations == null) {
            locations = new JSONArray();
        }
        boolean exists = false;
        for (int i = 0; i < locations.length(); i++)
        {
            // entries are either plain names or JSON objects holding "name_en"
            String name = locations.getString(i);
            // getString returns an object element as its JSON text, which is why the element can
            // be parsed again here.
            try
            {
                JSONObject location = new JSONObject(name);
                String nameEn = location.getString("name_en");
                // The boolean is read only to require that key. An entry without it, or a
                // plain-string entry, throws here; the catch then leaves name as the raw element
                // text, and that text is what gets compared.
                location.getBoolean("notification_enabled");
                name = nameEn;
            }
            catch (JSONException ignored) {}
            // The comparison is exact and case-sensitive, and the loop stops at the first match.
            if (name.equals(locationName))
            {
                exists = true;
                break;
            }
        }
        String message;
        // A new favorite is always stored as an object with notifications off, and the whole array
        // is written back to preferences.
        if (!exists)
        {
            JSONObject json = new JSONObject();
            json.put("name_en", locationName);
            json.put("notification_enabled", false);
            locations.put(json);
            PrefUtility.put(context.getResources().getString(R.string.preference_key_favorite_location), locations);
            message = context.getResources().getString(R.string.location_added);
        }
        else
        {
            message = context.getResources().getString(R.string.location_exists);
        }
        // One toast is shown in either case, reporting whether the name was added or was already
        // there.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void clearOldTemporaryCacheFiles(Context context)
    {
        // The cutoff is the current time minus three days; only files last modified before it are
        // removed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        long limit = c.getTimeInMillis();
        // Files in the external "calendar" directory whose names start with "wforecast_" are
        // candidates; a failed delete is ignored and the sweep goes on.
        File[] files = getWeatherTemporaryRoot(context).listFiles();
        int i = 0;
        while (i < files.length)
        {
            File file = files[i];
            debug("clearOldTemporaryCacheFiles1", file.getName());
            if ((file.getName().startsWith("wforecast_")) && (file.lastModified() < limit)) {
                try
                {
                    file.delete();
                }
                catch (Exception ignored) {}
            }
            i += 1;
        }
        // The second pass covers the internal files directory and the "weather_" prefix, with the
        // same cutoff.
        files = context.getFilesDir().listFiles();
        i = 0;
        while (i < files.length)
        {
            File file = files[i];
            debug("clearOldTemporaryCacheFiles2", file.getName());
            if ((file.getName().startsWith("weather_")) && (file.lastModified() < limit)) {
                try
                {
                    file.delete();
                }
                catch (Exception ignored) {}
            }
            i += 1;
        }
    }

    /**
     * Only the first occurrence of clickableText gets the span; if the text does not contain it,
     * nothing changes, not even the movement method.
     */
    public static void clickify(TextView textView, String clickableText, ClickSpan.OnClickListener listener)
    {
        CharSequence text = textView.getText();
        String str = text.toString();
        ClickSpan clickSpan = new ClickSpan(listener);
        int start = str.indexOf(clickableText);
        int end = clickableText.length() + start;
        if (start == -1) {
            return;
        }
        // Spannable text is marked in place; any other CharSequence is copied into a
        // SpannableString and set back on the view, because plain strings cannot carry spans.
        if ((text instanceof Spannable))
        {
            ((Spannable)text).setSpan(clickSpan, start, end, 33);
        }
        else
        {
            SpannableString spannable = SpannableString.valueOf(text);
            spannable.setSpan(clickSpan, start, end, 33);
            textView.setText(spannable);
        }
        MovementMethod movementMethod = textView.getMovementMethod();
        // LinkMovementMethod is what routes taps on the text to its spans; it is installed only
        // when no method, or some other method, is set.
        if ((movementMethod == null) || (!(movementMethod instanceof LinkMovementMethod))) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns a bitmap of width by height filled entirely with the given color; a width or height
     * of zero makes Bitmap.createBitmap throw.
     */
    public static Bitmap colorAsBitmap(int color, int width, int height)
    {
        Paint paint = new Paint(1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(0.0F, 0.0F, width, height, paint);
        return bitmap;
    }

    /**
     * The output is as wide as header plus content, and as tall as the header plus a top band
     * whose height equals the header's width; the title and credit go in that band. Both images
     * sit under the band side by side, so content rows below the header's height are left out.
     */
    public static Bitmap combineImages(Bitmap header, Bitmap content, String title)
    {
        int headerWidth = header.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth() + header.getWidth(), header.getHeight() + headerWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(-1);
        canvas.drawBitmap(header, 0.0F, headerWidth, null);
        canvas.drawBitmap(content, header.getWidth(), headerWidth, null);
        Paint paint = new Paint();
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        paint.setColor(-16777216);
        // With a headerWidth of 100, the title is sized 60, margin is 20 and the title baseline is
        // 100/2 + 20 = 70. The credit uses a creditHeight of 80, size 48 and baseline 20 + 10 + 40
        // = 70, so both texts share one line.
        paint.setTextSize((int)(headerWidth * 0.6D));
        paint.getFontMetrics(fontMetrics);
        int margin = (int)(headerWidth * 0.2D);
        // The title is measured at its own size before the paint shrinks; the credit is then drawn
        // two margins past the title's end.
        float titleWidth = paint.measureText(title, 0, title.length());
        canvas.drawText(title, header.getWidth(), headerWidth / 2 + margin, paint);
        int creditHeight = (int)(headerWidth * 0.8D);
        paint.setTextSize((int)(creditHeight * 0.6D));
        canvas.drawText("(제공 - 물때와날씨)", header.getWidth() + margin + titleWidth + margin, margin + (headerWidth - creditHeight) / 2 + creditHeight / 2, paint);
        return bitmap;
    }

    /**
     * A null date is returned as null, and an unparsable one is returned unchanged. Otherwise one
     * formatter parses with fromPattern and is then re-patterned to toPattern, in the default
     * locale: "0930" with "HHmm" to "HH:mm" gives "09:30".
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern)
    {
        if (date == null) {
            return date;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fromPattern);
        try
        {
            Date parsed = simpleDateFormat.parse(date);
            simpleDateFormat.applyLocalizedPattern(toPattern);
            date = simpleDateFormat.format(parsed);
        }
        catch (ParseException ignored) {}
        return date;
    }

    /**
     * Divides by 1000 and keeps at most one fraction digit, using the default locale's grouping:
     * 2500 gives "2.5" and 15000 gives "15".
     */
    public static String convertMtoKM(float meters)
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(meters / 1000.0D);
    }

    // converts an EXIF "deg/1,min/1,sec/1" rational triple to decimal degrees
    public static double convertToDegree(String value, double defaultValue)
    {
        try
        {
            // Expects three comma-separated numerator/denominator pairs: "37/1,30/1,36/1" gives 37
            // + 30/60 + 36/3600 = 37.51. A missing part or non-numeric text throws inside the try,
            // and defaultValue is returned unchanged.
            String[] parts = value.split(",", 3);
            String[] degrees = parts[0].split("/", 2);
            double d1 = Double.parseDouble(degrees[0]) / Double.parseDouble(degrees[1]);
            String[] minutes = parts[1].split("/", 2);
            double d2 = Double.parseDouble(minutes[0]);
            double d3 = Double.parseDouble(minutes[1]);
            String[] seconds = parts[2].split("/", 2);
            defaultValue = d1 + d2 / d3 / 60.0D + Double.parseDouble(seconds[0]) / Double.parseDouble(seconds[1]) / 3600.0D;
        }
        catch (Exception e)
        {
            debug("AppUtility", e.getMessage());
        }
        return defaultValue;
    }

    public static File createPicturesTempFile()
    {
        return createTempFile(Environment.DIRECTORY_PICTURES, "jpg");
    }

    /**
     * Builds "EXT_yyyyMMdd_HHmmss_" plus 10 random characters and ".ext", with the prefix in upper
     * case. A leading dot is stripped first, so ".jpg" and "jpg" give the same kind of name. Only
     * the directories are created, never the file itself.
     */
    public static File createPrivateFile(String directory, String extension)
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        String fileName = extension.toUpperCase(Locale.getDefault()) + "_" + timeStamp + "_" + randomString(10) + "." + extension;
        // The file goes in the given subdirectory of the external storage root; the results of
        // mkdirs are not checked.
        File storageDir = Environment.getExternalStorageDirectory();
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File file = new File(storageDir, directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName);
    }

    public static File createPrivateJpgFile()
    {
        return createPrivateFile(Environment.DIRECTORY_PICTURES, "jpg");
    }

    /**
     * The name carries only a timestamp to the second, so two calls within the same second return
     * the same path. The Pictures directory and its Screenshots subfolder are created if they are
     * missing.
     */
    public static File createScreenshotsFile()
    {
        String str = Environment.DIRECTORY_PICTURES;
        String fileName = "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        File picturesDir = Environment.getExternalStoragePublicDirectory(str);
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        File file = new File(picturesDir, "Screenshots");
        if (!file.exists()) {
            file.mkdir();
        }
        return new File(file, fileName);
    }

    /**
     * Names the file the same way as createPrivateFile, but puts it directly in the public
     * directory for directoryType, with no subdirectory.
     */
    public static File createTempFile(String directoryType, String extension)
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        String fileName = extension.toUpperCase(Locale.getDefault()) + "_" + timeStamp + "_" + randomString(10) + "." + extension;
        File directory = Environment.getExternalStoragePublicDirectory(directoryType);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, fileName);
    }

    /**
     * Null gives "". A string longer than maxLength is cut to its first maxLength characters; a
     * shorter one is returned as is.
     */
    public static String cutString(String str, int maxLength)
    {
        if (str == null) {
            return "";
        }
        return str.length() > maxLength ? str.substring(0, maxLength) : str;
    }

    /**
     * Because this body is empty, catch blocks that only call debug, such as those in addApiToken
     * and convertToDegree, leave no trace.
     */
    public static void debug(String tag, String msg) {}

    public static void debug(String tag, String msg, Throwable tr) {}

    public static void debug(String tag, Throwable tr) {}

    /**
     * Converts through TypedValue.applyDimension with the current display metrics, so the result
     * scales with the device's density.
     */
    public static float dipToPixels(Context context, float dipValue)
    {
        return TypedValue.applyDimension(1, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Every error overload writes to Log.e at error level.
     */
    public static void error(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr)
    {
        Log.e(tag, msg, tr);
    }

    /**
     * The report flag is ignored; this overload behaves exactly like the three-argument one.
     */
    public static void error(String tag, String msg, Throwable tr, boolean report)
    {
        Log.e(tag, msg, tr);
    }

    /**
     * Logs only the throwable's localized message, without a stack trace.
     */
    public static void error(String tag, Throwable tr)
    {
        Log.e(tag, tr.getLocalizedMessage());
    }

    /**
     * Null becomes the empty string; any other value, including "", is returned unchanged.
     */
    public static String fixNull(String str)
    {
        return fixNull(str, "");
    }

    public static String fixNull(String str, String defaultValue)
    {
        if (str == null) {
            return defaultValue;
        }
        return str;
    }

    /**
     * Only the exact strings "고조" and "저조" map to a symbol; anything else, including null, gives
     * "".
     */
    public static String fixTideSymbol(String tide)
    {
        if ("고조".equals(tide)) {
            return "▲";
        }
        if ("저조".equals(tide)) {
            return "▼";
        }
        return "";
    }

    /**
     * The same two inputs as in fixTideSymbol pick the two colors; every other value, including
     * null, falls back to R.color.black.
     */
    public static int fixTideSymbolColor(Context context, String tide)
    {
        return ContextCompat.getColor(context, "고조".equals(tide) ? R.color.max_red : "저조".equals(tide) ? R.color.min_blue : R.color.black);
    }

    /**
     * Maps the same two inputs as fixTideSymbol to other labels; anything else, including null,
     * gives "".
     */
    public static String fixTideText(String tide)
    {
        if ("고조".equals(tide)) {
            return "만조";
        }
        if ("저조".equals(tide)) {
            return "간조";
        }
        return "";
    }

    public static synchronized String formatDate(Date date, String pattern)
    {
        // SimpleDateFormat is not thread-safe, and this one instance is shared and re-patterned on
        // every call, hence synchronized: the service's threads use it too. A null or
        // unformattable date yields "".
        dateFormat.applyLocalizedPattern(pattern);
        try
        {
            return dateFormat.format(date);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * applyLocalizedPattern runs outside formatDate's try, so an invalid pattern throws instead of
     * returning "".
     */
    public static String formatToday(String pattern)
    {
        return formatDate(new Date(), pattern);
    }

    // random nonce followed by the hash of nonce + signing certificate digest
    public static String getApplicationSignatureToken(Context context)
    {
        try
        {
            // Reads the package's signing certificates but uses only the first, because its SHA
            // digest as hex is never empty and the loop breaks on it.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String signatureHash = "";
            for (Signature signature : packageInfo.signatures)
            {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                signatureHash = toHex(messageDigest.digest());
                if (signatureHash.length() > 0) {
                    break;
                }
            }
            // The nonce is 20 lowercase alphanumeric characters and sha1Hash yields 64 hex digits,
            // so the token is 84 characters long, with the nonce as its first 20.
            String nonce = RandomStringUtils.randomAlphanumeric(20).toLowerCase();
            return nonce + sha1Hash(nonce + signatureHash);
        }
        catch (Exception e)
        {
            // Any failure is logged and returns null, and the addApiToken overloads pass that
            // result straight on as the Api-Token value.
            error("AppUtility", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Turns a fraction of a day into "HH:mm:ss" by truncation, padding each part by adding 100 and
     * dropping the first digit. For 0.1: 2.4 hours gives "02", 0.4 times 60 is 24 minutes and
     * gives "24", and no seconds remain, so the result is "02:24:00".
     */
    public static String getAstroTimeToString(double dayFraction)
    {
        dayFraction *= 24.0D;
        int i = (int)dayFraction;
        String result = Integer.toString(i + 100).substring(1) + ":";
        double d = i;
        dayFraction = (dayFraction - d) * 60.0D;
        i = (int)dayFraction;
        result = result + Integer.toString(i + 100).substring(1);
        d = i;
        result = result + ":";
        i = (int)((dayFraction - d) * 60.0D);
        return result + Integer.toString(i + 100).substring(1);
    }

    /**
     * The scale never exceeds 1. A view wider than maxWidth is shrunk to about maxWidth, and a
     * narrower one keeps its size: a width of 3000 with a maxWidth of 2048 gives a scale of about
     * 0.683 and a bitmap about 2048 pixels wide. The height shrinks by the same factor.
     */
    public static Bitmap getBitmapFromView(int maxWidth, View view, int height, int width)
    {
        try
        {
            float scale = (float)Math.min(maxWidth, width) / width;
            Bitmap bitmap = Bitmap.createBitmap((int)(width * scale), (int)(height * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = view.getBackground();
            // The background is drawn before the canvas is scaled, so it covers its own bounds at
            // full size and does not shrink with the content; a view without a background gets a
            // solid fill first.
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                canvas.drawColor(-1);
            }
            // The save, scale and restore steps confine the scale to the view's own drawing.
            canvas.save();
            canvas.scale(scale, scale);
            view.draw(canvas);
            canvas.restore();
            return bitmap;
        }
        catch (Exception e)
        {
            // Rethrows the same exception unchanged; errors such as OutOfMemoryError are not
            // Exceptions and pass through without reaching this catch.
            throw e;
        }
    }

    /**
     * Draws the same way as the maxWidth overload but uses the caller's scale, which may exceed 1
     * and enlarge the bitmap.
     */
    public static Bitmap getBitmapFromView(View view, int height, int width, float scale)
    {
        Bitmap bitmap = Bitmap.createBitmap((int)(width * scale), (int)(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(-1);
        }
        canvas.save();
        canvas.scale(scale, scale);
        view.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Crops the top-left region of the view's drawing cache, width times scale by height times
     * scale, without resizing it. That region must fit inside the cache, or Bitmap.createBitmap
     * throws. The cache is switched off again after the copy.
     */
    public static Bitmap getBitmapFromViewAlter(View view, int height, int width, float scale)
    {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, (int)(width * scale), (int)(height * scale));
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Reads the whole file into memory; any IOException, including one for a missing file, is
     * logged and gives null.
     */
    public static byte[] getBytesFromFile(String path)
    {
        try
        {
            return FileUtils.readFileToByteArray(new File(path));
        }
        catch (IOException e)
        {
            error("ERROR", e.getMessage());
            return null;
        }
    }

    // initial consonant of a Hangul syllable; tense consonants map to their plain form
    public static String getChosung(String str)
    {
        // Unicode lays out Hangul syllables from '가' in runs of 588 per initial consonant (21
        // vowels times 28 finals), so the quotient is the initial's index: '나' is 1176 past '가',
        // and 1176 / 588 = 2 gives "ㄴ". Indexes past 18 return null. Only the first character is
        // read, so an empty string throws.
        switch ((str.charAt(0) - '가') / 588)
        {
        case 0:
        case 1:
            return "ㄱ";
        case 2:
            return "ㄴ";
        case 3:
        case 4:
            return "ㄷ";
        case 5:
            return "ㄹ";
        case 6:
            return "ㅁ";
        case 7:
        case 8:
            return "ㅂ";
        case 9:
        case 10:
            return "ㅅ";
        case 11:
            return "ㅇ";
        case 12:
        case 13:
            return "ㅈ";
        case 14:
            return "ㅊ";
        case 15:
            return "ㅋ";
        case 16:
            return "ㅌ";
        case 17:
            return "ㅍ";
        case 18:
            return "ㅎ";
        default:
            return null;
        }
    }

    /**
     * Keeps one plain initial per Hangul syllable and drops characters for which getChosung
     * returns null, such as Latin letters and digits: "바다1" gives "ㅂㄷ". Null input gives "".
     */
    public static String getChosungs(String str)
    {
        if (str == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < str.length())
        {
            String chosung = getChosung(str.substring(i, i + 1));
            int j = i + 1;
            i = j;
            if (chosung != null)
            {
                buffer.append(chosung);
                i = j;
            }
        }
        return buffer.toString();
    }

    /**
     * Uses the default zone's current offset, daylight saving included. +9 hours is 32400000 ms
     * and gives "GMT+09:00"; for −3:30 the hours come out as 3, the minutes as −210 % 60 = −30,
     * and Math.abs turns that into "GMT-03:30".
     */
    public static String getCurrentTimezoneOffset()
    {
        TimeZone tz = TimeZone.getDefault();
        int temp = tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis());
        String span = String.format("%02d:%02d", new Object[] { Integer.valueOf(Math.abs(temp / 3600000)), Integer.valueOf(Math.abs(temp / 60000 % 60)) });
        return "GMT" + (temp >= 0 ? "+" : "-") + span;
    }

    /**
     * Integer division truncates toward zero and drops the minutes, so +5:30 gives 5 and −3:30
     * gives −3.
     */
    public static int getCurrentTimezoneOffsetHours()
    {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(GregorianCalendar.getInstance(tz).getTimeInMillis()) / 3600000;
    }

    /**
     * Builds "Dalvik/<vm version> (Linux; U; Android <release>; <model> Build/<id>)". The model is
     * included only on release builds whose codename is "REL", and an empty release string becomes
     * "1.0".
     */
    public static String getDefaultUserAgent()
    {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append("Dalvik/");
        buffer.append(System.getProperty("java.vm.version"));
        buffer.append(" (Linux; U; Android ");
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }
        if ("REL".equals(Build.VERSION.CODENAME))
        {
            String model = Build.MODEL;
            if (model.length() > 0)
            {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        String id = Build.ID;
        if (id.length() > 0)
        {
            buffer.append(" Build/");
            buffer.append(id);
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Not synchronized, so two first calls on different threads may each parse the resource; a
     * failed load leaves the cache null, and the next call tries again.
     */
    public static JSONObject getDefaults(Context context)
            throws IOException, JSONException
    {
        if (defaultsCache == null) {
            defaultsCache = loadJSONObjectFromResource(context, R.raw.defaults);
        }
        return defaultsCache;
    }

    /**
     * Returns the stored id when there is one, so the value stays the same across calls; only when
     * none is stored is a new one derived and saved.
     */
    public static String getDeviceUUID(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedId = sharedPreferences.getString("pref_device_id", null);
        UUID uuid;
        if (storedId != null)
        {
            uuid = UUID.fromString(storedId);
        }
        else
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            try
            {
                // "9774d56d682e549c" is a known duplicated ANDROID_ID value
                if (!"9774d56d682e549c".equals(androidId))
                {
                    // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always
                    // yields the same id.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                }
                else
                {
                    try
                    {
                        // Falls back to the telephony device id only when READ_PHONE_STATE is
                        // granted. Without it, with a null device id or on any exception, a random
                        // UUID is used, and storing it keeps it fixed from then on.
                        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
                        {
                            String deviceId = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
                            if (deviceId != null) {
                                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        }
                        else
                        {
                            uuid = UUID.randomUUID();
                        }
                    }
                    catch (Exception e)
                    {
                        error("ERROR", e.getMessage(), e);
                        uuid = UUID.randomUUID();
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // An unsupported encoding returns "" and stores nothing, so the next call tries
                // again.
                error("ERROR", e.getMessage(), e);
                return "";
            }
            // apply writes to disk asynchronously, but the new value can be read back from the
            // in-memory preferences at once.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pref_device_id", uuid.toString());
            editor.apply();
        }
        return uuid.toString();
    }

    /**
     * Divides by xdpi/160 rather than by density: 1920 pixels at an xdpi of 480 gives 1920 / 3 =
     * 640.
     */
    public static int getHeightDp(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(displayMetrics.heightPixels / (displayMetrics.xdpi / 160.0F));
    }

    /**
     * Handles only URIs that have an authority: the image is decoded to a Bitmap, re-inserted
     * through writeToTempImageAndGetPathUri, and the new entry's URI string is returned. Any other
     * URI, or a FileNotFoundException, gives null.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri)
    {
        if (uri.getAuthority() != null)
        {
            InputStream inputStream = null;
            try
            {
                inputStream = context.getContentResolver().openInputStream(uri);
                return writeToTempImageAndGetPathUri(context, BitmapFactory.decodeStream(inputStream)).toString();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                // The stream is closed in finally on both paths; a failure to close is only
                // printed.
                if (inputStream != null) {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first account name that matches the email pattern, or "" when none does or when
     * reading the accounts throws SecurityException.
     */
    public static String getPrimaryAccountEmail(Context context)
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        try
        {
            for (Account account : AccountManager.get(context).getAccounts())
            {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        }
        catch (SecurityException e)
        {
            error("AppUtility", e.getMessage(), e);
        }
        return "";
    }

    /**
     * loadInBackground runs the query synchronously on the calling thread. The cursor must have at
     * least one row with an "_data" column, or the column lookup or getString throws; the cursor
     * is closed in either case.
     */
    public static String getRealPathFromURI(Context context, Uri uri)
    {
        Cursor cursor = new CursorLoader(context, uri, new String[] { "_data" }, null, null, null).loadInBackground();
        String str;
        try
        {
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            str = cursor.getString(columnIndex);
        }
        finally
        {
            cursor.close();
        }
        return str;
    }

    /**
     * The anonymous subclass rotates the canvas by angle degrees around the bitmap's pixel center
     * before the normal draw and restores it afterwards, so the rotation does not carry over to
     * later drawing on the same canvas.
     */
    public static Drawable getRotateDrawable(Context context, final Bitmap bitmap, final float angle)
    {
        return new BitmapDrawable(context.getResources(), bitmap)
        {
            @Override
            public void draw(Canvas canvas)
            {
                canvas.save();
                canvas.rotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Builds an android.resource URI from the resource's package, type and entry names, joined by
     * slashes; an unknown resId makes the name lookups throw.
     */
    public static final Uri getUriFromDrawable(Context context, int resId)
    {
        return Uri.parse("android.resource://" + context.getResources().getResourcePackageName(resId) + '/' + context.getResources().getResourceTypeName(resId) + '/' + context.getResources().getResourceEntryName(resId));
    }

    /**
     * Bands run as follows: below 0 gives "", then 0–2, 3–5, 6–7 and 8–10 each get their own
     * label, and 11 or more gets the last one.
     */
    public static String getUvIndexText(int uvIndex)
    {
        if (uvIndex < 0) {
            return "";
        }
        if (uvIndex <= 2) {
            return "낮음";
        }
        if (uvIndex <= 5) {
            return "보통";
        }
        if (uvIndex <= 7) {
            return "높음";
        }
        if (uvIndex <= 10) {
            return "매우높음";
        }
        return "위험";
    }

    /**
     * Uses the app's external files directory named "calendar" and creates it if missing;
     * clearOldTemporaryCacheFiles sweeps this same directory.
     */
    public static File getWeatherTemporaryRoot(Context context)
    {
        File file = context.getExternalFilesDir("calendar");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * The activity argument is ignored; the waiting dialog is cancelled through WaitingDialog's
     * static method.
     */
    public static void hideProgressSpin(Activity activity)
    {
        WaitingDialog.cancelWaitingDialog();
    }

    public static boolean isEmail(String str)
    {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * String.matches needs the whole string to match, not just a part of it; null gives false
     * instead of throwing.
     */
    public static boolean isMatch(String regex, String str)
    {
        if (str == null) {
            return false;
        }
        return str.matches(regex);
    }

    /**
     * Allows 2 to 30 characters drawn from ASCII letters, digits, _ . * ^ | - ~, Hangul jamo and
     * Hangul syllables: "ab" passes, while "a" and "a b" fail.
     */
    public static boolean isMatchNickname(String nickname)
    {
        return isMatch("^[a-zA-Z0-9_\\.\\*\\^\\|\\-\\~ㄱ-ㅎㅏ-ㅣ가-힣]{2,30}+$", nickname);
    }

    /**
     * Checks only the length: null gives false, and any string of 6 or more characters gives true.
     */
    public static boolean isPassword(String password)
    {
        if (password == null) {
            return false;
        }
        return password.length() >= 6;
    }

    /**
     * Calls toString on each element, so a null element throws; an empty list gives "". For
     * example, [1, 2, 3] with ", " gives "1, 2, 3".
     */
    public static String join(List<?> list, String separator)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(list.get(i).toString());
        }
        return buffer.toString();
    }

    /**
     * Array version of join, with the same rules on null elements and empty input.
     */
    public static String join(Object[] items, String separator)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(items[i].toString());
        }
        return buffer.toString();
    }

    /**
     * Reads the raw resource line by line in the platform's default charset, adding "\n" after
     * every line, then parses the text; malformed JSON throws JSONException.
     */
    public static JSONArray loadJSONArrayFromResource(Context context, int resId)
            throws IOException, JSONException
    {
        InputStream inputStream = context.getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer buffer = new StringBuffer();
        for (;;)
        {
            String str = reader.readLine();
            if (str == null) {
                break;
            }
            buffer.append(str);
            buffer.append("\n");
        }
        inputStream.close();
        reader.close();
        return new JSONArray(buffer.toString());
    }

    /**
     * Reads the resource the same way as loadJSONArrayFromResource but parses it as an object;
     * getDefaults loads the defaults through it.
     */
    public static JSONObject loadJSONObjectFromResource(Context context, int resId)
            throws IOException, JSONException
    {
        InputStream inputStream = context.getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer buffer = new StringBuffer();
        for (;;)
        {
            String str = reader.readLine();
            if (str == null) {
                break;
            }
            buffer.append(str);
            buffer.append("\n");
        }
        inputStream.close();
        reader.close();
        return new JSONObject(buffer.toString());
    }

    public static void logHeap()
    {
        // The native heap figures are divided as doubles, so they keep their two decimals.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double(1048576.0D);
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0D;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0D;
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        Log.d("tag", "debug. =================================");
        Log.d("tag", "debug.heap native: allocated " + decimalFormat.format(allocated) + "MB of " + decimalFormat.format(available) + "MB (" + decimalFormat.format(free) + "MB free)");
        // The Runtime figures are divided as longs before conversion, so they always show whole
        // megabytes followed by ".00".
        Log.d("tag", "debug.memory: allocated: " + decimalFormat.format(new Double(Runtime.getRuntime().totalMemory() / 1048576L)) + "MB of " + decimalFormat.format(new Double(Runtime.getRuntime().maxMemory() / 1048576L)) + "MB (" + decimalFormat.format(new Double(Runtime.getRuntime().freeMemory() / 1048576L)) + "MB free)");
    }

    // "서해" uses the mool7 table, every other sea the mool8 table
    public static String mool(String sea, int day)
    {
        // Adds 100 and drops the first digit to get a two-digit key: day 8 gives "08", and both
        // tables map that to "조금". Days outside 1 to 30, such as 0 or 31, miss both tables and
        // give "-".
        String key = Integer.toString(day + 100).substring(1);
        String value = ("서해".equals(sea) ? mool7 : mool8).get(key);
        return value == null ? "-" : value;
    }

    /**
     * Multiplies by 18/5, that is 3.6, and shows no fraction digits: "10" gives "36" and "2.5"
     * gives "9". Null or non-numeric input gives "".
     */
    public static String msToKms(String speed)
    {
        try
        {
            return numberFormat(Float.parseFloat(speed) * 18.0F / 5.0F, 0);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static Date nextDate(Date date)
    {
        return addDate(date, 1);
    }

    /**
     * Uses the default locale, so grouping separators and the decimal mark follow the device
     * settings; rounding uses NumberFormat's default half-even mode.
     */
    public static String numberFormat(float value, int maxFractionDigits)
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(maxFractionDigits);
        return numberFormat.format(value);
    }

    /**
     * Pads with zeros up to minFractionDigits: 1.5 with 2 and 2 gives "1.50".
     */
    public static String numberFormat(float value, int minFractionDigits, int maxFractionDigits)
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(minFractionDigits);
        numberFormat.setMaximumFractionDigits(maxFractionDigits);
        return numberFormat.format(value);
    }

    public static synchronized Date parseDate(String date, String pattern)
    {
        // Uses the same shared formatter as formatDate, so it is synchronized in the same way.
        // Returns null when the text does not parse.
        dateFormat.applyLocalizedPattern(pattern);
        try
        {
            return dateFormat.parse(date);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Builds a new formatter on every call, so unlike the two-argument overload it needs no lock;
     * text that does not parse gives null.
     */
    public static Date parseDate(String date, String pattern, Locale locale)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        try
        {
            return simpleDateFormat.parse(date);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static float parseFloat(String str)
    {
        return parseFloat(str, 0.0F);
    }

    /**
     * Null, empty or non-numeric text gives defaultValue, because both the NullPointerException
     * and the NumberFormatException are caught.
     */
    public static float parseFloat(String str, float defaultValue)
    {
        try
        {
            return Float.parseFloat(str);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static int parseInt(String str)
    {
        return parseInt(str, 0);
    }

    /**
     * Integer.parseInt neither trims spaces nor accepts decimals, so " 5" and "3.5" both give
     * defaultValue.
     */
    public static int parseInt(String str, int defaultValue)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static Date prevDate(Date date)
    {
        return addDate(date, -1);
    }

    /**
     * Draws each character uniformly from the 62 digits and ASCII letters; a length of 0 gives "".
     */
    public static String randomString(int length)
    {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            String str = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            builder.append(str.charAt(secureRandom.nextInt(str.length())));
        }
        return builder.toString();
    }

    /**
     * Gives every line a trailing "\n", even the last one when the file lacks it, and turns "\r\n"
     * endings into "\n"; the reader is closed in finally.
     */
    public static String readFileAll(File file)
            throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        StringBuilder builder = new StringBuilder();
        try
        {
            for (;;)
            {
                String str = bufferedReader.readLine();
                if (str == null) {
                    break;
                }
                builder.append(str);
                builder.append("\n");
            }
        }
        finally
        {
            bufferedReader.close();
        }
        return builder.toString();
    }

    public static String readFileAll(String path)
            throws IOException
    {
        return readFileAll(new File(path));
    }

    /**
     * Returns "" on any read failure; on success the reader, and the stream with it, is closed.
     */
    public static String readStream(InputStream inputStream)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            for (;;)
            {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                debug("INFO", line + "\n");
                buffer.append(line);
                buffer.append("\n");
            }
            reader.close();
            return buffer.toString();
        }
        catch (Exception e)
        {
            error("ERROR", e.getMessage(), e);
            return "";
        }
    }

    /**
     * API levels below 16 have only the older method name, so this check picks the method that
     * exists.
     */
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        if (Build.VERSION.SDK_INT < 16)
        {
            observer.removeGlobalOnLayoutListener(listener);
            return;
        }
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * The copy is line by line with default-charset decoding, so it suits text only, and line
     * endings become \n. A failed read or write deletes the part-written file and throws, so that
     * callers don't take it for a complete download.
     */
    public static void save(InputStream inputStream, File file)
            throws IOException
    {
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(file));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            for (;;)
            {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                debug("INFO", line + "\n");
                writer.write(line + "\n");
            }
            // On success the writer is closed here and again in finally; closing a BufferedWriter
            // a second time has no effect.
            reader.close();
            writer.close();
        }
        catch (IOException e)
        {
            error("ERROR", e.getMessage(), e);
            file.delete();
            throw e;
        }
        finally
        {
            try
            {
                if (writer != null) {
                    writer.close();
                }
            }
            catch (IOException ignored) {}
            try
            {
                inputStream.close();
            }
            catch (IOException ignored) {}
        }
    }

    public static String saveBitmapAsScreenshot(Context context, Bitmap bitmap)
            throws IOException
    {
        try
        {
            File file = File.createTempFile("screenshot", ".jpg", context.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return MediaStore.Images.Media.insertImage(MainApplication.getContext().getContentResolver(), file.getAbsolutePath(), "ScreenShot 이미지", "ScreenShot 이미지");
        }
        catch (Exception e)
        {
            error("AppUtility", e.getMessage(), e);
            File file = createPicturesTempFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return Uri.parse("file://" + file.getAbsolutePath()).toString();
        }
    }

    /**
     * Draws the view into a bitmap that is shorter by the mobile_ad_height dimension, which cuts
     * off its bottom rows, then adds a band of screenshot_title_height below it for the caption.
     */
    public static Bitmap screenBitmap(View view)
    {
        Context context = view.getContext();
        int titleHeight = (int)context.getResources().getDimension(R.dimen.screenshot_title_height);
        int adHeight = (int)context.getResources().getDimension(R.dimen.mobile_ad_height);
        int width = view.getWidth();
        int height = view.getHeight();
        int contentHeight = height - adHeight;
        Bitmap content = Bitmap.createBitmap(width, contentHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(content));
        Bitmap result = Bitmap.createBitmap(width, height + titleHeight - adHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(-1);
        canvas.drawBitmap(content, 0.0F, 0.0F, null);
        Paint paint = new Paint();
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        paint.setColor(-16777216);
        // With a titleHeight of 100: text size is 60, margin is 20 and the baseline is
        // contentHeight + 20 + 50. The credit is sized 48 and placed at top + 10 + 40, on the same
        // baseline, right-aligned one margin from the edge.
        paint.setTextSize((int)(titleHeight * 0.6D));
        paint.getFontMetrics(fontMetrics);
        int margin = (int)(titleHeight * 0.2D);
        float left = margin;
        int top = contentHeight + margin;
        float baseline = titleHeight / 2 + top;
        String str = "\"";
        canvas.drawText(str, left, baseline, paint);
        // Each caption segment starts where the previous one's measured width ends, so the three
        // pieces read as one line, with the middle one in R.color.meterial_blue.
        float x = (int)(paint.measureText(str, 0, str.length()) + left);
        paint.setColor(ContextCompat.getColor(view.getContext(), R.color.meterial_blue));
        str = "깨끗한 바다!";
        canvas.drawText(str, x, baseline, paint);
        paint.setColor(-16777216);
        canvas.drawText(" 우리가 함께 만들어가요~!\"", (int)(x + paint.measureText(str, 0, str.length())), baseline, paint);
        int creditHeight = (int)(titleHeight * 0.8D);
        paint.setTextSize((int)(creditHeight * 0.6D));
        str = "(제공 - 물때와날씨)";
        canvas.drawText(str, width - paint.measureText(str, 0, str.length()) - left, top + (titleHeight - creditHeight) / 2 + creditHeight / 2, paint);
        return result;
    }

    /**
     * Keeps the view's full size and draws the caption on a band starting at the action_bar_height
     * dimension, rather than adding space below as screenBitmap does.
     */
    public static Bitmap screenBitmapAll(View view)
    {
        Context context = view.getContext();
        int actionBarHeight = (int)context.getResources().getDimension(R.dimen.action_bar_height);
        int adHeight = (int)context.getResources().getDimension(R.dimen.mobile_ad_height);
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap content = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(content));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(-1);
        canvas.drawBitmap(content, 0.0F, 0.0F, null);
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(view.getContext(), R.color.default_background));
        paint.setStyle(Paint.Style.FILL);
        float right = width;
        // covers the ad area below the action bar with the caption background
        canvas.drawRect(0.0F, actionBarHeight, right, actionBarHeight + adHeight + 1, paint);
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        paint.setColor(-16777216);
        // Text here is sized at 0.35 times the action bar height and the credit at 0.35 times 0.8
        // of the ad height, both smaller than in screenBitmap.
        paint.setTextSize((int)(actionBarHeight * 0.35D));
        paint.getFontMetrics(fontMetrics);
        int margin = (int)(actionBarHeight * 0.2D);
        float left = margin;
        int top = actionBarHeight + margin;
        float baseline = adHeight / 2 + top;
        String str = "\"";
        canvas.drawText(str, left, baseline, paint);
        float x = (int)(paint.measureText(str, 0, str.length()) + left);
        paint.setColor(ContextCompat.getColor(view.getContext(), R.color.meterial_blue));
        str = "깨끗한 바다!";
        canvas.drawText(str, x, baseline, paint);
        paint.setColor(-16777216);
        canvas.drawText(" 우리 함께 만들어가요~!\"", (int)(x + paint.measureText(str, 0, str.length())), baseline, paint);
        int creditHeight = (int)(adHeight * 0.8D);
        paint.setTextSize((int)(creditHeight * 0.35D));
        str = "(제공 - 물때와날씨)";
        canvas.drawText(str, right - paint.measureText(str, 0, str.length()) - left, top + (adHeight - creditHeight) / 2 + creditHeight / 2, paint);
        return result;
    }

    /**
     * Produces the same layout as screenBitmap, but takes the content from the view's drawing
     * cache.
     */
    public static Bitmap screenBitmapByCache(View view)
    {
        Context context = view.getContext();
        int titleHeight = (int)context.getResources().getDimension(R.dimen.screenshot_title_height);
        int adHeight = (int)context.getResources().getDimension(R.dimen.mobile_ad_height);
        int width = view.getWidth();
        int height = view.getHeight();
        int contentHeight = height - adHeight;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The copy with mutable set to true is needed because a Canvas can only draw into a
        // mutable bitmap; the view is then drawn again over the cached pixels.
        Bitmap content = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, width, contentHeight).copy(Bitmap.Config.ARGB_8888, true);
        view.draw(new Canvas(content));
        Bitmap result = Bitmap.createBitmap(width, height + titleHeight - adHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(-1);
        canvas.drawBitmap(content, 0.0F, 0.0F, null);
        Paint paint = new Paint();
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        paint.setColor(-16777216);
        paint.setTextSize((int)(titleHeight * 0.6D));
        paint.getFontMetrics(fontMetrics);
        int margin = (int)(titleHeight * 0.2D);
        float left = margin;
        int top = contentHeight + margin;
        float baseline = titleHeight / 2 + top;
        String str = "\"";
        canvas.drawText(str, left, baseline, paint);
        float x = (int)(paint.measureText(str, 0, str.length()) + left);
        paint.setColor(ContextCompat.getColor(view.getContext(), R.color.meterial_blue));
        str = "깨끗한 바다!";
        canvas.drawText(str, x, baseline, paint);
        paint.setColor(-16777216);
        canvas.drawText(" 우리가 함께 만들어가요~!\"", (int)(x + paint.measureText(str, 0, str.length())), baseline, paint);
        int creditHeight = (int)(titleHeight * 0.8D);
        paint.setTextSize((int)(creditHeight * 0.6D));
        str = "(제공 - 물때와날씨)";
        canvas.drawText(str, width - paint.measureText(str, 0, str.length()) - left, top + (titleHeight - creditHeight) / 2 + creditHeight / 2, paint);
        return result;
    }

    /**
     * Below API 16 only setBackgroundDrawable exists; later levels use setBackground.
     */
    public static void setBackgroundCompat(View view, Drawable drawable)
    {
        if (Build.VERSION.SDK_INT < 16)
        {
            view.setBackgroundDrawable(drawable);
            return;
        }
        view.setBackground(drawable);
    }

    // despite the name, this digests with SHA-256
    public static String sha1Hash(String str)
    {
        // Hashes str as encoded in the platform's default charset; the result is always 64 hex
        // digits.
        MessageDigest messageDigest = DigestUtils.getSha256Digest();
        messageDigest.update(str.getBytes());
        return toHex(messageDigest.digest());
    }

    /**
     * Shows nothing when the activity is null or finishing; the title and message are set on the
     * fragment's fields before show, under the tag "message".
     */
    public static void showMessage(AppCompatActivity activity, String title, String message)
    {
        if ((activity != null) && (!activity.isFinishing()))
        {
            Fragment fragment = Fragment.instantiate(activity, SimpleAlertDialogFragment.class.getName());
            SimpleAlertDialogFragment dialogFragment = (SimpleAlertDialogFragment)fragment;
            dialogFragment.title = title;
            dialogFragment.message = message;
            if ((fragment instanceof DialogFragment)) {
                dialogFragment.show(activity.getSupportFragmentManager(), "message");
            }
        }
    }

    /**
     * Both buttons use the given string resource ids; the method returns without showing anything
     * when the activity is null or finishing.
     */
    public static void showMessageYesNo(AppCompatActivity activity, String title, String message, int positiveTextId, DialogInterface.OnClickListener positiveListener, int negativeTextId, DialogInterface.OnClickListener negativeListener)
    {
        if ((activity == null) || (activity.isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTextId, positiveListener);
        builder.setNegativeButton(negativeTextId, negativeListener);
        builder.create().show();
    }

    public static void showMessageYesNo(AppCompatActivity activity, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        if ((activity == null) || (activity.isFinishing()))
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // With no negative listener a single OK button appears; otherwise both yes and no buttons
        // are shown.
        if (negativeListener == null)
        {
            builder.setPositiveButton(android.R.string.ok, positiveListener);
        }
        else
        {
            builder.setPositiveButton(android.R.string.yes, positiveListener);
            builder.setNegativeButton(android.R.string.no, negativeListener);
        }
        builder.create().show();
    }

    /**
     * messageId is ignored; the waiting dialog is shown through WaitingDialog, and
     * hideProgressSpin cancels it.
     */
    public static void showProgressSpin(AppCompatActivity activity, int messageId) {
        WaitingDialog.showWaitingDialog(activity, false);
    }

    /**
     * Creates a new fragment on every call and adds it to progressDialogQueue before showing it.
     */
    public static void showProgressSpin(AppCompatActivity activity, String message)
    {
        Fragment fragment = Fragment.instantiate(activity, ProgressDialogIndeterminateFragment.class.getName());
        DialogFragment dialogFragment = (ProgressDialogIndeterminateFragment)fragment;
        progressDialogQueue.offer(dialogFragment);
        // The message is applied only when the fragment already has a dialog at this point.
        if ((message != null) && (!message.equals("")) && (dialogFragment.getDialog() != null)) {
            ((ProgressDialog)dialogFragment.getDialog()).setMessage(message);
        }
        if ((fragment instanceof DialogFragment))
        {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "loading");
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    public static void showWindytyWaitMessage(Context context)
    {
        // The flag is cleared before the toast, so only the first call made while the flag is set
        // shows the message.
        if (PrefUtility.shouldShowWindytyWaitingMessage())
        {
            PrefUtility.setShowWindytyWaitingMessage(false);
            Toast.makeText(context, R.string.windyty_wait_message, 1).show();
        }
    }

    // retries with smaller widths when the bitmap does not fit in memory
    public static String takeScreenShot(String title, LinearLayout headerLayout, HorizontalScrollView scrollView, int height, int width)
    {
        // maxWidth steps through 5120, 4096, 3072, 2048 and 1024. With a width of 3000 the first
        // three tries all use scale 1, and only at 2048 does the image shrink, to about 0.683. If
        // all five tries fail, null is returned.
        int maxWidth = 0;
        for (int step = 5; step > 0; step--)
        {
            try
            {
                maxWidth = step * maxScreenshotWidth;
                float scale = (float)Math.min(maxWidth, width) / width;
                // Header and content get the same scale so they line up side by side in
                // combineImages; the content is the scroll view's first child, drawn at the full
                // height and width passed in.
                Bitmap bitmap = combineImages(getBitmapFromView(headerLayout, headerLayout.getHeight(), headerLayout.getWidth(), scale), getBitmapFromView(maxWidth, scrollView.getChildAt(0), height, width), title);
                try
                {
                    File file = File.createTempFile("screenshot", ".jpg", scrollView.getContext().getCacheDir());
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return MediaStore.Images.Media.insertImage(scrollView.getContext().getContentResolver(), file.getAbsolutePath(), "Screenshot", "screenshot");
                }
                catch (Exception e)
                {
                    error("AppUtility", e.getMessage(), e);
                    File file = createPicturesTempFile();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return Uri.parse("file://" + file.getAbsolutePath()).toString();
                }
            }
            catch (OutOfMemoryError e)
            {
                warn("AppUtility", "takeScreenShot maxWidth : " + maxWidth + " was crashed. " + e.getMessage(), e);
            }
            catch (Exception e)
            {
                // Besides OutOfMemoryError, any other Exception also triggers a retry at the next
                // smaller width; warn has no body, so nothing is logged.
                warn("AppUtility", "takeScreenShot maxWidth : " + maxWidth + " was crashed. " + e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Pads the text by 5 pixels on each side: the width is the measured text plus 10, the height
     * is ascent plus descent plus 10, and the baseline sits 5 pixels below the top plus the ascent
     * depth. The background is filled before the text is drawn.
     */
    public static Bitmap textAsBitmapForGoogleMapMarker(String text, float textSize, int textColor)
    {
        Paint paint = new Paint(1);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent();
        int width = (int)(paint.measureText(text) + 10.0F);
        int height = (int)(baseline + paint.descent() + 10.0F);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-1);
        canvas.drawRect(0.0F, 0.0F, width, height, paint);
        paint.setColor(textColor);
        canvas.drawText(text, 5.0F, 5.0F + baseline, paint);
        return bitmap;
    }

    /**
     * Defaults the same way as parseFloat; Double.parseDouble also accepts surrounding whitespace.
     */
    public static double toDouble(String str, double defaultValue)
    {
        try
        {
            return Double.parseDouble(str);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static float toFloat(String str, float defaultValue)
    {
        try
        {
            return Float.parseFloat(str);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Behaves the same as parseInt(str, defaultValue).
     */
    public static int toInt(String str, int defaultValue)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Formats through formatDate, so it uses the shared formatter and its lock.
     */
    public static String todayString()
    {
        return formatToday("yyyy-MM-dd");
    }

    /**
     * Keeps the current time of day, exactly one calendar day ahead of now.
     */
    public static Date tomorrow()
    {
        return addDate(new Date(), 1);
    }

    public static void warn(String tag, String msg) {}

    public static void warn(String tag, String msg, Throwable tr) {}

    public static void warn(String tag, Throwable tr) {}

    /**
     * Inserts the bitmap into MediaStore with the title "Title" and returns the URI string that
     * the insert reports, parsed into a Uri.
     */
    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Uri.parse(MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null));
    }

    public static Date yesterday()
    {
        return addDate(new Date(), -1);
    }
}
