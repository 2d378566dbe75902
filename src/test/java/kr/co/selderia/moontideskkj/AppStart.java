package kr.co.selderia.moontideskkj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import stubs.server.ApiServer;

/**
 * The README's start command: launches SplashScreen under Robolectric with the stand-in server,
 * follows each activity the app starts, and saves a PNG and the shown texts of every screen under
 * target/screens, doing the device's part as a phone would. -Dapp.menu=KEY taps that drawer entry (a
 * TideMenuItem key, or a promoted app's package name) on the main screen; an entry that hands its
 * page to another app prints the intent that the app started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    private final File dir = new File("target/screens");
    private int count = 0;

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer().start().pointAppHere();
        try {
            dir.mkdirs();
            AppHost.prepareNativeGraphics();
            AppHost.device();
            Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
            save(activity);
            while (true) {
                AppHost.settle(3000);
                Activity next = follow(activity);
                if (next == null) break;
                activity = next;
            }
            String menu = System.getProperty("app.menu", "");
            if (!menu.isEmpty()) {
                if (!AppHost.openMenu(activity, menu)) throw new IllegalArgumentException("no menu entry " + menu);
                AppHost.settle(3000);
                follow(activity);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts and saves the screen that the activity started; an intent for another app (a browser,
     * the store, mail) is printed instead, and null returned.
     */
    private Activity follow(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        if (intent == null) return null;
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity.getPackageName())) {
            shadowOf(activity).getNextStartedActivity();
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started another app: " + intent.getAction() + " " + intent.getDataString()
                    + (intent.getComponent() == null ? "" : " " + intent.getComponent().flattenToShortString())
                    + (inner == null ? "" : " with " + inner.getAction() + " " + inner.getDataString() + " " + inner.getExtras()));
            return null;
        }
        Activity next = AppHost.followNext(activity);
        AppHost.readSensors();
        AppHost.settle(5000);
        save(next);
        return next;
    }

    private void save(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, out);
        }
        System.out.println("screen saved: " + new File(dir, name + ".png"));
    }

    private static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
