package app.util;

import com.app.lsnmall.R;

/**
 * None of these fields is final, so any class can reassign them and none can serve as a switch
 * case label.
 */
abstract public class IntegerResources {

    public static int integerA = 2131034147;
    
    public static int integerB = 2131034148;
    
    public static int integerC = 2131034152;
    
    public static int integerD = 2131034156;
    
    public static int integerE = 2131034170;
    
    public static int integerF = 2131034171;
    
    public static int integerG = 2131034172;
    
    public static int integerH = 2131034345;
    
    public static int integerI = 2131034346;
    
    public static int integerJ = 2131034347;
    
    public static int integerK = 2131034363;
    
    public static int integerL = 2131034364;
    
    public static int integerM = 2131034367;
    

    // named members that the code reads, with the generated R values
    public static int bannerText = R.color.bannerText;
    public static int buttonTextOnDark = R.color.buttonTextOnDark;
    public static int buttonTextOnWhite = R.color.buttonTextOnWhite;
    public static int buttonTintOnWhite = R.color.buttonTintOnWhite;
    public static int closeButtonText = R.color.closeButtonText;
    public static int loginFormBackground = R.color.loginFormBackground;
    public static int naviTitleText = R.color.naviTitleText;
    public static int navi_title_text = R.color.navi_title_text;
    public static int popupBackgroundColor = R.color.popupBackgroundColor;
    public static int refreshColorPrimary = R.color.refreshColorPrimary;
    public static int refreshColorSecondary = R.color.refreshColorSecondary;
    public static int refreshColorTertiary = R.color.refreshColorTertiary;
    public static int titleTextColorOnDark = R.color.titleTextColorOnDark;
    public static int topBarText = R.color.topBarText;
}
