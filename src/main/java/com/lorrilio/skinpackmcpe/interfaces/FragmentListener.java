/*
 * Callback that asks the host to switch fragments, passing a content id and a parameter.
 */
package com.lorrilio.skinpackmcpe.interfaces;

public interface FragmentListener {

    void changeFragment(String tag, boolean addToBackStack, String contentId, String param);

}
