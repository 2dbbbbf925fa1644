/*
 * Drives the video cutter end to end with the host's ffmpeg: a real 6 s clip is made and scanned
 * into the media store, the activity opens in cutter mode, and tapping the first row opens
 * VideoCutterFragment. Handles are moved by synthetic drags on the timeline, and saving goes
 * through the toolbar menu and the name dialog. The tests then check toasts, the output's probed
 * length and the saved-video list.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.adapter.ItemViewHolder;
import com.renmezo.audiovideocutter.editor.StudioFragment;
import com.renmezo.audiovideocutter.editor.VideoCutterFragment;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.satella.videoaudiocutandmerge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    private BaseActivity activity;

    /** Cuts 1 s to 4 s of a 6 s clip: zero range and empty name refused first, then the mp4 lands in Studio. */
    @Test
    public void cutsTheDraggedRangeIntoStudio() {
        TestDevice.setUp(true);
        TestDevice.media("clip.mp4", 6, 0);
        activity = TestDevice.open(BaseActivity.VIDEO_CUTTER);
        ItemViewHolder row = row(fragment(), 0);
        assertEquals("clip", row.title.getText().toString());
        row.itemView.performClick();
        TestDevice.await(() -> fragment() instanceof VideoCutterFragment);
        layout();
        View timeline = fragment().requireView().findViewById(R.id.video_timeline);

        // The test takes the end handle to start at the bar's right edge: fraction 1 is 6 s, and
        // moving it to 4/6 puts it at 4 s.
        drag(timeline, 1, 4 / 6f);
        // Moving the start handle from 0 to 3.8/6 leaves only 0.2 s between the handles, which the
        // app must refuse as a zero duration.
        drag(timeline, 0, 3.8f / 6);
        save();
        // save() cleared the dialog shadow, so null proves the refusal came before any name
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.msg_video_duration_is_zero), ShadowToast.getTextOfLatestToast());

        drag(timeline, 3.8f / 6, 1 / 6f);
        save();
        TestDevice.enterName("");
        assertEquals(activity.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());

        save();
        TestDevice.enterName("cut");
        TestDevice.await(() -> fragment() instanceof StudioFragment);
        File out = new File(ExternalAppLauncher.getOutputDirectory(), "cut.mp4");
        // 4 s − 1 s = 3000 ms, within 500 ms; the clip has a key frame each second (-g 10 at 10
        // fps), so both cut points fall on key frames.
        assertEquals(3000, TestDevice.millis(out), 500);
        List<VideoItem> saved = MediaUtils.getSavedVideos(activity);
        assertEquals(1, saved.size());
        assertEquals(out.getPath(), saved.get(0).getPath());

        Fragment studio = fragment();
        assertEquals(StudioFragment.TAB_VIDEO, ((ViewPager) studio.requireView().findViewById(R.id.view_pager)).getCurrentItem());
        // Finds the video tab's page by the tag FragmentPagerAdapter gives its pages,
        // android:switcher:<pager id>:<position>.
        Fragment page = studio.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + StudioFragment.TAB_VIDEO);
        assertEquals("cut", row(page, 0).title.getText().toString());
    }

    /** The screen is rotated while the cut runs: the cut still ends in its file, with no crash. */
    @Test
    public void rotatingWhileTheCutRunsKeepsTheApp() {
        TestDevice.setUp(true);
        TestDevice.media("clip.mp4", 6, 0);
        ActivityController<BaseActivity> controller = TestDevice.launch(BaseActivity.VIDEO_CUTTER);
        activity = controller.get();
        row(fragment(), 0).itemView.performClick();
        TestDevice.await(() -> fragment() instanceof VideoCutterFragment);
        layout();
        save();
        TestDevice.enterName("cut");
        // Recreates the activity while the cut started by enterName still runs; no handle was
        // moved, so the range is the whole 6 s clip.
        controller.recreate();
        // Returns once ffmpeg has taken a new command, so the cut started before the rotation has
        // ended.
        TestDevice.awaitFFmpeg();
        assertEquals(6000, TestDevice.millis(new File(ExternalAppLauncher.getOutputDirectory(), "cut.mp4")), 500);
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /**
     * Gives views real sizes; drag() takes its x from the bar's width, which is 0 before layout.
     */
    private void layout() {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** The list's row at position once the list has loaded. */
    private ItemViewHolder row(Fragment list, int position) {
        RecyclerView view = list.requireView().findViewById(R.id.recycler_view);
        TestDevice.await(() -> view.getVisibility() == View.VISIBLE);
        layout();
        return (ItemViewHolder) view.findViewHolderForAdapterPosition(position);
    }

    /** A finger drags the handle at fraction from to fraction to of the bar. */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For a 480 px bar, from 1 and to 4/6 give x = 480 on down, then 320 on move and up.
        float[] xs = {from * bar.getWidth(), to * bar.getWidth(), to * bar.getWidth()};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i, actions[i], xs[i], y, 0);
            // Each event must be consumed; if the bar ignored the down, no handle was hit and the
            // rest of the gesture would not reach it.
            assertTrue(bar.dispatchTouchEvent(event));
            event.recycle();
        }
    }

    private void save() {
        // Clears earlier dialogs so getLatestDialog reports only one opened by this save.
        ShadowDialog.reset();
        Toolbar toolbar = fragment().requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        TestDevice.await(() -> true);
    }

}
