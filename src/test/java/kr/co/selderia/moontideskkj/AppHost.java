package kr.co.selderia.moontideskkj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Does the host's part under Robolectric: runs the IntentServices that the app starts, lets
 * background work (network answers from the stand-in server) reach the main thread, and follows
 * activity starts.
 */
public class AppHost {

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
            if (key.equals(menuKey(adapter.getGroup(g)))) {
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

    private static String menuKey(Object item) {
        if (item == null) return null;
        try {
            java.lang.reflect.Field field = item.getClass().getDeclaredField("key");
            field.setAccessible(true);
            return String.valueOf(field.get(item));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
