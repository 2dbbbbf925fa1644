/*
 * Drives the audio cutter from end to end under Robolectric. A 5 s tone placed on the device is
 * picked from the list, which starts the editor for a result. The editor's two seek bars and save
 * action then produce a cut mp3. The editor's result is handed back to the list screen by hand,
 * which moves it on to Studio with the new file on the audio tab. firstRow waits until a list is
 * visible before it reads the first row's title.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.editor.StudioFragment;
import com.renmezo.audiovideocutter.ringdroid.RingdroidEditActivity;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.satella.videoaudiocutandmerge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /** List -> editor -> zero-length part refused -> 1..3 s saved as an mp3 -> Studio's audio tab lists it. */
    @Test
    public void cutsAPartToAnMp3AndStudioShowsIt() {
        Application app = TestDevice.setUp(true);
        TestDevice.media("tone.mp3", 5, 440);
        BaseActivity base = TestDevice.open(BaseActivity.AUDIO_CUTTER);
        firstRow(base.findViewById(R.id.recycler_view), "tone").performClick();
        ShadowActivity.IntentForResult next = shadowOf(base).getNextStartedActivityForResult();
        // Only the low 16 bits are compared because a request started from a fragment through the
        // support library carries the fragment's index above them; the request code itself is 1.
        assertEquals(1, next.requestCode & 0xffff);
        RingdroidEditActivity editor = TestDevice.start(RingdroidEditActivity.class, next.intent);
        SeekBar start = editor.findViewById(R.id.seek_start);
        SeekBar end = editor.findViewById(R.id.seek_end);
        Toolbar toolbar = editor.findViewById(R.id.toolbar);

        // the start cannot pass the end, and a part of zero length is refused
        end.setProgress(3000);
        // With the end at 3000 ms, asking the start for 4000 ms leaves it at 3000, so the start
        // text reads 00:03 and the part is 0 ms long.
        start.setProgress(4000);
        assertEquals(3000, start.getProgress());
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.text_start)).getText().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals(app.getString(R.string.msg_audio_duration_is_zero), ShadowToast.getTextOfLatestToast());
        // The refusal comes before any name dialog, so no dialog may exist yet.
        assertNull(ShadowDialog.getLatestDialog());

        // Start 1000 ms and end 3000 ms give a 2000 ms part, which the check below accepts within
        // 500 ms either way.
        start.setProgress(1000);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        TestDevice.enterName("part");
        // The editor finishes only after the cut is saved, so the file and store checks can
        // follow.
        TestDevice.await(editor::isFinishing);

        File out = new File(ExternalAppLauncher.getAudioOutputDirectory(), "part.mp3");
        assertTrue(out.exists());
        assertTrue(Math.abs(TestDevice.millis(out) - 2000) <= 500);
        // The new part must be the first entry in the store's saved list.
        assertEquals(out.getPath(), AudioStore.getSavedAudios(app).get(0).getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Robolectric does not pass one activity's result back to another by itself, so RESULT_OK
        // is handed to the list screen here, and that result moves it on to Studio.
        shadowOf(base).receiveResult(next.intent, Activity.RESULT_OK, null);
        TestDevice.await(() -> true);
        Fragment studio = base.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        assertTrue(studio instanceof StudioFragment);
        ViewPager pager = studio.getView().findViewById(R.id.view_pager);
        assertEquals(StudioFragment.TAB_AUDIO, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the audio page at position 0.
        Fragment page = studio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        firstRow(page.getView().findViewById(R.id.recycler_view), "part");
    }

    /** The first row once the list has loaded, with its title checked. */
    private static View firstRow(RecyclerView list, String title) {
        TestDevice.await(() -> list.getVisibility() == View.VISIBLE);
        // The list is laid out first because without layout no view holders are bound and
        // findViewHolderForAdapterPosition returns null.
        View row = TestDevice.laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        return row;
    }
}
