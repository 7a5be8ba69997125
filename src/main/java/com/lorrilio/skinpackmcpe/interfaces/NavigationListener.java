/*
 * Callback that asks the host to open a screen by tag.
 */
package com.lorrilio.skinpackmcpe.interfaces;

public interface NavigationListener {

    void openScreen(String tag, boolean addToBackStack);

}
