/*
 * Maps layout names to layout resource ids for setContentView and inflate. The first group holds
 * integer literals, which only work while they equal the ids the build generates for those
 * layouts. The second group reads R.layout and follows the build. Every field is a non-final
 * static, so assigning one at runtime changes each later inflation that reads it.
 */
package app.util;

import com.app.lsnmall.R;

/**
 * R.layout
 */
abstract public class LayoutResources {

    public static int layoutA = 2131493009;
    
    public static int settingsListRow = 2131493013;
    
    public static int listSectionRow = 2131493014;
    
    public static int layoutD = 2131493017;
    
    public static int layoutLowerA = 2131492894;
    
    public static int layoutLowerB = 2131492895;
    
    public static int layoutLowerC = 2131492896;
    
    public static int layoutLowerD = 2131492897;
    
    public static int layoutLowerE = 2131492898;
    
    public static int layoutLowerF = 2131492899;
    
    public static int layoutLowerG = 2131492900;
    
    public static int layoutLowerH = 2131492901;
    
    public static int layoutLowerI = 2131492902;
    
    public static int layoutLowerJ = 2131492903;
    
    /**
     * CustomDialog passes this id to setContentView.
     */
    public static int dialogLayout = 2131492909;
    
    public static int layoutLowerL = 2131492910;
    
    public static int layoutLowerM = 2131492912;
    
    public static int layoutLowerN = 2131492930;
    
    public static int layoutLowerO = 2131492931;
    
    public static int layoutLowerP = 2131492935;
    
    public static int layoutLowerQ = 2131492936;
    
    public static int layoutLowerR = 2131492939;
    
    /**
     * LandingRecyclerAdapter inflates each row from this id.
     */
    public static int itemLayout = 2131492940;
    
    /**
     * LandingBannerAdapter inflates each banner page from this id.
     */
    public static int bannerItemLayout = 2131492941;
    
    public static int plainListRow = 2131492942;
    
    public static int layoutLowerV = 2131492943;
    
    public static int layoutLowerW = 2131492944;
    
    public static int layoutLowerX = 2131492988;
    
    public static int layoutLowerY = 2131492990;
    
    public static int layoutLowerZ = 2131493006;
    

    /**
     * From here on, values come from the generated R class, so renaming or removing one of these
     * layouts breaks compilation instead of surfacing only at runtime.
     */
    public static int activityLogin = R.layout.activity_login;
    public static int activityMain = R.layout.activity_main;
    public static int activitySplash = R.layout.activity_splash;
    public static int activity_noti_settings = R.layout.activity_noti_settings;
    public static int activity_notice = R.layout.activity_notice;
    public static int activity_pop_banner = R.layout.activity_pop_banner;
    public static int customTitle = R.layout.custom_title_bar;
    public static int custom_title = R.layout.custom_title;
    public static int fragmentMain = R.layout.fragment_main;
    public static int langSettings = R.layout.lang_settings;
    public static int loadingDialog = R.layout.loading_dialog;
    public static int popBannerRolling = R.layout.pop_banner_rolling;
    public static int pushPopup = R.layout.push_popup;
    public static int sectionRow = R.layout.section_row;
    public static int settingRow = R.layout.setting_row;
    public static int settingsScreen = R.layout.settings_screen;
    public static int shoppingLive = R.layout.shopping_live;
    public static int tabMenu = R.layout.tab_menu;
    public static int tabMenuItem = R.layout.tab_menu_item;
    public static int touchImageActivity = R.layout.touch_image_activity;
    public static int touchImagePage = R.layout.touch_image_page;
    public static int uploadDialog = R.layout.upload_dialog;
    public static int webviewActivity = R.layout.webview_activity;
}
