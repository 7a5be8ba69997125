/*
 * Robolectric tests that drive the player screen and the notification the shared MusicPlayer
 * posts. setUp makes every media source report a 1000 ms track and gives each asset a data-source
 * key from its APK offset. It then builds a fresh shared player before the activity opens, so the
 * activity and the player field refer to one instance. tagTracks attaches the titles First, Second
 * and Third to sound1 to sound3, which sit at list rows 0 to 2. Tests then tap rows, press
 * notification buttons or call onCompletion directly, and read the screen's labels.
 */
package com.lorrilio.skinpackmcpe.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.skinpackmcpe.R;
import com.lorrilio.skinpackmcpe.mediaplayer.MusicPlayer;
import com.lorrilio.skinpackmcpe.mediaplayer.MusicPlayerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    private static final String[] TITLES = {"First", "Second", "Third"};

    private Context context;
    private NotificationManager notificationManager;
    private MediaPlayerActivity activity;
    private MusicPlayer player;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every source claims a 1000 ms duration and no preparation delay, so no track
                // needs real media.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Every asset shares the APK's descriptor: tell the tracks apart by their offset.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                // For example, an asset starting at offset 4096 becomes asset@4096. tagTracks
                // builds the same key, so its metadata attaches to the track the player opens.
                return "asset@" + offset;
            }
        });
        // The shared player outlives a test's application: give each test a fresh one.
        MusicPlayerHelper.initMusicPlayer(context);
        activity = Robolectric.setupActivity(MediaPlayerActivity.class);
        // The activity found the player from the line above and reused it, so this is the instance
        // the screen controls.
        player = MusicPlayerHelper.getMusicPlayer();
    }

    private void tagTracks() throws IOException {
        for (int i = 0; i < TITLES.length; i++) {
            // The start offset comes from the same openFd the player uses, so the key matches. A
            // null descriptor is fine because the transform ignores it.
            long offset = context.getAssets().openFd("sounds/sound" + (i + 1) + ".ogg").getStartOffset();
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(null, offset, 0),
                    MediaMetadataRetriever.METADATA_KEY_TITLE, TITLES[i]);
        }
    }

    private void tap(int position) {
        ((ListView) activity.findViewById(R.id.soundList)).performItemClick(null, position, position);
    }

    private String screen(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button in the posted notification's expanded view. */
    private void press(int id) {
        // The player's notification is read under id 0.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        // The RemoteViews is inflated into a throwaway parent so its buttons can be clicked like
        // real views.
        notification.bigContentView.apply(context, new FrameLayout(context)).findViewById(id).performClick();
        // Idling the main looper lets whatever the click posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedSoundPlaysWithItsNotification() {
        tap(1);
        assertTrue(player.isPlaying());
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Now playing:", shadowOf(notification).getContentTitle());
        // These fallback texts appear because this test never calls tagTracks, so the track has no
        // artist or title metadata.
        assertEquals("Unknown artist - Unknown track", shadowOf(notification).getContentText());
        TextView title = (TextView) notification.bigContentView.apply(context, new FrameLayout(context))
                .findViewById(R.id.notificationTitle);
        assertEquals("Unknown track", title.getText().toString());
        assertEquals(context.getString(R.string.pause), screen(R.id.playButton));
    }

    @Test
    public void notificationButtonsControlThePlayer() throws IOException {
        tagTracks();
        tap(2);
        assertEquals("Third", screen(R.id.trackTitle));

        press(R.id.notificationPlay);
        assertFalse(player.isPlaying());
        assertEquals(context.getString(R.string.play), screen(R.id.playButton));
        press(R.id.notificationPlay);
        assertTrue(player.isPlaying());
        assertEquals(context.getString(R.string.pause), screen(R.id.playButton));

        // Next from the last row wraps to the first, and back from the first returns to the last,
        // with playback continuing.
        press(R.id.notificationNext);
        assertEquals("First", screen(R.id.trackTitle));
        press(R.id.notificationBack);
        assertEquals("Third", screen(R.id.trackTitle));
        assertTrue(player.isPlaying());

        // Reopening the screen keeps the one player, so a press still arrives once.
        Robolectric.setupActivity(MediaPlayerActivity.class);
        assertSame(player, MusicPlayerHelper.getMusicPlayer());

        // Close must both stop playback and remove the notification, after a second screen has
        // been opened on the same player.
        press(R.id.notificationClose);
        assertFalse(player.isPlaying());
        assertNull(shadowOf(notificationManager).getNotification(0));
    }

    @Test
    public void completionFollowsTheScreensRepeatAndShuffleModes() throws IOException {
        tagTracks();
        tap(2);
        // Calling onCompletion directly stands for the track ending. Under NO_REPEATE, the end of
        // the last track moves to the first and stops, so the button reads play.
        player.onCompletion(player);
        assertEquals("First", screen(R.id.trackTitle));
        assertFalse(player.isPlaying());
        assertEquals(context.getString(R.string.play), screen(R.id.playButton));

        Button repeat = (Button) activity.findViewById(R.id.repeatButton);
        // Two clicks from NO_REPEATE reach REPEATE_ALL, whose label is entry 2 of repeat_modes.
        repeat.performClick();
        repeat.performClick();
        assertEquals(MusicPlayer.REPEATE_ALL, player.getRepeateMode());
        assertEquals(context.getResources().getStringArray(R.array.repeat_modes)[2], repeat.getText().toString());
        tap(2);
        player.onCompletion(player);
        // Under REPEATE_ALL the same wrap to First keeps playing.
        assertEquals("First", screen(R.id.trackTitle));
        assertTrue(player.isPlaying());

        repeat.performClick();
        repeat.performClick();
        assertEquals(MusicPlayer.SINGLE_TRACK_REPEATE, player.getRepeateMode());
        // Single-track repeat turns on looping, and a completion leaves the same track loaded.
        assertTrue(player.isLooping());
        player.onCompletion(player);
        assertEquals("First", screen(R.id.trackTitle));

        // One click from SINGLE_TRACK_REPEATE returns to REPEATE_ALL before shuffle is enabled.
        repeat.performClick();
        activity.findViewById(R.id.shuffleButton).performClick();
        assertTrue(player.isShuffleEnabled());
        assertEquals(context.getString(R.string.shuffle_on), screen(R.id.shuffleButton));
        // A shuffled pick is not predictable, so ten completions only check that each lands on one
        // of the three tagged tracks.
        for (int i = 0; i < 10; i++) {
            player.onCompletion(player);
            assertTrue(Arrays.asList(TITLES).contains(screen(R.id.trackTitle)));
        }
    }

    @Test
    public void initWithoutAKnownIdKeepsTheTrackAndStopEndsPlayback() throws IOException {
        tagTracks();
        tap(1);
        player.reset();
        // Neither an empty id nor an unknown one matches a Sound, and in both cases Second stays
        // loaded.
        player.init("");
        assertEquals("Second", player.getMediaMetadataRetriever().extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        player.reset();
        player.init("missing.ogg");
        assertEquals("Second", player.getMediaMetadataRetriever().extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));

        // Stopping through the helper ends playback and cancels the notification.
        MusicPlayerHelper.stopMusicPlayer();
        assertFalse(player.isPlaying());
        assertNull(shadowOf(notificationManager).getNotification(0));
    }
}
