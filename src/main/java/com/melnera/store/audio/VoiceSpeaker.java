/*
 * Plays a sequence of short mp3 clips from the app's assets, one list at a time. speak hands each
 * list to a cached thread pool. start then runs the whole sequence while holding the singleton's
 * monitor, chaining clips through the player's completion callback. A CountDownLatch keeps that
 * worker thread, and the lock, held until the chain releases the player, so a later list waits
 * until the earlier one has finished.
 */
package com.melnera.store.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.melnera.store.utils.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceSpeaker {

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each build an
     * instance.
     */
    private static VoiceSpeaker sInstance;
    /**
     * A cached pool gives each waiting call its own thread, so a burst of speak calls becomes
     * threads blocked on this object's monitor rather than being dropped.
     */
    private ExecutorService service = Executors.newCachedThreadPool();

    private VoiceSpeaker(){}

    public static synchronized VoiceSpeaker getInstance(){
        if(sInstance == null){
            sInstance = new VoiceSpeaker();
        }

        return sInstance;
    }

    @DebugLog
    public void speak(final List<String> list, final Context con){
        if(service != null){
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // The caller returns at once; the list and context are used later on the pool
                    // thread.
                    start(list, con);
                }
            });
        }
    }

    @DebugLog
    private void start(final List<String> list, final Context con) {
        // Only one list plays at a time; other pool threads block here until the current chain
        // counts the latch down.
        synchronized (this){
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final MediaPlayer player = new MediaPlayer();

            if(list != null && list.size()>0){
                // A one-element array gives the anonymous listener a mutable index, because
                // captured locals must be effectively final.
                final int[] counter = {0};
                Log.i("klhf-sound", "播放音频="+String.format("sound/tts_%s.mp3", list.get(counter[0])));

                AssetFileDescriptor fd = null;
                try {
                    Log.i("klhf-sound-2", "第二步");
                    // The first clip played is sound/tts_success.mp3; the completion listener then
                    // loads list entries starting at index 1.
                    fd = con.getAssets().openFd("sound/tts_success.mp3");
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    // prepareAsync returns at once, and the prepared listener starts playback when
                    // loading ends.
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });

                    // 每段播放完后依次播放列表中的下一段音频
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // reset puts the player back in the idle state, which MediaPlayer
                            // requires before setDataSource can be called again.
                            mediaPlayer.reset();
                            ++ counter[0];

                            // For a list of size 3, completions raise counter to 1 and then 2,
                            // loading entries 1 and 2; the next completion makes it 3 and ends the
                            // chain.
                            if (counter[0]< list.size()){
                                try {
                                    // An entry such as 5 maps to the asset sound/tts_5.mp3.
                                    AssetFileDescriptor fd = con.getAssets().openFd(String.format("sound/tts_%s.mp3", list.get(counter[0])));
                                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                                    fd.close();
                                    // Later clips are prepared synchronously, on the thread that
                                    // delivers this completion callback.
                                    mediaPlayer.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mediaPlayer.release();
                                    // Each ending path, success or failure, counts the latch down
                                    // once, and that is what lets start return.
                                    countDownLatch.countDown();
                                }

                            }else {
                                mediaPlayer.release();
                                countDownLatch.countDown();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    countDownLatch.countDown();
                }finally {
                    // Closes the first descriptor after setDataSource has used it, whether or not
                    // the setup succeeded.
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // 没有可播放的音频，直接结束等待
                player.release();
                countDownLatch.countDown();
            }
            try {
                // Blocks until the chain counts down; with a null or empty list that has already
                // happened, so this returns at once.
                countDownLatch.await();
                VoiceSpeaker.this.notifyAll();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
