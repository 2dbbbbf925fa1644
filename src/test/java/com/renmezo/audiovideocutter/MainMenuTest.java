/*
 * Checks the main menu's buttons. Each of the five tiles must start BaseActivity with its own
 * action string, and that activity must show the matching fragment in main_layout. The two merge
 * tiles share MergeFragment2 and are told apart by a select_type argument. The second test covers
 * three things: the more-apps dialog, the tile that opens the store page until an app with that
 * package has a launcher activity, and the exit dialog on back. menu() builds a fresh MainActivity
 * for each test.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.editor.MediaListFragment;
import com.renmezo.audiovideocutter.editor.StudioFragment;
import com.renmezo.audiovideocutter.editor.VideoListFragment;
import com.renmezo.audiovideocutter.merge.MergeFragment2;
import com.satella.videoaudiocutandmerge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Package of the other app that the hidepicturesvideo tile links to.
     */
    private static final String HIDE = "com.satellaapps.hidepicturesvideo";

    private static MainActivity menu() {
        TestDevice.setUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started while the menu was being set up are dropped, so getNextStartedActivity
        // returns only what the next click starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Each tile opens BaseActivity with its action, showing its fragment. */
    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = menu();
        // The three arrays line up by index: the tile, the action it must send and the fragment
        // BaseActivity shows for it.
        int[] tiles = {R.id.video_cutter, R.id.audio_cutter, R.id.studio, R.id.merge_audio, R.id.merge_video};
        String[] actions = {"video_cutter", "audio_cutter", "studio", "merge_audio", "merge_video"};
        Class<?>[] screens = {VideoListFragment.class, MediaListFragment.class, StudioFragment.class,
                MergeFragment2.class, MergeFragment2.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent start = shadowOf(main).getNextStartedActivity();
            assertEquals(BaseActivity.class.getName(), start.getComponent().getClassName());
            assertEquals(actions[i], start.getAction());
            Fragment shown = TestDevice.start(BaseActivity.class, start).getSupportFragmentManager()
                    .findFragmentById(R.id.main_layout);
            assertEquals(screens[i], shown.getClass());
            // Only the merge tiles, at indexes 3 and 4, carry select_type, with 1 for audio and 2
            // for video.
            if (i > 2) assertEquals(i - 2, shown.requireArguments().getInt("select_type"));
        }
    }

    /** More apps dialog, hide pictures (its app, else its store page), exit. */
    @Test
    public void moreAppsHidePicturesAndExit() {
        MainActivity main = menu();
        main.findViewById(R.id.try_more_app).performClick();
        // The dialog fragment is shown through a fragment transaction, so the wait lets that
        // transaction run before the fragment is looked up by its tag.
        TestDevice.await(() -> true);
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("more_apps");
        assertTrue(more.getDialog().isShowing());

        main.findViewById(R.id.hidepicturesvideo).performClick();
        // No app with that package is installed yet, so the click falls back to the store page.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + HIDE, store.getDataString());
        ComponentName app = new ComponentName(HIDE, HIDE + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity with a MAIN/LAUNCHER filter under that package lets the same
        // click open that activity instead of the store.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        main.findViewById(R.id.hidepicturesvideo).performClick();
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back only asks for confirmation; the activity keeps running until the positive button is
        // pressed.
        assertTrue(exit.isShowing() && !main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.await(() -> true);
        assertTrue(main.isFinishing());
    }
}
