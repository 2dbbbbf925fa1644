/*
 * Calls the store and progress helpers directly, without any screen. parseProgress takes one
 * ffmpeg output line and the total length in seconds and gives a whole percentage. The saved audio
 * and video lists read the store but keep only files in the app's output folders, while
 * getAllAudios keeps every audio. The second test also checks that a rename and a delete are
 * reflected when the lists are read again.
 */
package com.renmezo.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renmezo.audiovideocutter.model.AudioItem;
import com.renmezo.audiovideocutter.model.VideoItem;
import com.renmezo.audiovideocutter.util.AudioStore;
import com.renmezo.audiovideocutter.util.ExternalAppLauncher;
import com.renmezo.audiovideocutter.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The rules that cutting, merging and the studio rest on: ffmpeg progress and the saved lists in the store. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void progressIsTheShareOfTheLineTimeCappedAtTheEnd() {
        // 3 s of a 6 s total gives 50; 60 s of a 240 s total gives 25.
        assertEquals(50, ExternalAppLauncher.parseProgress("size=      12kB time=00:00:03.00 bitrate=  65.1kbits/s speed= 134x", 6));
        assertEquals(25, ExternalAppLauncher.parseProgress("size=     256kB time=00:01:00.00 bitrate=  35.0kbits/s speed=  20x", 240));
        // A line with no time field, or with time=N/A, gives 0.
        assertEquals(0, ExternalAppLauncher.parseProgress("video:0kB audio:24kB subtitle:0kB other streams:0kB global headers:0kB", 6));
        assertEquals(0, ExternalAppLauncher.parseProgress("size=N/A time=N/A bitrate=N/A speed=N/A", 6));
        // A total of 0 gives 0 rather than a division by zero.
        assertEquals(0, ExternalAppLauncher.parseProgress("size=      24kB time=00:00:03.00 bitrate=  65.1kbits/s", 0));
        // 3 s of 3 gives 100, and 3.05 s of 3, about 101.7, is capped at 100.
        assertEquals(100, ExternalAppLauncher.parseProgress("size=      24kB time=00:00:03.00 bitrate=  65.1kbits/s", 3));
        assertEquals(100, ExternalAppLauncher.parseProgress("size=      24kB time=00:00:03.05 bitrate=  65.1kbits/s", 3));
    }

    @Test
    public void savedListsHoldOnlyTheOutputFoldersAndFollowRenameAndDelete() {
        Application app = TestDevice.setUp(true);
        // These two device files stay outside the output folders, so the saved lists must leave
        // them out.
        TestDevice.media("device.mp3", 1, 440);
        TestDevice.media("device.mp4", 1, 0);
        File audio = TestDevice.media(ExternalAppLauncher.getAudioOutputDirectory(), "cut.mp3", 1, 440);
        File video = TestDevice.media(ExternalAppLauncher.getOutputDirectory(), "cut.mp4", 1, 0);

        List<AudioItem> audios = AudioStore.getSavedAudios(app);
        List<VideoItem> videos = MediaUtils.getSavedVideos(app);
        assertEquals(1, audios.size());
        assertEquals(audio.getPath(), audios.get(0).getPath());
        assertEquals(1, videos.size());
        assertEquals(video.getPath(), videos.get(0).getPath());
        // getAllAudios is not limited to the output folder, so it counts both mp3s.
        assertEquals(2, AudioStore.getAllAudios(app).size());

        String renamed = new File(audio.getParent(), "song.mp3").getPath();
        AudioStore.updateAudio(app, "song", renamed, audios.get(0).getId());
        AudioItem read = AudioStore.getSavedAudios(app).get(0);
        assertEquals("song", read.getTitle());
        assertEquals(renamed, read.getPath());

        // deleteVideo returns 1 for the one entry removed, and the saved audio is left alone.
        assertEquals(1, MediaUtils.deleteVideo(app, videos.get(0).getId()));
        assertTrue(MediaUtils.getSavedVideos(app).isEmpty());
        assertEquals(1, AudioStore.getSavedAudios(app).size());
    }
}
