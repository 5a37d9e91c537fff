/*
 * Runnable posted to the UI thread by PageEventClient that evaluates the owner's inject script in
 * its main web view and ignores any result.
 */
package com.app.lsnmall;

class ScriptRunnable implements Runnable {
    private final PageEventClient client;

    ScriptRunnable(PageEventClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        ByappsWebView.getMainWebView(client.owner).evaluateJavascript(ByappsWebView.getInjectScript(client.owner), null);
    }
}
