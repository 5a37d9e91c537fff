/*
 * Web client for a ByappsWebView that does several things on each page start. It starts the
 * progress bar when not in full screen, runs the owner's build script once, injects the owner's
 * script on matching hosts and sets button visibility for one host screen. On page finish and on
 * scale change it reports back to the owner. It reaches the owner's state through static
 * ByappsWebView accessors and runs injection through a ScriptRunnable posted to the activity's UI
 * thread.
 */
package com.app.lsnmall;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import app.util.ViewResources;

import java.net.MalformedURLException;
import java.net.URL;

class PageEventClient extends ByappsWebView.ByappsWebClient {
    final ByappsWebView owner;
    private final Boolean hostCheck;

    PageEventClient(ByappsWebView owner, Boolean hostCheck) {
        // ByappsWebClient is an inner class of ByappsWebView, so its constructor must be bound to
        // this owner instance.
        owner.super();
        this.owner = owner;
        this.hostCheck = hostCheck;
    }

    @Override public void onPageFinished(WebView view, String url) {
        Log.d(ByappsWebView.getLogTag(owner), "mweb onPageFinished:"+url);
        super.onPageFinished(view, url);
        // callOnPageResumed runs after the superclass has handled each finished page.
        ByappsWebView.callOnPageResumed(owner);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap icon) {
        super.onPageStarted(view, url, icon);
        if(ByappsWebView.isFullScreen(owner)==false && ByappsWebView.getProgressBar(owner)!=null) {
            ByappsWebView.callStartProgress(owner);
        }

        // isLoading works as a one-shot flag: it is cleared before triggerBuildScript, so only the
        // first page start after it is set runs the build script.
        if(owner.isLoading){
            owner.isLoading = false;
            ByappsWebView.triggerBuildScript(owner);
        }

        // Injection needs hostCheck and a non-empty inject script, and only http and https URLs
        // are checked.
        if(hostCheck && !ByappsWebView.getInjectScript(owner).equals(""))
        {
            if(url.startsWith("http:") || url.startsWith("https:")) {
                boolean apply = false;
                try {
                    String strHost = new URL(url).getHost();
                    // apply becomes true as soon as an entry's host equals the page host, ignoring
                    // case.
                    if (matchesHost("https://m.shop.example", strHost))
                        apply = true;
                    else if (matchesHost("", strHost))
                        apply = true;
                    else if (matchesHost("", strHost))
                        apply = true;
                    else if (matchesHost("", strHost))
                        apply = true;
                    else if (matchesHost("", strHost))
                        apply = true;
                    else if (matchesHost("", strHost))
                        apply = true;
                } catch (MalformedURLException e) {
                    // A malformed URL is rethrown as an unchecked exception.
                    throw new RuntimeException(e);
                }
                // WebView calls must run on the UI thread, so the script is evaluated through
                // ScriptRunnable posted there.
                if (apply) ByappsWebView.getActivity(owner).runOnUiThread(new ScriptRunnable(this));
            }
        }

        // On ShoppingLive, "byapps/channels" pages show only closeButtonLayout. Other pages hide it and
        // show the sound and close image layouts, plus the PiP button's on API 26 and up.
        if(ByappsWebView.getHostScreen(owner).equals("ShoppingLive"))
        {
            if(url.contains("byapps/channels"))
            {
                owner.getRootView().findViewById(ViewResources.closeButtonLayout).setVisibility(View.VISIBLE);
                owner.getRootView().findViewById(ViewResources.soundButtonLayout).setVisibility(View.GONE);
                owner.getRootView().findViewById(ViewResources.pipButtonLayout).setVisibility(View.GONE);
                owner.getRootView().findViewById(ViewResources.closeImageLayout).setVisibility(View.GONE);
            }
            else
            {
                owner.getRootView().findViewById(ViewResources.closeButtonLayout).setVisibility(View.GONE);
                // Picture-in-picture needs API 26, so below that the PiP button keeps its current
                // visibility.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    owner.getRootView().findViewById(ViewResources.pipButtonLayout).setVisibility(View.VISIBLE);
                }
                owner.getRootView().findViewById(ViewResources.soundButtonLayout).setVisibility(View.VISIBLE);
                owner.getRootView().findViewById(ViewResources.closeImageLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    private static boolean matchesHost(String entry, String host) {
        if (entry == null || host == null || entry.isEmpty() || host.isEmpty()) return false;
        String entryHost = entry;
        if (entry.contains("://")) {
            try {
                entryHost = new URL(entry).getHost();
            } catch (MalformedURLException e) {
                return false;
            }
        }
        return entryHost.equalsIgnoreCase(host);
    }

    @Override public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // The new scale is stored through setPageScale.
        ByappsWebView.setPageScale(owner, newScale);
    }
}
