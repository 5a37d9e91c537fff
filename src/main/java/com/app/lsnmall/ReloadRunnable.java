/*
 * Runnable posted by PageFinishedClient that retries the shop login on the MainActivity held in
 * MainActivity.appContext.
 */
package com.app.lsnmall;

class ReloadRunnable implements Runnable {
    private final PageFinishedClient client;

    ReloadRunnable(PageFinishedClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        ((MainActivity) MainActivity.appContext).loginShop();
    }
}
