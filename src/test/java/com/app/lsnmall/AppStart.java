package com.app.lsnmall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

/**
 * The start run (README): `mvn test -Dtest=AppStart`, optionally with -Dopenurl=URL (a deep link) or
 * -Dpush="key=value&key=value" (a push message's data, handed to the app's messaging service as FCM would).
 * Prints what the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent extra = null;
        if (System.getProperty("openurl") != null) {
            extra = new Intent().putExtra("openurl", System.getProperty("openurl"));
        }
        host.launch(extra);
        host.run(8000);
        if (System.getProperty("push") != null) {
            Bundle data = new Bundle();
            for (String kv : System.getProperty("push").split("&")) {
                String[] p = kv.split("=", 2);
                data.putString(p[0], p.length > 1 ? Uri.decode(p[1]) : "");
            }
            Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
            host.run(3000);
        }
        System.out.println("==== activities (app clock ms)\n" + String.join("\n", host.history));
        System.out.println("==== screen\n" + host.screen());
        System.out.println("==== server saw");
        for (StubServer.Request r : StubServer.requests()) System.out.println(r.host() + r.path() + " " + r.params().keySet());
        host.savePng(new File("target/start.png"));
        System.out.println("==== picture: target/start.png");
    }
}
