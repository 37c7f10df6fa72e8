/*
 * Robolectric tests of the list and article screens, run against the local feed server, which is
 * started once for the class. startAndWaitForList builds MainActivity and polls until the worker
 * thread's adapter arrives. openArticle taps a row and keeps the activity in the field, so later
 * checks can find the article's buttons and the current fragment. Flurry calls are caught by
 * ShadowFlurryAgent only in the test that names it in its Config.
 */
package com.pm.mercato.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private MainActivity activity;

    @BeforeClass
    public static void startFeedServer() throws Exception
    {
        FeedServer.startAsProxy();
    }

    /**
     * Starts the app and waits until it has read the feeds. The launcher uses it too.
     */
    static ListFragment startAndWaitForList() throws InterruptedException
    {
        // setup() runs create, start and resume, so the list fragment is attached and its fetch
        // thread has started.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // At most 500 rounds of 20 ms, about 10 s; the loop ends early once the adapter is set.
        for (int i = 0; i < 500 && list.getListAdapter() == null; i++) {
            Thread.sleep(20);
            // The worker posts setListAdapter to the main looper, which Robolectric runs only when
            // it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void listsTheItemsOfEveryFeed() throws Exception
    {
        ListAdapter adapter = startAndWaitForList().getListAdapter();
        assertEquals(6, adapter.getCount());
        assertEquals("Nuovo allenatore in arrivo", ((Entry) adapter.getItem(2)).title);
    }

    @Test
    public void skipsAFeedThatCannotBeFetched() throws Exception
    {
        List<String> feedURLs = Config.feedURLs;
        // No file exists for the first URL, so the server answers 404 and openStream throws; the
        // count of 2 comes from the other feed alone.
        Config.feedURLs = Arrays.asList("http://www.gazzetta.it/rss/missing.xml", feedURLs.get(2));
        try {
            assertEquals(2, startAndWaitForList().getListAdapter().getCount());
        } finally {
            // Config.feedURLs is static, so it is put back even when the assertion fails, keeping
            // later tests on the full list.
            Config.feedURLs = feedURLs;
        }
    }

    private WebView openArticle(int position) throws Exception
    {
        ListFragment list = startAndWaitForList();
        activity = (MainActivity) list.getActivity();
        list.getListView().performItemClick(null, position, position);
        // The replace transaction is committed asynchronously; idling applies it before the
        // WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.webview_main);
    }

    @Test
    public void tappedArticleLoadsAndItsButtonsReachTheWebView() throws Exception
    {
        WebView webView = openArticle(1);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("http://www.gazzetta.it/calcio/derby.shtml", shadowWebView.getLastLoadedUrl());
        assertFalse(webView.getSettings().getSavePassword());
        // Three pages in the history, as if two links were followed in the page.
        for (String url : new String[] {"http://x/1", "http://x/2", "http://x/3"}) {
            shadowWebView.pushEntryToHistory(url);
        }

        activity.findViewById(R.id.btnPrevious).performClick();
        activity.findViewById(R.id.btnNext).performClick();
        activity.findViewById(R.id.btnReload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button makes exactly one call on the WebView, and the article stays open.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertEquals(1, shadowWebView.getGoForwardInvocations());
        assertEquals(1, shadowWebView.getReloadInvocations());
        assertTrue(currentFragment() instanceof WebViewFragment);

        // Two steps back reach the start of the history, and the second leaves for the list.
        activity.findViewById(R.id.btnPrevious).performClick();
        assertTrue(currentFragment() instanceof WebViewFragment);
        activity.findViewById(R.id.btnPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentFragment() instanceof ListFragment);
    }

    /** Records the events that the app hands to Flurry. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent
    {
        /**
         * Static, so the events of every test that installs this shadow collect in one list;
         * nothing here clears it.
         */
        static List<String> events = new ArrayList<String>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters)
        {
            events.add(eventId + " " + parameters);
            // Returning the recorded status lets callers go on as if the event had been sent.
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowFlurryAgent.class)
    public void webViewClientHidesProgressAndLogsNavigationToFlurry() throws Exception
    {
        WebView webView = openArticle(0);
        View progressBar = activity.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "http://x/1");
        assertEquals(View.GONE, progressBar.getVisibility());

        // false leaves loading the link to the WebView itself, while the client still logs
        // Article_Read with the URL as its parameter.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://x/2"));
        assertEquals(Arrays.asList("Article_Read {URL=http://x/2}"), ShadowFlurryAgent.events);
    }

    private Object currentFragment()
    {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
