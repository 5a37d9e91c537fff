/*
 * Holds one public, non-final static int, named as a theme style id, that any code can read or
 * reassign at runtime.
 */
package app.util;

public abstract class ThemeIds {
    public static int themeStyleId = 2131886326;
}
