/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.ui.audio;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/** Plays one audio URL at a time with a MediaPlayer, for the activity's lifetime. */
public class AudioPlayer implements AudioPlayerHolder.AudioPlayerProvider {
    private final Activity mActivity;
    private MediaPlayer mPlayer;
    private String mPlaying;

    public AudioPlayer(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onResume() {
    }

    public void onPause() {
        if (mPlaying != null) onStop(mPlaying);
    }

    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlaying = null;
    }

    @Override
    public void onPlay(String url) {
        onDestroy();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(url);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.prepareAsync();
            mPlaying = url;
        } catch (Exception e) {
            Log.w("AudioPlayer", "cannot play " + url, e);
            onDestroy();
        }
    }

    @Override
    public void onStop(String url) {
        if (url != null && url.equals(mPlaying)) onDestroy();
    }

    @Override
    public boolean isPlaying(String url) {
        return url != null && url.equals(mPlaying);
    }
}
