package com.renmezo.audiovideocutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmezo.host.DeviceMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity, the main looper
 * run until it has moved on, then the screen that shows printed as its texts and saved as target/start.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs as a JUnit test only to get Robolectric's runner. It makes no assertions, so it passes
     * whatever screen it ends on.
     */
    @Test
    public void start() throws Exception {
        // Installed before the application is read, so it is in place for everything the launch
        // below starts.
        DeviceMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // the user allows storage access when asked
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the manifest has no MAIN/LAUNCHER activity for this package, this returns null and
        // the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // setClassName returns the same Intent, so the action, category and package set above stay
        // on it.
        Intent intent = launcher.setClassName(app, info.activityInfo.name);
        Activity activity = launch(intent);
        // each screen that finishes hands on to the one it started (the splash once its ads have failed)
        for (int i = 0; i < 3000 && activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            } else {
                // Nothing has started yet, so work on other threads gets time to post back before
                // the next idle.
                Thread.sleep(10);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        print(root);
        // EXACTLY forces the 480 x 800 px size, whatever size the window reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // This needs an explicit component. An implicit intent has a null getComponent() and fails
        // here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
