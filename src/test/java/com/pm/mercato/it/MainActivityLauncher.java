/*
 * Runs the app against the local feed server and prints what a user would see: each row's two
 * lines of text, then the URL loaded after tapping the first row.
 */
package com.pm.mercato.it;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feedserver.FeedServer;

/**
 * Starts the app on Robolectric (the host) against the feed stand-in, prints the list's rows, taps
 * the first and prints the URL that the article's WebView loaded. Run by
 * `mvn -q test -Dtest=MainActivityLauncher`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher
{
    @Test
    public void start() throws Exception
    {
        // Set before the app starts, so that its URL connections go through the local server.
        FeedServer.startAsProxy();
        ListFragment list = MainActivityTest.startAndWaitForList();
        ListView listView = list.getListView();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            System.out.println(((TextView) row.findViewById(android.R.id.text1)).getText() + "\n    "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        // Position 0 with a null view is enough for ListView to reach onListItemClick.
        listView.performItemClick(null, 0, 0);
        // The fragment transaction is queued on the main looper; idling runs it, so the WebView
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Tapped the first row; the WebView loaded "
                + shadowOf((WebView) list.getActivity().findViewById(R.id.webview_main)).getLastLoadedUrl());
    }
}
