/*
 * Exercises the merge screens for audio and video. Media placed on the device is listed, and
 * tapping a row picks it. A save then moves on to a screen of the picked files, where a drag
 * reorders rows and a swipe removes one. A second save asks for a name. After it, the files are
 * joined into one output, the ffmpeg concat list is left on storage, the output is added to the
 * store and Studio opens on the matching tab. The helpers act on whichever fragment currently
 * fills main_layout, so the same calls reach the picker, the order list and Studio as the screen
 * moves on.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.editor.StudioFragment;
import com.renmezo.audiovideocutter.model.MediaItem;
import com.renmezo.audiovideocutter.util.AudioStore;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    /**
     * The activity under test, read by current() and so by every helper, so each test sets it
     * before calling any of them.
     */
    private BaseActivity activity;

    /** Merge audio: two picked mp3s, one named with a quote, plus and percent, swapped by a drag, join into one mp3 on Studio's audio tab. */
    @Test
    public void mergeAudio() throws Exception {
        // Tab 0 is Studio's audio tab, where the joined mp3 must end up, and its output goes to
        // the audio folder.
        merge("mp3", "merge_audio", 0);
    }

    /** Merge video: the same path for mp4s, the video folder, store and tab. */
    @Test
    public void mergeVideo() throws Exception {
        // Tab 1 is the video tab, and the joined mp4 goes to the general output folder instead of
        // the audio one.
        merge("mp4", "merge_video", 1);
    }

    /** Save with nothing picked toasts; a tap moves a row out; a swipe drops a file; one file gives the not-enough dialog. */
    @Test
    public void tooFewFilesAreRefusedAndSwipeRemoves() throws Exception {
        Application app = TestDevice.setUp(true);
        for (String name : new String[]{"a", "b", "c"}) TestDevice.media(name + ".mp3", 1, 440);
        activity = TestDevice.open("merge_audio");
        load(3);
        // Saving with nothing picked must be refused with a toast, not a dialog.
        save();
        assertEquals(app.getString(R.string.msg_not_enough_file_to_merge), ShadowToast.getTextOfLatestToast());

        // Picking a removes it from the picker, so b moves up to row 0.
        tapFirst();
        TextView title = rows().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("b", title.getText().toString());
        // Picking b makes two picked files, so the next save opens the order screen listing a and
        // b.
        tapFirst();
        save();
        RecyclerView list = rows();
        // The swipe is simulated by calling the touch helper's callback directly with the START
        // direction.
        callback(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals(1, list.getAdapter().getItemCount());
        save();
        // With one file left the refusal is a dialog, unlike the toast given for an empty pick.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_not_enough_file_to_merge),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private void merge(String ext, String tile, int tab) throws Exception {
        Application app = TestDevice.setUp(true);
        // The quote, percent and plus in this name check that the path reaches the concat list
        // intact, with only the quote escaped.
        File a = TestDevice.media("ann's 100% mix+1." + ext, 2, 440);
        File b = TestDevice.media("b." + ext, 3, 880);
        activity = TestDevice.open(tile);
        load(2);
        tapFirst();
        tapFirst();
        // Both files are picked, so this save opens the order screen with a in row 0 and b in row
        // 1.
        save();
        RecyclerView list = rows();
        // Row 0 is a; during a drag its row turns transparent, and clearView sets its light grey
        // back.
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(0);
        callback(list).onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) held.itemView.getBackground()).getColor());
        // Moving a onto row 1 swaps the two rows, so b is merged first.
        callback(list).onMove(list, held, list.findViewHolderForAdapterPosition(1));
        callback(list).clearView(list, held);
        assertEquals(Color.LTGRAY, ((ColorDrawable) held.itemView.getBackground()).getColor());
        // The second save on the order screen asks for the output name.
        save();

        TestDevice.enterName("joined");
        TestDevice.await(() -> current() instanceof StudioFragment);

        String dir = tab == 0 ? ExternalAppLauncher.getAudioOutputDirectory() : ExternalAppLauncher.getOutputDirectory();
        File out = new File(dir, "joined." + ext);
        // Inputs of 2 s and 3 s must give an output of about 5000 ms, within 500 ms.
        assertEquals(TestDevice.millis(a) + TestDevice.millis(b), TestDevice.millis(out), 500);
        File mergeList = new File(Environment.getExternalStorageDirectory(), "AVCutter/.mergelist.txt");
        // Each concat line is file '<path>'. A quote inside the path is written as '\'' (close,
        // escaped quote, reopen) so ffmpeg keeps it as part of the name, while % and + stay as
        // they are.
        assertEquals(Arrays.asList("file '" + b.getPath() + "'", "file '" + a.getPath().replace("'", "'\\''") + "'"),
                Files.readAllLines(mergeList.toPath()));
        List<? extends MediaItem> saved = tab == 0 ? AudioStore.getSavedAudios(app) : MediaUtils.getSavedVideos(app);
        // The input files lie outside the output folders, so the saved list must hold only the
        // joined file.
        assertEquals(1, saved.size());
        assertEquals(out.getPath(), saved.get(0).getPath());
        ViewPager pager = current().requireView().findViewById(R.id.view_pager);
        assertEquals(tab, pager.getCurrentItem());
    }

    /** The screen is rotated while the merge runs: the merge still ends in its file, with no crash. */
    @Test
    public void rotatingWhileTheMergeRunsKeepsTheApp() {
        TestDevice.setUp(true);
        for (String name : new String[]{"a", "b"}) TestDevice.media(name + ".mp4", 3, 0);
        // The controller is kept rather than just the activity so the activity can be recreated
        // while the merge runs.
        ActivityController<BaseActivity> controller = TestDevice.launch(BaseActivity.MERGE_VIDEO);
        activity = controller.get();
        load(2);
        tapFirst();
        tapFirst();
        save();
        // The first save opens the order screen and the second asks for the name, with no
        // reordering in between.
        save();
        TestDevice.enterName("joined");
        // recreate destroys and rebuilds the activity the way a rotation does, while the merge is
        // still running.
        controller.recreate();
        TestDevice.awaitFFmpeg();
        // Two 3 s clips must give a video of about 6000 ms.
        assertEquals(6000, TestDevice.millis(new File(ExternalAppLauncher.getOutputDirectory(), "joined.mp4")), 500);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /** The current screen's list, laid out so its rows exist. */
    private RecyclerView rows() {
        return TestDevice.laidOut(current().requireView().findViewById(R.id.recycler_view));
    }

    private void load(int count) {
        // The count is waited for rather than read once, so a list that is still filling does not
        // fail the check.
        TestDevice.await(() -> rows().getAdapter().getItemCount() == count);
    }

    private void tapFirst() {
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The wait lets the tap's effects reach the list before the next step reads it.
        TestDevice.await(() -> true);
    }

    private void save() {
        ((Toolbar) current().requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        TestDevice.await(() -> true);
    }

    private static ItemTouchHelper.Callback callback(RecyclerView list) throws Exception {
        // mCallback is a private field of ItemTouchHelper, so it is read by reflection.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // attachToRecyclerView registers the ItemTouchHelper as one of the list's item
        // decorations, which is how it is found here.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        // Reached only when the current list has no ItemTouchHelper attached.
        throw new AssertionError("no ItemTouchHelper");
    }
}
