/*
 * Web client that runs after each page load. It flushes cookies, waits briefly through the owner
 * and then checks login. When logged in, it loads the pending currentUrl or reloads the main web
 * view. When not, it retries the shop login through ReloadRunnable once a second, up to ten times.
 */
package com.app.lsnmall;

import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;

class PageFinishedClient extends ByappsWebView.ByappsWebClient {

    private final ByappsWebView owner;

    PageFinishedClient(ByappsWebView owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        CookieManager.getInstance().flush();
        ByappsWebView.callWaitBriefly(owner);

        if (owner.isLoggedIn()) {
            // An empty currentUrl or "reload" reloads the main web view. Other values are loaded
            // only if they start with http, and currentUrl is cleared in both cases.
            if (!owner.currentUrl.equals("") && !owner.currentUrl.equals("reload")) {
                if (owner.currentUrl.startsWith("http")) owner.loadPage(owner.currentUrl);
            } else {
                ByappsWebView.getMainWebView(owner).reload();
            }
            owner.currentUrl = "";
        } else if (ByappsWebView.getLoginRetries(owner) < 10) {
            // 로그인 상태가 아니면 1초 뒤 다시 시도 (최대 10회)
            ByappsWebView.setLoginRetries(owner, ByappsWebView.getLoginRetries(owner) + 1);
            new Handler().postDelayed(new ReloadRunnable(this), 1000);
            return;
        }

        // The retry counter kept via set/getLoginRetries is reset after success or after
        // the tenth retry.
        ByappsWebView.setLoginRetries(owner, 0);
    }
}
