/*
 * Launch screen that fetches the feed at rss_url in the background and lists each entry's title.
 * When the load reports a connection failure, it shows a short no_internet toast instead. Its
 * music button opens MediaPlayerActivity. The activity is both the context and the callback of the
 * load, so the result arrives through onLoadFinished or onConnectionInternet.
 */
package com.lorrilio.skinpackmcpe.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrilio.skinpackmcpe.R;
import com.lorrilio.skinpackmcpe.interfaces.IAsyncTask;
import com.lorrilio.skinpackmcpe.models.rss.RSSEntry;
import com.lorrilio.skinpackmcpe.utils.RssAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: shows the news feed and opens the music player.
 */
public class MainActivity extends Activity implements IAsyncTask {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.musicButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MediaPlayerActivity.class));
            }
        });

        // Started last, after the button is wired. The activity passes itself twice: as the
        // context and as the IAsyncTask that receives the outcome.
        new RssAsyncTask(getString(R.string.rss_url), this, this).execute();
    }

    @Override
    public void onLoadFinished(List<RSSEntry> entries) {
        // Titles keep the feed's order, so list row n is the n-th item. An empty result still sets
        // an adapter, just an empty one.
        List<String> titles = new ArrayList<>();
        for (RSSEntry entry : entries) {
            titles.add(entry.getTitle());
        }
        ((ListView) findViewById(R.id.newsList)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onConnectionInternet() {
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }
}
