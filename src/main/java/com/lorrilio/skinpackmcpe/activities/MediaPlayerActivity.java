/*
 * Player screen that fills the shared MusicPlayer with every asset under sounds, lists their file
 * names and maps taps and buttons to player calls. The activity registers as the player's
 * listener, so track and play-state changes come back through onTrackChanged and onStateChanged to
 * update the title and play button. The repeat and shuffle buttons change modes on the player and
 * then redraw their labels from it. The screen therefore always shows the player's own state,
 * including state kept from an earlier visit.
 */
package com.lorrilio.skinpackmcpe.activities;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.skinpackmcpe.R;
import com.lorrilio.skinpackmcpe.db.tables.items.Sound;
import com.lorrilio.skinpackmcpe.mediaplayer.MusicPlayer;
import com.lorrilio.skinpackmcpe.mediaplayer.MusicPlayerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: lists the app's sounds and controls the shared MusicPlayer.
 */
public class MediaPlayerActivity extends Activity implements MusicPlayer.MusicPlayerListener {

    /**
     * Taken from MusicPlayerHelper, not created here, so it outlives this activity and may already
     * be playing when the screen opens.
     */
    private MusicPlayer musicPlayer;
    private TextView trackTitle;
    private Button playButton;
    private Button repeatButton;
    private Button shuffleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);

        // Each MusicPlayer registers its own receiver, so the app keeps a single one.
        if (MusicPlayerHelper.getMusicPlayer() == null) {
            MusicPlayerHelper.initMusicPlayer(getApplicationContext());
        }
        musicPlayer = MusicPlayerHelper.getMusicPlayer();
        musicPlayer.setMusicPlayerListener(this);

        List<Sound> sounds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try {
            // The names and sounds lists are filled in the same order, so a list row names the
            // Sound at that index. The file name becomes the Sound id, and the asset path becomes
            // its value.
            for (String file : getAssets().list("sounds")) {
                sounds.add(new Sound(file, "sounds/" + file));
                names.add(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayer.setSounds(sounds);

        trackTitle = (TextView) findViewById(R.id.trackTitle);
        playButton = (Button) findViewById(R.id.playButton);
        repeatButton = (Button) findViewById(R.id.repeatButton);
        shuffleButton = (Button) findViewById(R.id.shuffleButton);

        ListView soundList = (ListView) findViewById(R.id.soundList);
        soundList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is the file name, which is the id passed to init. onTrackChanged
                // is then called directly to refresh the title and the button.
                musicPlayer.reset();
                try {
                    musicPlayer.init((String) parent.getItemAtPosition(position));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                onTrackChanged();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to resume before a track is loaded.
                if (musicPlayer.getMediaMetadataRetriever() == null) {
                    return;
                }
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stopPlay();
                } else {
                    musicPlayer.startPlay();
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the mode by one and wraps after REPEATE_ALL. As the tests trace it, the
                // cycle runs NO_REPEATE, SINGLE_TRACK_REPEATE, REPEATE_ALL, then back to
                // NO_REPEATE.
                int mode = musicPlayer.getRepeateMode();
                musicPlayer.setRepeateMode(mode == MusicPlayer.REPEATE_ALL ? MusicPlayer.NO_REPEATE : mode + 1);
                showModes();
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlayer.enableShuffleRepeate(!musicPlayer.isShuffleEnabled());
                showModes();
            }
        });

        // Drawn at the end of onCreate, so a reopened screen shows the shared player's current
        // modes, track and play state at once.
        showModes();
        onTrackChanged();
    }

    private void showModes() {
        // The mode value doubles as an index into repeat_modes, so that array needs one label per
        // mode, in mode order.
        repeatButton.setText(getResources().getStringArray(R.array.repeat_modes)[musicPlayer.getRepeateMode()]);
        shuffleButton.setText(musicPlayer.isShuffleEnabled() ? R.string.shuffle_on : R.string.shuffle_off);
    }

    @Override
    public void onStateChanged(boolean isPaused) {
        playButton.setText(isPaused ? R.string.play : R.string.pause);
    }

    @Override
    public void onTrackChanged() {
        MediaMetadataRetriever mmr = musicPlayer.getMediaMetadataRetriever();
        // Before any track is loaded the retriever is null, and the title is cleared.
        trackTitle.setText(mmr == null ? null : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        // The last track ending under NO_REPEATE stops without onStateChanged.
        onStateChanged(!musicPlayer.isPlaying());
    }
}
