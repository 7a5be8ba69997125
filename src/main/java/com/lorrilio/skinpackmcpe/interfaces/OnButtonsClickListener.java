package com.lorrilio.skinpackmcpe.interfaces;

/**
 * Actions for the player notification buttons. MusicPlayer implements them and
 * SwitchButtonListener calls them.
 */
public interface OnButtonsClickListener {
    /**
     * This method will be invoked when player stopped, and user click in
     * widget on button "play"
     */
    void startPlay();

    /**
     * This method will be invoked when player started, and user click in
     * widget on button "play"
     */
    void stopPlay();

    /**
     * This method will be invoked when user click in widget on button "next"
     */
    void next();

    /**
     * This method will be invoked when user click in widget on button "back"
     */
    void back();

    /**
     * This method will be invoked when user click in widget on button "close"
     */
    void pause();
}
