/*
 * Collects drawable-related ids as static int fields for other code to read. One block holds
 * literal values under lettered names. The other copies R.drawable fields once at class
 * initialization. The class is abstract with no methods, so it serves only as a holder of these
 * values.
 */
package app.util;

import com.app.lsnmall.R;

/**
 * Fields are public and not final, so a write anywhere changes the value every later reader sees;
 * none is a compile-time constant.
 */
abstract public class DrawableResources {

    /**
     * The upper-case block rises from 2131165471 to 2131165931. landingBannerPlaceholder sits
     * third in it, between dimenB and dimenD, so no dimenC field exists.
     */
    public static int dimenA = 2131165471;
    
    public static int dimenB = 2131165472;
    
    /**
     * LandingBannerAdapter passes this value to the Glide request's placeholder(...) call, so
     * changing it affects every banner load.
     */
    public static int landingBannerPlaceholder = 2131165473;
    
    public static int dimenD = 2131165477;
    
    public static int dimenE = 2131165485;
    
    public static int dimenF = 2131165514;
    
    public static int dimenG = 2131165515;
    
    public static int dimenH = 2131165520;
    
    public static int dimenI = 2131165521;
    
    public static int dimenJ = 2131165530;
    
    public static int dimenK = 2131165531;
    
    public static int dimenL = 2131165540;
    
    public static int dimenM = 2131165541;
    
    public static int dimenN = 2131165554;
    
    public static int dimenO = 2131165555;
    
    public static int dimenP = 2131165556;
    
    public static int dimenQ = 2131165557;
    
    /**
     * dimenR and dimenS jump to 2131165930 and 2131165931, far above dimenQ at 2131165557. The
     * upper-case letters still rise in numeric order.
     */
    public static int dimenR = 2131165930;
    
    public static int dimenS = 2131165931;
    
    /**
     * The lower-case series holds smaller values than the upper-case one, so nothing may assume
     * declaration order matches numeric order.
     */
    public static int dimenLowerA = 2131165278;
    
    /**
     * From dimenLowerC to dimenLowerL the values step by one (2131165395 to 2131165404). They then
     * skip to 2131165408 for dimenLowerM and run by one again up to dimenLowerV.
     */
    public static int dimenLowerB = 2131165370;
    
    public static int dimenLowerC = 2131165395;
    
    public static int dimenLowerD = 2131165396;
    
    public static int dimenLowerE = 2131165397;
    
    public static int dimenLowerF = 2131165398;
    
    public static int dimenLowerG = 2131165399;
    
    public static int dimenLowerH = 2131165400;
    
    public static int dimenLowerI = 2131165401;
    
    public static int dimenLowerJ = 2131165402;
    
    public static int dimenLowerK = 2131165403;
    
    public static int dimenLowerL = 2131165404;
    
    public static int dimenLowerM = 2131165408;
    
    public static int dimenLowerN = 2131165409;
    
    public static int dimenLowerO = 2131165410;
    
    public static int dimenLowerP = 2131165411;
    
    public static int dimenLowerQ = 2131165412;
    
    public static int dimenLowerR = 2131165413;
    
    public static int dimenLowerS = 2131165414;
    
    public static int dimenLowerT = 2131165415;
    
    public static int dimenLowerU = 2131165416;
    
    public static int dimenLowerV = 2131165417;
    
    public static int dimenLowerW = 2131165465;
    
    public static int dimenLowerX = 2131165466;
    
    public static int dimenLowerY = 2131165469;
    
    /**
     * dimenLowerZ at 2131165470 is exactly one below dimenA at 2131165471, so the two series meet
     * with no gap or overlap.
     */
    public static int dimenLowerZ = 2131165470;
    

    /**
     * Each named field copies its R.drawable field once when the class loads. The names mix styles
     * (navi_close_button, push_agree_background, shortcutCart), so look them up as written.
     */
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
    /**
     * The shortcut fields form one set, with shortcutDefault among them. Nothing in this class
     * maps a shortcut kind to its field.
     */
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
