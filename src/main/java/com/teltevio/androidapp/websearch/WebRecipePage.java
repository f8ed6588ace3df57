/*
 * Hosts one search hit's web page inside a pager page: a WebView, a progress bar with a label
 * naming the host, and a bottom page-number indicator. showRecipe binds a hit and resets the
 * progress display but loads nothing; loading starts when an EventBus RecipeIdEvent with this
 * hit's id arrives, and ScrollingEvents show and fade the page indicator. Widgets are looked up in
 * onFinishInflate, events are received from attach until destroyWebView, and detaching destroys
 * the WebView, so the page must not be bound again after that.
 */
package com.teltevio.androidapp.websearch;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltevio.androidapp.R;
import com.teltevio.androidapp.EventMessages.RecipeIdEvent;
import com.teltevio.androidapp.EventMessages.ScrollingEvent;
import com.teltevio.androidapp.util.NetworkUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class WebRecipePage extends RelativeLayout {
    private SearchHit recipe;
    private WebView webView;
    private ProgressBar progressBar;
    private Resources resources;
    private TextView progressText;
    /**
     * Per-recipe flags, replaced only when showRecipe binds a different hit: reloadAllowed gates
     * reloadRecipe and progressFaded keeps the fade-out from repeating.
     */
    private SearchFlags loadState;
    private String host;
    private TextView bottomIndicator;

    public WebRecipePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebRecipePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebRecipePage(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // setupWebView needs the child views, which can be found only once inflation has finished.
        setupWebView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupWebView() {
        resources = getResources();

        webView = (WebView) findViewById(R.id.websearch_webview);
        progressBar = (ProgressBar) findViewById(R.id.websearch_webview_progress);
        progressText = (TextView) findViewById(R.id.websearch_webview_progress_text);
        bottomIndicator = (TextView) findViewById(R.id.websearch_webview_bottom_indicator);

        // The maximum equals the value at which onProgressChanged fades the bar out, so the bar is
        // full just as the fade starts.
        progressBar.setMax(89);

        // A plain WebViewClient makes links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Content and file access are off; the two file-URL settings exist only from Jelly Bean
        // on, hence the version check.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        if(NetworkUtil.isJellyBeanOrHigher()) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reports of 2 or less are ignored, so early callbacks never pull the bar below
                // the value showRecipe starts it at.
                if(newProgress > 2) {
                    progressBar.setProgress(newProgress);
                }

                // The label is rewritten on every report, so it always names the host of the hit
                // currently bound.
                progressText.setText(String.format(resources.getString(R.string.websearch_loadingpage), host));

                // The loadState.progressFaded flag makes the fade-out run only once for each loadState.
                if(newProgress >= 89) {
                    if(loadState != null && !loadState.progressFaded) {
                        loadState.progressFaded = true;
                        progressText.animate().alpha(0.0f).setDuration(300);
                        progressBar.animate().alpha(0.0f).setDuration(300);
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Below Jelly Bean the WebView uses a software layer while attached; onDetachedFromWindow
        // resets the layer type.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        super.onAttachedToWindow();
        // Events are received only while attached; destroyWebView, called on detach, unregisters.
        EventBus bus = EventBus.getDefault();
        bus.register(this, ScrollingEvent.class);
        bus.register(this, RecipeIdEvent.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        if(bottomIndicator != null) {
            bottomIndicator.clearAnimation();
        }

        destroyWebView();
    }

    /**
     * While the pager scrolls the indicator is fully shown and any pending fade cancelled; once
     * scrolling stops it fades to transparent over 400 ms after a 1250 ms delay.
     */
    public void onEventMainThread(ScrollingEvent scrollingEvent) {
        if(scrollingEvent.isScrolling()) {
            bottomIndicator.setAlpha(1.0f);
            bottomIndicator.animate().cancel();
        } else {
            bottomIndicator.setAlpha(1.0f);
            bottomIndicator.animate().alpha(0.0f).setDuration(400).setStartDelay(1250);
        }
    }

    public void onEventMainThread(RecipeIdEvent recipeIdEvent) {
        // Only the page whose recipe id matches reacts, and reloadRecipe clears loadState.reloadAllowed
        // so the same page reloads at most once.
        if(recipeIdEvent.getRecipeId() == recipe.getRecipeId()) {
            if(loadState != null && loadState.reloadAllowed) {
                reloadRecipe();
            }
        }
    }

    public void showRecipe(SearchHit recipe, int pos, int count) {
        // A pos of -1 leaves the pagination text unchanged.
        if(pos != -1) {
            bottomIndicator.setText(String.format(resources.getString(R.string.pagination), pos, count));
        }

        // The state is reset only when the recipe changes; binding the same recipe again, or none,
        // keeps the current progress.
        if(recipe != null && (this.recipe == null || this.recipe.getRecipeId() != recipe.getRecipeId())) {
            try {
                URL url = new URL(recipe.getUrl());
                host = url.getHost();
                host = StringUtils.replace(host, "www.", "");
            } catch (MalformedURLException ex) {
                host = "";
            }

            this.recipe = recipe;

            progressText.setText(String.format(resources.getString(R.string.websearch_loadingpage), host));
            // Pending fades are cleared and both widgets made opaque again, so a page reused for a
            // new hit shows its progress from the start at 2.
            progressBar.clearAnimation();
            progressText.clearAnimation();
            progressBar.setAlpha(1.0f);
            progressBar.setProgress(2);
            progressText.setAlpha(1.0f);

            webView.clearView();

            // Fresh flags let the new hit fade its progress and reload independently of the
            // previous hit.
            loadState = new SearchFlags();
        }
    }

    /**
     * reloadAllowed is cleared before loading, so a repeated RecipeIdEvent for the same hit does
     * not load it again; only binding a different hit creates new flags.
     */
    private void reloadRecipe() {
        if(recipe != null) {
            loadState.reloadAllowed = false;
            webView.loadUrl(recipe.getUrl());
        }
    }

    /**
     * Stops the load and shows a blank page while keeping the WebView usable, unlike
     * destroyWebView.
     */
    public void stopLoading() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearView();
    }

    /**
     * Loads a blank page, stops event delivery and destroys the WebView, then nulls the field;
     * nothing on this page may be called afterwards.
     */
    public void destroyWebView() {
        webView.loadUrl("about:blank");
        EventBus.getDefault().unregister(this);
        webView.destroy();
        webView = null;
    }
}
