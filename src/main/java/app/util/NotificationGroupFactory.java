/*
 * Builds a new NotificationChannelGroup from an id and a name in one static call.
 */
package app.util;

import android.app.NotificationChannelGroup;

public abstract class NotificationGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
