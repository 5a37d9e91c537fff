/*
 * Holds static resource id ints, including the launcher mipmap icon.
 */
package app.util;

import com.app.lsnmall.R;

public abstract class MipmapResources {
    public static int resourceId = 2131623936;

    public static int appIcon = R.mipmap.ic_launcher;
}
