/*
 * Callback for a load of RSS entries, and for a connection event.
 */
package com.lorrilio.skinpackmcpe.interfaces;

import com.lorrilio.skinpackmcpe.models.rss.RSSEntry;

import java.util.List;

public interface IAsyncTask {
  void onLoadFinished(List<RSSEntry> entries);
  void onConnectionInternet();
}
