/*
 * Plays a list of sounds stored in the app's assets, reading each track's title, artist and cover
 * art and showing them in an ongoing notification. The notification's play, next, back and close
 * buttons send broadcasts, which SwitchButtonListener passes to the most recently built player
 * through a static listener. A static started flag records whether playback is running; track
 * changes restart playback only when it is set, and the play button reads it to choose between
 * pausing and resuming. Callers supply the list with setSounds and a MusicPlayerListener, then
 * call init once on the fresh player; later changes come from completion, next/back or the
 * notification buttons.
 */
package com.lorrilio.skinpackmcpe.mediaplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorrilio.skinpackmcpe.R;
import com.lorrilio.skinpackmcpe.activities.MediaPlayerActivity;
import com.lorrilio.skinpackmcpe.db.tables.items.Sound;
import com.lorrilio.skinpackmcpe.interfaces.OnButtonsClickListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, OnButtonsClickListener {

    //region fields
    public static final int NO_REPEATE = 0;
    /**
     * Looping handles this mode, so onCompletion skips it; with looping on, MediaPlayer does not
     * report completion.
     */
    public static final int SINGLE_TRACK_REPEATE = 1;
    /**
     * After the last track, playback wraps to the first track and keeps playing.
     */
    public static final int REPEATE_ALL = 2;

    /**
     * Broadcast action for the notification's play/pause button; the other three actions are next,
     * close and back.
     */
    public static final String WIDGET_BUTTON = "com.lorrilio.skinpackmcpe.WIDGET_BUTTON";
    public static final String WIDGET_BUTTON_NEXT = "com.lorrilio.skinpackmcpe.WIDGET_BUTTON_NEXT";
    public static final String WIDGET_BUTTON_CLOSE = "com.lorrilio.skinpackmcpe.WIDGET_BUTTON_CLOSE";
    public static final String WIDGET_BUTTON_BACK = "com.lorrilio.skinpackmcpe.WIDGET_BUTTON_BACK";
    /**
     * Static, so it is shared by every instance and readable from the static receiver without a
     * player reference.
     */
    private static boolean started;

    private MusicPlayerListener musicPlayerListener;

    /**
     * Index into sounds, kept within 0 to size-1 by the wrap-around logic in next, back and
     * onCompletion.
     */
    private int currentSound = 0;

    /**
     * Replaced as given by setSounds; the playing track is always sounds.get(currentSound).
     */
    private List<Sound> sounds;

    private String track;
    private String artist;

    /**
     * Retriever for the current track; each load releases the old one before creating a new one.
     */
    private MediaMetadataRetriever mmr;

    private final Context context;
    private NotificationManager mNotificationManager;

    private PendingIntent resultPendingIntent;

    /**
     * Single RemoteViews reused for every notification: track loads write cover, title and artist,
     * and play-state changes swap the play button icon.
     */
    private RemoteViews view;
    private Notification musicNotification;

    /**
     * Notification text in the form "artist - track", built by setName.
     */
    private String name;

    /**
     * Holds one of NO_REPEATE, SINGLE_TRACK_REPEATE or REPEATE_ALL.
     */
    private int repeateMode = NO_REPEATE;

    private Random random = new Random();

    /**
     * When true, shuffle replaces sequential order in onCompletion, next and back, but not in
     * single-track repeat.
     */
    public boolean shuffleEnabled = false;
    //endregion

    //region consturctor
    public MusicPlayer(Context context) {
        super();
        this.context = context;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        sounds = new ArrayList<>();

        this.setLooping(false);
        this.setOnCompletionListener(this);

        final SwitchButtonListener switchButtonListener = new SwitchButtonListener();
        // The listener is static, so a newer player takes over the notification buttons from an
        // older one.
        SwitchButtonListener.setListener(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WIDGET_BUTTON);
        intentFilter.addAction(WIDGET_BUTTON_NEXT);
        intentFilter.addAction(WIDGET_BUTTON_CLOSE);
        intentFilter.addAction(WIDGET_BUTTON_BACK);

        context.registerReceiver(switchButtonListener, intentFilter);

        Intent resultIntent = new Intent(context, MediaPlayerActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MediaPlayerActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The back stack built from MediaPlayerActivity's parents means tapping the notification
        // opens that activity with its parent beneath it.
        resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        view = new RemoteViews(context.getPackageName(), R.layout.player_notification);

    }
    //endregion

    //region methods
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shuffle and the sequential modes all require a MusicPlayerListener to be set, because
        // onTrackChanged is called without a null check.
        if (repeateMode != SINGLE_TRACK_REPEATE) {
            if (shuffleEnabled) {
                // Picks any index, including the one just played; an empty list makes nextInt(0)
                // throw IllegalArgumentException.
                currentSound = random.nextInt(sounds.size());
                try {
                    loadTrack();
                    musicPlayerListener.onTrackChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                switch (repeateMode) {
                    case MusicPlayer.NO_REPEATE:
                        if (currentSound < sounds.size() - 1) {
                            currentSound++;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With three sounds, finishing index 2 goes back to 0; started is
                            // cleared first, so loadTrack prepares the first track without
                            // starting it.
                            currentSound = 0;
                            started = false;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MusicPlayer.REPEATE_ALL:
                        if (currentSound < sounds.size() - 1) {
                            currentSound++;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Unlike NO_REPEATE, started stays set here, so loadTrack starts the
                            // first track again.
                            currentSound = 0;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }

    }

    public void setSounds(List<Sound> sounds) {
        this.sounds = sounds;
    }

    public boolean isEmpty() {
        return sounds.size() == 0;
    }

    /**
     * Linear search where the first match wins; an unknown id leaves currentSound unchanged.
     */
    private void selectSound(String soundId) {
        for (int i = 0; i < sounds.size(); i++) {
            if (sounds.get(i).getSoundId().equals(soundId)) {
                currentSound = i;
                break;
            }
        }
    }

    private void loadTrack() throws IOException {
        // The sound's value is used as an asset path, and the descriptor's offset and length
        // locate the file inside the packed assets.
        AssetFileDescriptor descriptor = context.getAssets().openFd(sounds.get(currentSound).getValue());
        if (mmr != null) {
            mmr.release();
        }
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        // Title and artist may be null here; setName replaces them with placeholders.
        track = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // setDataSource is only valid in the Idle state, so a used player must be reset first.
        // reset also clears looping, so single-track repeat is set again.
        this.reset();
        this.setLooping(repeateMode == SINGLE_TRACK_REPEATE);
        // The descriptor must remain open through setDataSource and prepare; it is closed only
        // afterwards.
        this.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        this.prepare();
        descriptor.close();
        // Must run after the metadata is read, because it overwrites empty title and artist with
        // placeholders that are then shown in the notification.
        setName();
        byte[] albumArt = mmr.getEmbeddedPicture();
        if (albumArt != null) {
            InputStream in = new ByteArrayInputStream(albumArt);
            Bitmap bit = BitmapFactory.decodeStream(in);
            // Cover art is decoded from the bytes embedded in the track; tracks without art show
            // the default disk image.
            view.setImageViewBitmap(R.id.notificationCover, bit);
        } else {
            view.setImageViewResource(R.id.notificationCover, R.drawable.music_disk);
        }
        view.setTextViewText(R.id.notificationTitle, track);
        view.setTextViewText(R.id.notificationArtist, artist);
        // Resumes only if the previous track was playing; start also reposts the notification with
        // the new track's details.
        if (started) {
            this.start();
        }
    }

    /**
     * Calls setDataSource without reset, so the player must still be in the Idle state, as a
     * freshly built player is. An empty or null soundId keeps the current index.
     */
    public void init(String soundId) throws IOException {

        if (!TextUtils.isEmpty(soundId)) {
            selectSound(soundId);
        }

        AssetFileDescriptor descriptor = context.getAssets().openFd(sounds.get(currentSound).getValue());
        if (mmr != null) {
            mmr.release();
        }
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        track = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        setName();
        byte[] albumArt = mmr.getEmbeddedPicture();
        if (albumArt != null) {
            InputStream in = new ByteArrayInputStream(albumArt);
            Bitmap bit = BitmapFactory.decodeStream(in);
            view.setImageViewBitmap(R.id.notificationCover, bit);
        } else {
            view.setImageViewResource(R.id.notificationCover, R.drawable.music_disk);
        }
        view.setTextViewText(R.id.notificationTitle, track);
        view.setTextViewText(R.id.notificationArtist, artist);
        this.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        this.prepare();
        descriptor.close();
        // Looping is applied after prepare so that single-track repeat is honoured from the first
        // track.
        this.setLooping(repeateMode == SINGLE_TRACK_REPEATE);
        this.setVolume(1, 1);
        // Unlike loadTrack, init always starts playback regardless of the started flag.
        this.start();
    }

    public MediaMetadataRetriever getMediaMetadataRetriever() {
        return mmr;
    }

    public void setMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        this.musicPlayerListener = musicPlayerListener;
    }

    /**
     * For example, a null artist and the title "Song" give "Unknown artist - Song".
     */
    public void setName() {

        if (TextUtils.isEmpty(artist))
            artist = "Unknown artist";

        if (TextUtils.isEmpty(track))
            track = "Unknown track";

        name = artist + " - " + track;
    }

    /**
     * Looping changes at once, even mid-track; any value other than SINGLE_TRACK_REPEATE turns it
     * off.
     */
    public void setRepeateMode(int repeateMode) {
        this.repeateMode = repeateMode;
        switch (repeateMode) {
            case MusicPlayer.SINGLE_TRACK_REPEATE:
                this.setLooping(true);
                break;
            default:
                this.setLooping(false);
                break;
        }
    }

    public void enableShuffleRepeate(boolean shuffleRepeate) {
        this.shuffleEnabled = shuffleRepeate;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public int getRepeateMode() {
        return repeateMode;
    }

    @Override
    public void start() {
        // Playback starts before the notification is posted; below Jelly Bean the notification is
        // plain text without buttons.
        super.start();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            addNotification();
        } else {
            addNotification16();
        }
        started = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addNotification16() {
        Intent switchIntent = new Intent(WIDGET_BUTTON);
        // All four PendingIntents use request code 0, but their different actions keep them
        // distinct, so each button fires its own broadcast.
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,
                switchIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationPlay, pendingSwitchIntent);

        switchIntent = new Intent(WIDGET_BUTTON_NEXT);
        pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,
                switchIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationNext, pendingSwitchIntent);

        switchIntent = new Intent(WIDGET_BUTTON_CLOSE);
        pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,
                switchIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationClose, pendingSwitchIntent);

        switchIntent = new Intent(WIDGET_BUTTON_BACK);
        pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,
                switchIntent, 0);
        view.setOnClickPendingIntent(R.id.notificationBack, pendingSwitchIntent);


        musicNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.player)
                .setContentTitle("Now playing:")
                .setTicker(name)
                .setContentText(name).setContentIntent(resultPendingIntent)
                .setOngoing(true)
                .build();
        // While playing, the play button shows the pause icon; stop, pause and stopPlay set the
        // icon back to play.
        view.setImageViewResource(R.id.notificationPlay, R.drawable.pause_button_bg);

        // The button layout is attached as the expanded view; the collapsed notification shows
        // only the title and name.
        musicNotification.bigContentView = view;
        // Id 0 is reused for every post, so each call replaces the previous notification.
        mNotificationManager.notify(0, musicNotification);
    }

    private void addNotification() {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.player)
                        .setContentTitle("Now playing:")
                        .setContentText(name)
                        .setOngoing(true);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(0, mBuilder.build());
    }

    @Override
    public void stop() {
        // cancelAll removes every notification this app has posted, not only the player's.
        mNotificationManager.cancelAll();
        super.stop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageViewResource(R.id.notificationPlay, R.drawable.play_button_bg);
        }
        started = false;
    }

    @Override
    public void pause() {
        // The close button leads here, so pausing this way also removes the notification, unlike
        // stopPlay.
        mNotificationManager.cancelAll();
        super.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageViewResource(R.id.notificationPlay, R.drawable.play_button_bg);
        }
        // Passing true tells the listener that playback is now paused.
        musicPlayerListener.onStateChanged(true);
        started = false;
    }

    @Override
    public void next() {
        if (shuffleEnabled) {
            // Sequential order wraps around: with three sounds, index 2 goes to 0.
            currentSound = random.nextInt(sounds.size());
        } else {
            if (currentSound < sounds.size() - 1) {
                currentSound++;
            } else {
                currentSound = 0;
            }
        }
        try {
            loadTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called even when loading failed, so the listener may be told of a change whose track did
        // not load.
        musicPlayerListener.onTrackChanged();
    }

    @Override
    public void back() {
        if (shuffleEnabled) {
            currentSound = random.nextInt(sounds.size());
        } else {
            if (currentSound > 0) {
                currentSound--;
            } else {
                // Going back from index 0 wraps to the last track, for example index 2 of three.
                currentSound = sounds.size() - 1;
            }
        }
        try {
            loadTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayerListener.onTrackChanged();
    }

    @Override
    public void startPlay() {
        // Calls super.start rather than this.start, so no new notification is built; the existing
        // one is reposted with the pause icon.
        super.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageViewResource(R.id.notificationPlay, R.drawable.pause_button_bg);
            mNotificationManager.notify(0, musicNotification);
        }
        musicPlayerListener.onStateChanged(false);
        started = true;
    }

    @Override
    public void stopPlay() {
        // Pauses while keeping the notification visible, so the user can resume from it.
        super.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageViewResource(R.id.notificationPlay, R.drawable.play_button_bg);
            mNotificationManager.notify(0, musicNotification);
        }
        musicPlayerListener.onStateChanged(true);
        started = false;
    }
    //endregion

    //region inner classes
    public static class SwitchButtonListener extends BroadcastReceiver {

        /**
         * Static, so the receiver can be built by the system without a reference to the player; it
         * is set from the player's constructor.
         */
        private static OnButtonsClickListener onButtonsClickListener;


        private static void setListener(OnButtonsClickListener listener) {
            onButtonsClickListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The play button toggles: it pauses when the shared started flag is set and resumes
            // when it is not.
            if (intent.getAction().equals(WIDGET_BUTTON)) {
                if (started) {
                    if (onButtonsClickListener != null) {
                        onButtonsClickListener.stopPlay();
                    }
                } else {
                    if (onButtonsClickListener != null) {
                        onButtonsClickListener.startPlay();
                    }
                }

            } else if (intent.getAction().equals(WIDGET_BUTTON_NEXT)) {
                if (onButtonsClickListener != null) {
                    onButtonsClickListener.next();
                }
            } else if (intent.getAction().equals(WIDGET_BUTTON_BACK)) {
                if (onButtonsClickListener != null) {
                    onButtonsClickListener.back();
                }
            } else if (intent.getAction().equals(WIDGET_BUTTON_CLOSE)) {
                if (onButtonsClickListener != null) {
                    onButtonsClickListener.pause();
                }
            }

            Log.d("BUTTON_INTENT", intent.getAction());

        }

    }

    /**
     * onStateChanged receives true after pause or stopPlay and false after startPlay;
     * onTrackChanged fires after each track switch.
     */
    public interface MusicPlayerListener {
        void onStateChanged(boolean isPaused);

        void onTrackChanged();
    }
    //endregion
}
