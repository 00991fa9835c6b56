/*
 * Checks that VoiceSpeaker plays "success" ahead of its entries and keeps going when an entry has
 * no clip. It tells clips apart by the offset at which each asset starts, which is all the media
 * player's data source sees.
 */
package com.melnera.store.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoiceSpeakerTest {

    @Test
    public void playsSuccessThenEntriesAndGoesOnPastMissingClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Map<Long, String> clips = new HashMap<>();
        for (String clip : new String[] {"success", "5"}) {
            // Each known clip's start offset maps to its name; the clips must have distinct
            // offsets.
            clips.put(app.getAssets().openFd("sound/tts_" + clip + ".mp3").getStartOffset(), clip);
        }
        // A thread-safe list, so waitFor can read its size while clips are being added.
        final List<String> played = new CopyOnWriteArrayList<>();
        // Records the clip each data source opens and keeps the source's own key.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(clips.get(offset));
            return fd.toString();
        });
        // Zero duration and zero preparation delay make each clip complete at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        // Neither "a" nor "missing" should add a clip, so only "success" is awaited here.
        VoiceSpeaker.getInstance().speak(Arrays.asList("a", "missing"), app);
        waitFor(played, 1);
        VoiceSpeaker.getInstance().speak(Arrays.asList("a", "5"), app);
        waitFor(played, 3);
        // The second call still plays "success" and then "5", after the first call's missing clip.
        assertEquals(Arrays.asList("success", "success", "5"), played);
    }

    static void waitFor(List<String> played, int count) throws InterruptedException {
        // Gives up silently after 500 rounds of 20 ms; the final assertEquals catches any
        // shortfall.
        for (int i = 0; i < 500 && played.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
