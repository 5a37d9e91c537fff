/*
 * Returns a new ShortcutInfo.Builder for the given context and shortcut id.
 */
package app.util;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilderFactory {
    public static ShortcutInfo.Builder createBuilder(Context ctx, String id) {
        return new ShortcutInfo.Builder(ctx, id);
    }
}
