package app.util;

public abstract class ResourceConstants {
    /**
     * Public, static and not final, so any class can reassign it.
     */
    public static int resourceId = 2131623936;
}
