/*
 * Exposes colour ids as static int fields that callers read instead of the source values. A
 * lettered block uses literal numbers. A named block copies R.color fields when the class
 * initializes.
 */
package app.util;

import com.app.lsnmall.R;

/**
 * None of these fields is final, so any class can reassign them and none can serve as a switch
 * case label.
 */
abstract public class ColorResources {

    /**
     * The four named fields in this block fall where colorC, colorD, colorK and colorL would go,
     * so no fields with those letters exist. Values rise with gaps, for example 2131034172 for
     * colorG, then 2131034345 for colorH.
     */
    public static int colorA = 2131034147;
    
    public static int colorB = 2131034148;
    
    public static int listRowHighlight = 2131034152;
    
    public static int listRowBackground = 2131034156;
    
    public static int colorE = 2131034170;
    
    public static int colorF = 2131034171;
    
    public static int colorG = 2131034172;
    
    public static int colorH = 2131034345;
    
    public static int colorI = 2131034346;
    
    public static int colorJ = 2131034347;
    
    public static int listValueOff = 2131034363;
    
    public static int listValueOn = 2131034364;
    
    public static int colorM = 2131034367;
    

    /**
     * Each field has the same name as the R.color field it copies, and is read once when the class
     * loads.
     */
    public static int bannerText = R.color.bannerText;
    public static int buttonTextOnDark = R.color.buttonTextOnDark;
    public static int buttonTextOnWhite = R.color.buttonTextOnWhite;
    public static int buttonTintOnWhite = R.color.buttonTintOnWhite;
    public static int closeButtonText = R.color.closeButtonText;
    public static int loginFormBackground = R.color.loginFormBackground;
    public static int popupBackgroundColor = R.color.popupBackgroundColor;
    public static int refreshColorPrimary = R.color.refreshColorPrimary;
    public static int refreshColorSecondary = R.color.refreshColorSecondary;
    public static int refreshColorTertiary = R.color.refreshColorTertiary;
}
