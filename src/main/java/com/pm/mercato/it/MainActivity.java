/*
 * Shows one list holding the items of all configured feeds, and swaps it for an article view when
 * a row is tapped. The activity only places EntryListFragment into the content frame. The
 * fragment's onCreate starts a worker thread that downloads and parses each feed in
 * Config.feedURLs in turn, then hands the collected Entry list to the UI thread, where
 * EntryAdapter draws the rows. A tap replaces the list with a WebViewFragment for that entry.
 */
package com.pm.mercato.it;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of every feed in Config and opens a tapped one in WebViewFragment.
 */
public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the list itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new EntryListFragment()).commit();
        }
    }

    public static class EntryListFragment extends ListFragment
    {
        /**
         * Fetches the feeds off the UI thread; the list gets its adapter once all are read, unless
         * the fragment has gone meanwhile. A feed that can't be fetched is logged and skipped.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Created on the UI thread, so runnables posted to it run on that thread's looper,
            // where views may be touched.
            final Handler uiHandler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Entry> entries = new ArrayList<Entry>();
                    for (String feedURL : Config.feedURLs) {
                        try {
                            // Entries keep feed order: all items of the first feed, then those of
                            // the next.
                            entries.addAll(new RSSXmlParser().parse(new URL(feedURL).openStream()));
                        } catch (Exception e) {
                            Log.e("MainActivity", feedURL + ": " + e);
                        }
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                setListAdapter(new EntryAdapter(entries));
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id)
        {
            Entry entry = (Entry) l.getItemAtPosition(position);
            // addToBackStack lets Back return to the list instead of leaving the activity.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebViewFragment.newInstance(entry.title, entry.link))
                    .addToBackStack(null).commit();
        }

        /**
         * The title, and beneath it the date and the summary.
         */
        private class EntryAdapter extends ArrayAdapter<Entry>
        {
            EntryAdapter(List<Entry> entries)
            {
                // simple_list_item_2 gives each row text1 and text2; naming text1 tells
                // ArrayAdapter which view to fill.
                super(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, entries);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The base class reuses convertView when one is given and writes the entry's
                // toString() into text1, which the next lines overwrite.
                View row = super.getView(position, convertView, parent);
                Entry entry = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(entry.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(entry.getDateString() + "  " + entry.summary);
                return row;
            }
        }
    }
}
