/*
 * Tests Studio, the tabbed list of files the app has saved, with audio on page 0 and video on page
 * 1. saved() places a file as the app would, in its output folder with a store entry. open() then
 * launches BaseActivity on Studio and waits until both pager pages exist with the expected row
 * counts. The other helpers find pages by the pager's fragment tags and lay lists out to reach
 * their rows. They also drive the action dialog behind each row's more button.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renmezo.audiovideocutter.activity.BaseActivity;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.MediaUtils;
import com.satella.videoaudiocutandmerge.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Set by open(), which every test calls before using this field, activity or studio; it is
     * kept so a test can recreate the activity.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    /**
     * Page lookups go through this fragment's child fragment manager, since the pager's pages
     * belong to it.
     */
    private Fragment studio;

    /** FileProvider keeps the roots of the first test's storage folder in a static cache. */
    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(true);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lists, open, search, select, select all, delete selected and back in the two tabs. */
    @Test
    public void studioListsOpensSearchesSelectsAndDeletes() {
        // The audio tab lists alpha before beta, and each tab's row 0 is an alpha file.
        File alpha = saved("alpha.mp3"), beta = saved("beta.mp3"), clip = saved("alpha.mp4");
        open(2, 1);
        assertEquals("beta", title(0, 1));
        assertEquals("alpha", title(1, 0));
        for (int page = 0; page < 2; page++) {
            // A tap opens the file through the app's FileProvider, as a content: URI and not a
            // file path.
            row(page, 0).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content", view.getData().getScheme());
            assertEquals("com.satella.videoaudiocutandmerge.provider", view.getData().getAuthority());
            assertTrue(view.getData().getPath().endsWith(page == 0 ? "alpha.mp3" : "alpha.mp4"));
        }

        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // The search ignores case and filters both tabs at once: BET keeps beta and no video.
        search.setQuery("BET", false);
        assertEquals(1, list(0).getAdapter().getItemCount());
        assertEquals("beta", title(0, 0));
        assertEquals(0, list(1).getAdapter().getItemCount());
        // An empty query brings back every row on both tabs.
        search.setQuery("", false);
        assertEquals(2, list(0).getAdapter().getItemCount());
        assertEquals(1, list(1).getAdapter().getItemCount());

        // A long click starts selection with that row selected, and the toolbar title shows the
        // count.
        row(0, 1).performLongClick();
        assertEquals("1", toolbar().getTitle().toString());
        // The first back only leaves selection, restoring Studio's title without finishing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.studio), toolbar().getTitle().toString());
        assertFalse(activity.isFinishing());
        row(0, 0).performLongClick();
        // Select all covers only the audio tab's two rows, giving 2.
        toolbar().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", toolbar().getTitle().toString());
        toolbar().getMenu().performIdentifierAction(R.id.action_delete, 0);
        // A null dialog makes confirm press yes on the newest dialog, which is the delete
        // confirmation.
        confirm(null);
        assertFalse(alpha.exists() || beta.exists());
        // Deleting the audio selection leaves the video on the other tab untouched.
        assertTrue(clip.exists());
        assertEquals(0, list(0).getAdapter().getItemCount());
        assertTrue(AudioStore.getSavedAudios(activity).isEmpty());
        assertEquals(1, MediaUtils.getSavedVideos(activity).size());
        // With no selection left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The more button's rename (blank, taken, fine), share, details and delete. */
    @Test
    public void fileActionsRenameShareDetailAndDelete() throws Exception {
        File tune = saved("tune.mp3"), clip = saved("clip.mp4");
        // taken.mp3 is a bare file with no store entry, so it is not listed, yet it blocks
        // renaming to that name.
        new File(tune.getParent(), "taken.mp3").createNewFile();
        open(1, 1);
        // A name made only of spaces counts as empty; the next two calls try the taken name and
        // then a good name whose surrounding spaces are trimmed.
        rename(" ");
        assertEquals(activity.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        rename("taken");
        assertEquals(activity.getString(R.string.msg_file_path_exist), ShadowToast.getTextOfLatestToast());
        rename(" song ");
        File song = new File(tune.getParent(), "song.mp3");
        // The rename moves the file on disk and updates the store's path and title as well as the
        // row.
        assertTrue(song.exists() && !tune.exists());
        assertEquals(song.getPath(), AudioStore.getSavedAudios(activity).get(0).getPath());
        assertEquals("song", AudioStore.getSavedAudios(activity).get(0).getTitle());
        assertEquals("song", title(0, 0));

        action(0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the file is that intent's
        // EXTRA_STREAM, a provider URI.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.satella.videoaudiocutandmerge.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/song.mp3"));

        // The details dialog's message holds the title, the full path and the size as formatSize
        // writes it.
        String detail = ((TextView) action(0, R.id.action_detail).findViewById(android.R.id.message)).getText().toString();
        assertTrue(detail, detail.contains("song") && detail.contains(song.getPath())
                && detail.contains(ExternalAppLauncher.formatSize(song.length())));

        // On the video tab the delete action opens a confirmation dialog, which is returned here
        // and then confirmed.
        confirm(action(1, R.id.action_delete));
        assertFalse(clip.exists());
        assertTrue(MediaUtils.getSavedVideos(activity).isEmpty());
        assertEquals(0, list(1).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.msg_delete_success), ShadowToast.getTextOfLatestToast());
    }

    /** Rotated with the action dialog open, the dialog closes with its list instead of staying with no listener. */
    @Test
    public void rotatingClosesTheActionDialog() {
        saved("tune.mp3");
        open(1, 0);
        row(0, 0).findViewById(R.id.btn_more).performClick();
        TestDevice.await(() -> true);
        // After the activity is recreated as a rotation would, the action dialog must no longer be
        // showing.
        controller.recreate();
        TestDevice.await(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A file saved as the app saves one: moved into its output folder and added to the store. */
    private static File saved(String name) {
        // Only names ending in .mp4 are treated as video; any other name goes to the audio folder
        // and store.
        boolean video = name.endsWith(".mp4");
        File file = TestDevice.media(name, 1, 440);
        File out = new File(video ? ExternalAppLauncher.getOutputDirectory() : ExternalAppLauncher.getAudioOutputDirectory(), name);
        // The move must succeed, or the store entry below would point at a file that is not there.
        assertTrue(file.renameTo(out));
        // The title is the name without its extension, so alpha.mp3 gives alpha.
        String title = name.substring(0, name.lastIndexOf('.'));
        // Videos are stored with a 1000 ms duration, matching the 1 s length requested from
        // TestDevice.media.
        if (video) MediaUtils.insertVideo(RuntimeEnvironment.getApplication(), out.getPath(), title, 1000);
        else AudioStore.insertAudio(RuntimeEnvironment.getApplication(), out.getPath(), title);
        return out;
    }

    private void open(int audios, int videos) {
        controller = TestDevice.launch(BaseActivity.STUDIO);
        activity = controller.get();
        studio = activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // page(1) is null until the pager has created the video page, so it is checked before the
        // counts are read.
        TestDevice.await(() -> page(1) != null && list(0).getAdapter().getItemCount() == audios
                && list(1).getAdapter().getItemCount() == videos);
    }

    private Fragment page(int page) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        return studio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
    }

    private RecyclerView list(int page) {
        return page(page).requireView().findViewById(R.id.recycler_view);
    }

    private View row(int page, int position) {
        // The list is laid out first because without layout no view holders are bound and
        // findViewHolderForAdapterPosition returns null.
        return TestDevice.laidOut(list(page)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.title)).getText().toString();
    }

    private Toolbar toolbar() {
        return studio.requireView().findViewById(R.id.toolbar);
    }

    /**
     * Returns the newest dialog after the action's button is pressed, that is, whatever the action
     * opened, such as the details or the delete confirmation.
     */
    private Dialog action(int page, int button) {
        row(page, 0).findViewById(R.id.btn_more).performClick();
        TestDevice.await(() -> true);
        // The more button's dialog exists only after the wait, so its button is looked up
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestDevice.await(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    private void rename(String name) {
        action(0, R.id.action_rename);
        TestDevice.enterName(name);
    }

    private static void confirm(Dialog dialog) {
        // A null argument means the newest dialog is the one confirmed.
        dialog = dialog == null ? ShadowDialog.getLatestDialog() : dialog;
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.await(() -> true);
    }
}
