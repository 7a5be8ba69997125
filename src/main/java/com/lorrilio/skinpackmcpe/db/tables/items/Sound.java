/*
 * Immutable pair that MediaPlayerActivity builds for each asset under sounds: the file name as the
 * id and the sounds/-prefixed path as the value.
 */
package com.lorrilio.skinpackmcpe.db.tables.items;

/**
 * A sound the player can play: its id and its asset path, which MusicPlayer opens with openFd.
 */
public class Sound {

    private final String soundId;
    private final String value;

    public Sound(String soundId, String value) {
        this.soundId = soundId;
        this.value = value;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getValue() {
        return value;
    }
}
