/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.ui.audio;

import android.view.View;
import android.widget.TextView;

/** An audio row: one button (the view tagged "play") that plays or stops its file. */
public class AudioPlayerHolder {

    public interface AudioPlayerProvider {
        void onPlay(String url);
        void onStop(String url);
        boolean isPlaying(String url);
    }

    private final TextView mButton;
    private final AudioPlayerProvider mProvider;
    private String mFile;

    public AudioPlayerHolder(View view, AudioPlayerProvider provider) {
        mProvider = provider;
        mButton = (TextView) view.findViewWithTag("play");
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProvider.isPlaying(mFile)) mProvider.onStop(mFile);
                else mProvider.onPlay(mFile);
                update();
            }
        });
    }

    public void setAudioFile(String file) {
        mFile = file;
        update();
    }

    private void update() {
        mButton.setText(mProvider.isPlaying(mFile) ? "Stop" : "Play");
    }
}
