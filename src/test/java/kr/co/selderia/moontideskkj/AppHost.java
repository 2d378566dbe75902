package kr.co.selderia.moontideskkj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Does the host's part under Robolectric: runs the IntentServices that the app starts, lets
 * background work (network answers from the stand-in server) reach the main thread, and follows
 * activity starts.
 */
public class AppHost {

    /**
     * Does the device's part as a phone would: a signed package, an ANDROID_ID, the ringtone and
     * MediaPlayer's state rules, a camera app with external storage for its pictures, an
     * accelerometer and a magnetic sensor, and a back camera with a flash.
     */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("3082025d30820146a003020102")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c2f8a1e9d3b7a64");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = new File(System.getProperty("java.io.tmpdir"), "device-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, capture);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    /** One reading of the device's sensors: lying flat, its top turned 30 degrees east of magnetic north. */
    public static void readSensors() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetometer == null) return;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-15f, 26f, -40f}).build());
    }

    /** Idles the main looper and runs started services until nothing is pending for quietMillis. */
    public static void settle(long maxMillis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean busy = runStartedServices(app);
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (!main.isIdle() || main.getNextScheduledTaskTime().minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())).toMillis() < 1500) busy = true;
            main.idleFor(Duration.ofMillis(100));
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                sleep(50);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static boolean runStartedServices(Application app) {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) continue;
            try {
                Class<?> cls = Class.forName(component.getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends android.app.Service>) cls, intent).create().startCommand(0, 1);
                }
                ran = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return ran;
    }

    /** Starts the activity that the given one asked for, as Android would; null if none. */
    @SuppressWarnings("unchecked")
    public static Activity followNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the drawer menu entry whose TideMenuItem key is the given one, as a user would: the
     * group is expanded first so its children have list positions.
     */
    public static boolean openMenu(Activity activity, String key) {
        android.widget.ExpandableListView list = activity.findViewById(android.R.id.list);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (key.equals(menuKey(group(adapter, g)))) {
                long packed = android.widget.ExpandableListView.getPackedPositionForGroup(g);
                list.performItemClick(null, list.getFlatListPosition(packed), adapter.getGroupId(g));
                return true;
            }
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (key.equals(menuKey(adapter.getChild(g, c)))) {
                    list.expandGroup(g);
                    long packed = android.widget.ExpandableListView.getPackedPositionForChild(g, c);
                    list.performItemClick(null, list.getFlatListPosition(packed), adapter.getChildId(g, c));
                    return true;
                }
            }
        }
        return false;
    }

    /** The group at a position; null for the promoted apps' header row, which has none. */
    private static Object group(android.widget.ExpandableListAdapter adapter, int position) {
        try {
            return adapter.getGroup(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /** A menu entry's TideMenuItem key, or a promoted app's package name. */
    private static String menuKey(Object item) {
        if (item == null) return null;
        for (String name : new String[]{"key", "packageName"}) {
            try {
                java.lang.reflect.Field field = item.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return String.valueOf(field.get(item));
            } catch (ReflectiveOperationException e) {
                // not this kind of entry
            }
        }
        return null;
    }

    /**
     * Native graphics looks up its JNI classes (the java.nio buffers) on first use, from whichever
     * thread comes first; from the image loaders' threads that lookup can fail and abort the JVM.
     * Using a buffer once on the main thread, before any screen starts, does it there.
     */
    public static void prepareNativeGraphics() {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
