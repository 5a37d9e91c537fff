package app.util;

import com.app.lsnmall.R;

public abstract class ResourceConstants {
    /**
     * Public, static and not final, so any class can reassign it.
     */
    public static int resourceId = 2131623936;

    // named members that the code reads, with the generated R values
    public static int appIcon = R.mipmap.ic_launcher;
}
