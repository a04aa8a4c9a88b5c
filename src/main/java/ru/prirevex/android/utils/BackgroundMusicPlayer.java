/*
 * Plays one raw audio resource at a time from a playlist chosen by mode. It reports the playback
 * position to a Progressable about once a second and moves to the next song when one ends. play
 * and playSong create a fresh MediaPlayer only when the resource differs from the current one,
 * after stop releases the old player. A chain of one-second CountDownTimers, each starting the
 * next, drives the progress reports until stop sets isStopped or playback nears the end. The
 * completion listener picks the song after the fragment's current one, wrapping to the first.
 */
package ru.prirevex.android.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.stanko.tools.Log;

import java.util.ArrayList;

import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.fragments.PlayerFragment;
import ru.prirevex.android.model.DataManager;

public class BackgroundMusicPlayer {

    private Context context;
    private Progressable fragment;

    private MediaPlayer mp = null;
    private long totalDuration;

    public boolean isPaused;
    public boolean isStopped;
    public boolean isSoundTurnedOff;
    private int playingResId;
    private CountDownTimer refreshProgressTimer;

    private int currentSongPosition = 0;

    private ArrayList<AudioFile> songs;

    /**
     * type selects the playlist; any unknown mode falls back to lullabies.
     */
    public BackgroundMusicPlayer(Context context, Progressable fragment, int type) {
        this.context = context;
        this.fragment = fragment;

        switch(type) {
            case PlayerFragment.PLAYER_MODE_LULLABY: {
                songs = DataManager.getLullabies();
                break;
            }

            case PlayerFragment.PLAYER_MODE_FAIRY_TALES: {
                songs = DataManager.getFairyTales();
                break;
            }

            case PlayerFragment.PLAYER_MODE_JOKES: {
                songs = DataManager.getJokes();
                break;
            }

            case PlayerFragment.PLAYER_MODE_MUSIC: {
                songs = DataManager.getMusic();
                break;
            }

            default:
                songs = DataManager.getLullabies();
        }
    }

    public void play(int resIdToPlay) {
        Log.i("BackgroundMusicPlayer", "resIdToPlay:" + resIdToPlay);
        // With sound turned off the call does nothing, and it does not stop a player that is
        // already running.
        if (!isSoundTurnedOff) {
            // Asking for the resource already loaded only resumes a paused player; it never
            // restarts the song from the beginning.
            if (mp != null && playingResId == resIdToPlay) {
                if (isPaused) {
                    mp.start();
                }

                isPaused = false;
            } else {
                // Releasing the old player first keeps at most one MediaPlayer alive.
                stop();

                playingResId = resIdToPlay;

                mp = MediaPlayer.create(context, playingResId);

                mp.setOnCompletionListener(completeSongListener);

                // Cached for seekTo and for the progress cut-off near the end.
                totalDuration = mp.getDuration();

                mp.start();

                isStopped = false;

                startPlayProgressUpdater();
            }
        }
    }

    /**
     * Same as play but also records the given list position; the completion listener later
     * recomputes the position from fragment.getSong().
     */
    public void playSong(int resIdToPlay,int currentSongPosition) {
        Log.i("BackgroundMusicPlayer", "resIdToPlay:" + resIdToPlay);
        if (!isSoundTurnedOff) {
            if (mp != null && playingResId == resIdToPlay) {
                if (isPaused) {
                    mp.start();
                }

                isPaused = false;
            } else {
                stop();
                playingResId = resIdToPlay;
                this.currentSongPosition = currentSongPosition;

                mp = MediaPlayer.create(context, playingResId);

                mp.setOnCompletionListener(completeSongListener);

                totalDuration = mp.getDuration();

                mp.start();

                isStopped = false;

                startPlayProgressUpdater();
            }
        }
    }

    public void startPlayProgressUpdater() {
        // Nothing is scheduled within the last second; e.g. with 180000 ms total, a position of
        // 179500 stops further progress reports.
        if(mp != null && !isStopped && mp.getCurrentPosition() < totalDuration - 1000) {
            startRefreshProgressTimer(1000);
        }
    }

    private void startRefreshProgressTimer(long interval) {
        // The countdown length equals the tick interval, so onTick is not used and onFinish fires
        // once per second, rescheduling through startPlayProgressUpdater to form a loop.
        refreshProgressTimer = new CountDownTimer(interval, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (mp != null) {

                    // While paused the loop keeps running but skips reporting; exceptions from the
                    // fragment are logged so the loop continues.
                    if (!isPaused) {
                        try {
                            fragment.changeProgress(mp.getCurrentPosition());
                        }catch (Exception ex){
                            Log.e("BackgroundMediaPlayer",ex);
                        }
                    }
                    if(!isStopped) {
                        startPlayProgressUpdater();
                    }
                }
            }
        }.start();
    }

    public void stop() {
        if (mp != null) {
            // isStopped is set and the timer cancelled before release, so a pending onFinish does
            // not schedule another round.
            isStopped = true;
            if (refreshProgressTimer != null) refreshProgressTimer.cancel();
            isPaused = false;
            playingResId = 0;
            totalDuration = 0;
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    public void pause() {
        if (mp != null) {
            mp.pause();
            isPaused = true;
        }
    }

    public void resume() {
        if (mp != null && isPaused) {
            mp.start();
            isPaused = false;
        }
    }

    public int getDuration() {
        if (mp == null) {
            return 0;
        }

        return mp.getDuration();
    }

    /**
     * percent is a fraction of the whole track, e.g. 0.25 of 200000 ms seeks to 50000 ms.
     */
    public void seekTo(float percent) {
        int seekPosition = (int) (totalDuration * percent);
        mp.seekTo(seekPosition);
    }

    private MediaPlayer.OnCompletionListener completeSongListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // If the current song is not in the list, indexOf gives -1 and playback starts from
            // index 0; past the last song it wraps to 0.
            currentSongPosition = songs.indexOf(fragment.getSong()) + 1;

            if (currentSongPosition >= songs.size())
                currentSongPosition = 0;

            AudioFile audiofile = songs.get(currentSongPosition);
            // The minus track is chosen only in minus mode and when the file has one (non-zero);
            // the cast requires the Progressable to be a PlayerFragment.
            int fileRes = ((PlayerFragment) fragment).isMinusMode && audiofile.fileMinusRes != 0 ?  audiofile.fileMinusRes : audiofile.fileRes;
            play(fileRes);

            fragment.refreshData(audiofile, currentSongPosition);
        }
    };

    /**
     * Callbacks to the screen that shows playback: the current song, position updates in
     * milliseconds, and the newly started song with its index.
     */
    public interface Progressable {
        public AudioFile getSong();
        public void changeProgress(long progress);
        public void refreshData(AudioFile audioFile,int currentSongPosition);
    }
}
