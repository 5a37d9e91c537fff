package app.util;

import com.app.lsnmall.R;

/**
 * Fields are public and not final, so a write anywhere changes the value every later reader sees;
 * none is a compile-time constant.
 */
abstract public class DrawableResources {

    public static int drawableA = 2131165471;
    
    public static int drawableB = 2131165472;
    
    /**
     * LandingBannerAdapter passes this value to the Glide request's placeholder(...) call, so
     * changing it affects every banner load.
     */
    public static int landingBannerPlaceholder = 2131165473;
    
    public static int drawableD = 2131165477;
    
    public static int drawableE = 2131165485;
    
    public static int drawableF = 2131165514;
    
    public static int drawableG = 2131165515;
    
    public static int drawableH = 2131165520;
    
    public static int drawableI = 2131165521;
    
    public static int drawableJ = 2131165530;
    
    public static int drawableK = 2131165531;
    
    public static int drawableL = 2131165540;
    
    public static int drawableM = 2131165541;
    
    public static int drawableN = 2131165554;
    
    public static int drawableO = 2131165555;
    
    public static int drawableP = 2131165556;
    
    public static int drawableQ = 2131165557;
    
    public static int drawableR = 2131165930;
    
    public static int drawableS = 2131165931;
    
    /**
     * The lower-case series holds smaller values than the upper-case one, so nothing may assume
     * declaration order matches numeric order.
     */
    public static int drawableLowerA = 2131165278;
    
    public static int drawableLowerB = 2131165370;
    
    public static int drawableLowerC = 2131165395;
    
    public static int drawableLowerD = 2131165396;
    
    public static int drawableLowerE = 2131165397;
    
    public static int drawableLowerF = 2131165398;
    
    public static int drawableLowerG = 2131165399;
    
    public static int drawableLowerH = 2131165400;
    
    public static int drawableLowerI = 2131165401;
    
    public static int drawableLowerJ = 2131165402;
    
    public static int drawableLowerK = 2131165403;
    
    public static int drawableLowerL = 2131165404;
    
    public static int drawableLowerM = 2131165408;
    
    public static int drawableLowerN = 2131165409;
    
    public static int drawableLowerO = 2131165410;
    
    public static int drawableLowerP = 2131165411;
    
    public static int drawableLowerQ = 2131165412;
    
    public static int drawableLowerR = 2131165413;
    
    public static int drawableLowerS = 2131165414;
    
    public static int drawableLowerT = 2131165415;
    
    public static int drawableLowerU = 2131165416;
    
    public static int drawableLowerV = 2131165417;
    
    public static int drawableLowerW = 2131165465;
    
    public static int drawableLowerX = 2131165466;
    
    public static int drawableLowerY = 2131165469;
    
    public static int drawableLowerZ = 2131165470;
    

    public static int backButtonBackground = R.drawable.back_button_background;
    public static int bannerBackground = R.drawable.banner_background;
    public static int bannerClose = R.drawable.banner_close;
    public static int bannerError = R.drawable.banner_error;
    public static int bannerPlaceholder = R.drawable.banner_placeholder;
    public static int closeButtonBackground = R.drawable.close_button_background;
    public static int closeButtonOnDark = R.drawable.close_button_on_dark;
    public static int navi_close_button = R.drawable.navi_close_button;
    public static int popupBackground = R.drawable.popup_background;
    public static int progressStart = R.drawable.progress_start;
    public static int push_agree_background = R.drawable.push_agree_background;
    public static int shortcutCart = R.drawable.shortcut_cart;
    public static int shortcutCoupon = R.drawable.shortcut_coupon;
    public static int shortcutDefault = R.drawable.shortcut_default;
    public static int shortcutDelivery = R.drawable.shortcut_delivery;
    public static int shortcutMypage = R.drawable.shortcut_mypage;
    public static int shortcutNews = R.drawable.shortcut_news;
    public static int shortcutOrder = R.drawable.shortcut_order;
    public static int shortcutPush = R.drawable.shortcut_push;
    public static int shortcutSettings = R.drawable.shortcut_settings;
    public static int soundOffIcon = R.drawable.sound_off_icon;
    public static int soundOnIcon = R.drawable.sound_on_icon;
}
