/*
 * Shows a web page in an embedded WebView with back, forward and reload buttons and a loading
 * spinner. newInstance stores the title and URL as fragment arguments, onAttach copies them into
 * fields, and onCreateView builds the view, wires the buttons, sets up cookies and browser
 * settings, then loads the URL. The page client reports each followed link to Flurry and sets
 * mIsLoadFinish when a page starts and finishes. updateProgressBar reads that flag to show or hide
 * the spinner.
 */
package com.pm.mercato.it;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends Fragment
{
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    private String webviewTitle;
    private String webviewUrl;
    private String originalWebviewUrl;
    /**
     * Whether the latest page event was a finish. It is written by the page client and read by
     * updateProgressBar.
     */
    private boolean mIsLoadFinish = false;
    private WebView mWebView;
    private ProgressBar progressBar;
    private ImageButton mButtonPrevious, mButtonNext, mButtonReload;


    /**
     * Title and URL travel in the argument bundle, which onAttach reads, so they are available
     * again whenever the fragment is re-created.
     */
    public static WebViewFragment newInstance(String title, String url){

        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment(){
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        if (getArguments() != null) {
            webviewTitle = getArguments().getString(ARG_TITLE);
            webviewUrl = getArguments().getString(ARG_URL);
            // Keeps a separate string copy of the first URL, because loadUrl later overwrites
            // webviewUrl. A null argument becomes the text "null" here.
            originalWebviewUrl =""+ webviewUrl;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        mWebView = rootView.findViewById(R.id.webview_main);
        mButtonPrevious = rootView.findViewById(R.id.btnPrevious);
        mButtonNext = rootView.findViewById(R.id.btnNext);
        mButtonReload = rootView.findViewById(R.id.btnReload);
        progressBar = rootView.findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner black by multiplying its drawable's colours.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.BLACK, PorterDuff.Mode.MULTIPLY);

        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
                // This runs before the new page's events arrive, so the spinner at first still
                // reflects the previous page event.
                updateProgressBar();

                // Once no history is left, the host activity's back handling runs, so pressing
                // previous on the first page leaves this screen.
                if(!mWebView.canGoBack()) {
                    getActivity().onBackPressed();
                }
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goForward();
                updateProgressBar();
            }
        });

        mButtonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                updateProgressBar();
            }
        });

        // Cookies are accepted and synced before the first load, so pages that keep sessions in
        // cookies work.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(mWebView.getContext());
        CookieSyncManager.getInstance().sync();
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A fixed mobile Chrome user agent is sent instead of the WebView's default.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; SUNSET Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.109 Mobile Safari/537.36");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Overview mode together with a wide viewport zooms out to fit pages laid out for a wider
        // screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(true);
        // Pages cannot read local files or content providers.
        mWebView.getSettings().setAllowContentAccess(false);
        mWebView.getSettings().setAllowFileAccess(false);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("URL", url);
                FlurryAgent.logEvent("Article_Read", articleParams);
                // Returning the default result lets the WebView load the link itself after the
                // Flurry event is logged.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Each page shows the progress bar when it starts and hides it when it has finished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                mIsLoadFinish = false;
                updateProgressBar();
            }

            public void onPageFinished(WebView view, String url)
            {
                mIsLoadFinish = true;
                updateProgressBar();
            }
        });

        // Loaded last, once the client is in place, so the first page fires onPageStarted and
        // shows the spinner.
        loadUrl(webviewUrl);

        return rootView;
    }

    /**
     * Needs mWebView, so it must be called after onCreateView. It also replaces webviewUrl with
     * the new address.
     */
    public void loadUrl(String url)  {
        webviewUrl = url;
        mWebView.loadUrl(url);
    }

    private void updateProgressBar() {
        if(mIsLoadFinish) {
            // GONE removes the bar from the layout as well as hiding it once the page has loaded.
            progressBar.setVisibility(ProgressBar.GONE);
        }
        else {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }
}
