/*
 * Downloads an RSS feed off the UI thread and passes the parsed entries to an IAsyncTask callback.
 * doInBackground opens the URL and parses the stream with RSSParser, storing any exception instead
 * of throwing it. onPostExecute then checks that stored exception to call either onLoadFinished or
 * onConnectionInternet.
 */
package com.lorrilio.skinpackmcpe.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrilio.skinpackmcpe.interfaces.IAsyncTask;
import com.lorrilio.skinpackmcpe.models.rss.RSSEntry;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.xml.sax.InputSource;

public class RssAsyncTask extends AsyncTask<Void, Void, List<RSSEntry>> {

    private IAsyncTask asyncTask;
    private String urlStr;
    private URL url;
    /**
     * Set only in doInBackground; a non-null value sends onPostExecute down the
     * onConnectionInternet path.
     */
    private Exception exception = null;
    private Context context;
    private RSSParser parser;

    public RssAsyncTask() {}

    public RssAsyncTask(String urlStr, IAsyncTask asyncTask, Context context) {
        this.urlStr = urlStr;
        this.asyncTask = asyncTask;
        this.context = context;
    }

    @Override
    protected List<RSSEntry> doInBackground(Void... params) {
        List<RSSEntry> list = null;
        try {
            parser = new RSSParser();
            url = new URL(urlStr);
            InputStream in = url.openStream();
            try {
                list = parser.parse(new InputSource(in));
            } finally {
                // Closes the stream even when parsing throws, and the exception still reaches the
                // outer catch.
                in.close();
            }
        } catch (Exception e) {
            exception = e;
        }
        return list;
    }


    @Override
    protected void onPostExecute(List<RSSEntry> list) {
        // Any failure, whether a malformed URL, a network error or a parse error, counts as a
        // connection problem here.
        if(exception == null) {
            asyncTask.onLoadFinished(list);
        } else {
            asyncTask.onConnectionInternet();
        }
    }

}
