/*
 * Covers the splash screen's two ways out. With storage allowed, it shows the current year, then
 * finishes on its own and starts MainActivity. With storage denied through Dexter's request
 * activity, it shows a dialog whose negative button finishes the splash.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.DexterActivity;
import com.satella.videoaudiocutandmerge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The year is taken from the calendar at run time, so the check holds in any year.
     */
    @Test
    public void splashShowsTheYearAndMovesOnToTheMenuOnceAdsFail() {
        TestDevice.setUp(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        String text = ((TextView) splash.findViewById(R.id.splash_msg_text)).getText().toString();
        assertTrue(text, text.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // The splash finishes on its own, so the test waits for that before reading which activity
        // it started.
        TestDevice.await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedStorageShowsThePermissionDialogAndClosingItFinishes() {
        // Unlike the first test, storage starts without permission, so the splash starts Dexter's
        // request activity, which is read from the application below.
        TestDevice.setUp(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Dexter asks the system through its own activity; the user denies.
        Intent ask = shadowOf(splash.getApplication()).getNextStartedActivity();
        DexterActivity dexter = TestDevice.start(DexterActivity.class, ask);
        dexter.onRequestPermissionsResult(42, TestDevice.STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The dialog appears only after the denial has been delivered, so the test waits for it
        // before reading it.
        TestDevice.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.await(() -> true);
        // Pressing the negative button must finish the splash.
        assertTrue(splash.isFinishing());
    }
}
