/*
 * Holds one shared MusicPlayer in a static field; each call to initMusicPlayer replaces it.
 */
package com.lorrilio.skinpackmcpe.mediaplayer;

import android.content.Context;

public class MusicPlayerHelper {

    private static MusicPlayer musicPlayer;

    public static void initMusicPlayer(Context context) {
        musicPlayer = new MusicPlayer(context);
    }

    public static MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * Requires an earlier call to initMusicPlayer; before that the field is null.
     */
    public static void stopMusicPlayer() {
        musicPlayer.stop();
    }
}
