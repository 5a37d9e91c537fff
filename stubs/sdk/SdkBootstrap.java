// Stand-in for an outside SDK (sdk.SdkBootstrap) that no registry serves and can't be had:
// only the member the app calls, so the app's start runs; it starts no outside service.
package sdk;

import android.app.Application;

public class SdkBootstrap {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
