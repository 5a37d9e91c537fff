/*
 * Maps view names to view ids that the dialog and the adapters pass to findViewById. Literal
 * values sit in the first group and R.id references in the second. A literal id only works while
 * it matches the id the build assigns. The view behind each id must also be of the class it is
 * cast or assigned to at the call site, or a ClassCastException follows.
 */
package app.util;

import com.app.lsnmall.R;

/**
 * R.id
 */
abstract public class ViewResources {

    /**
     * These are view ids passed to findViewById. Each must match an id in the inflated layout, or
     * the lookup returns null and the next call on it throws. bannerImage is the banner ImageView in
     * LandingBannerAdapter. No field is final, so none can be a switch case label.
     */
    public static int bannerImage = 2131296512;
    
    public static int viewA0 = 2131296704;
    
    public static int viewB = 2131296513;
    
    public static int viewB0 = 2131296705;
    
    public static int viewC = 2131296524;
    
    public static int viewC0 = 2131296706;
    
    public static int viewD = 2131296539;
    
    public static int viewD0 = 2131296707;
    
    public static int viewE = 2131296544;
    
    public static int viewE0 = 2131296708;
    
    public static int viewF = 2131296545;
    
    public static int viewF0 = 2131296709;
    
    public static int viewG = 2131296546;
    
    public static int viewG0 = 2131296710;
    
    public static int viewH = 2131296547;
    
    public static int viewH0 = 2131296711;
    
    public static int viewI = 2131296548;
    
    public static int viewI0 = 2131296714;
    
    public static int viewJ = 2131296549;
    
    public static int viewJ0 = 2131296716;
    
    public static int viewK = 2131296550;
    
    public static int listSectionTitle = 2131296745;
    
    public static int viewL = 2131296551;
    
    public static int viewL0 = 2131296749;
    
    public static int viewM = 2131296552;
    
    public static int viewM0 = 2131296757;
    
    public static int rowChevron = 2131296563;
    
    public static int viewN0 = 2131296758;
    
    public static int rowCheck = 2131296564;
    
    public static int viewO0 = 2131296765;
    
    public static int rowIcon = 2131296565;
    
    public static int viewP0 = 2131296766;
    
    public static int rowTitle = 2131296566;
    
    public static int viewQ0 = 2131296767;
    
    public static int rowBadge = 2131296567;
    
    public static int rowValueLayout = 2131296791;
    
    public static int rowSubtitle = 2131296568;
    
    public static int rowValueCheck = 2131296792;
    
    public static int rowSwitch = 2131296569;
    
    public static int rowValue = 2131296793;
    
    public static int viewU = 2131296570;
    
    public static int itemContainer = 2131296794;
    
    public static int viewV = 2131296583;
    
    public static int viewV0 = 2131296797;
    
    public static int viewW = 2131296616;
    
    public static int viewW0 = 2131296798;
    
    public static int viewX = 2131296641;
    
    public static int viewX0 = 2131296801;
    
    public static int viewY = 2131296642;
    
    /**
     * Holder thumbnail ImageView that Glide loads the item's thum URL into.
     */
    public static int itemThumbView = 2131296838;
    
    public static int viewZ = 2131296643;
    
    /**
     * TextView showing the item's title value. That value is cast to CharSequence, so it must
     * implement that interface or the cast throws.
     */
    public static int itemTitleView = 2131296840;
    
    public static int viewLowerA = 2131296268;
    
    public static int viewLowerA0 = 2131296644;
    
    public static int viewLowerA1 = 2131296846;
    
    public static int viewLowerB = 2131296338;
    
    public static int viewLowerB0 = 2131296645;
    
    public static int viewLowerB1 = 2131296847;
    
    public static int viewLowerC = 2131296339;
    
    public static int viewLowerC0 = 2131296646;
    
    public static int closeImageLayout = 2131296848;
    
    public static int viewLowerD = 2131296340;
    
    public static int viewLowerD0 = 2131296656;
    
    public static int pipButtonLayout = 2131296851;
    
    public static int viewLowerE = 2131296341;
    
    public static int viewLowerE0 = 2131296657;
    
    public static int soundButtonLayout = 2131296852;
    
    public static int dialogMessageView = 2131296342;
    
    public static int viewLowerF0 = 2131296658;
    
    /**
     * CustomDialog binds its message TextView through this id, not through dialogMessageView.
     */
    public static int dialogMessageView2 = 2131296862;
    
    public static int viewLowerG = 2131296346;
    
    public static int viewLowerG0 = 2131296659;
    
    /**
     * Cast to ImageView in CustomDialog and made visible whenever an image URL is given.
     */
    public static int dialogIcon = 2131296863;
    
    public static int viewLowerH = 2131296347;
    
    public static int viewLowerH0 = 2131296660;
    
    /**
     * Must be a Volley NetworkImageView, since CustomDialog casts to that class and calls
     * setImageUrl on it.
     */
    public static int dialogImageView = 2131296864;
    
    public static int viewLowerI = 2131296361;
    
    public static int viewLowerI0 = 2131296661;
    
    /**
     * The dialog's title TextView; setMessage may center it and make it bold.
     */
    public static int dialogTitleView = 2131296865;
    
    public static int viewLowerJ = 2131296372;
    
    public static int viewLowerJ0 = 2131296667;
    
    public static int viewLowerJ1 = 2131296866;
    
    public static int viewLowerK = 2131296373;
    
    public static int viewLowerK0 = 2131296671;
    
    public static int viewLowerK1 = 2131296867;
    
    /**
     * Button carrying negativeLabel; it is hidden when the dialog has only a positive listener.
     */
    public static int negativeButton = 2131296380;
    
    public static int viewLowerL0 = 2131296672;
    
    public static int viewLowerL1 = 2131296868;
    
    /**
     * Button carrying positiveLabel; it gets positiveListener whenever that listener is non-null.
     */
    public static int positiveButton = 2131296381;
    
    public static int viewLowerM0 = 2131296684;
    
    public static int viewLowerM1 = 2131296874;
    
    /**
     * Looked up on demand in setClickListeners rather than in bindViews, and hidden along with
     * negativeButton in the single-button case.
     */
    public static int negativeButtonContainer = 2131296382;
    
    public static int viewLowerN0 = 2131296685;
    
    public static int viewLowerN1 = 2131296875;
    
    public static int viewLowerO = 2131296383;
    
    public static int viewLowerO0 = 2131296686;
    
    public static int viewLowerO1 = 2131296882;
    
    public static int viewLowerP = 2131296384;
    
    public static int viewLowerP0 = 2131296688;
    
    public static int viewLowerP1 = 2131296883;
    
    public static int viewLowerQ = 2131296388;
    
    public static int viewLowerQ0 = 2131296689;
    
    public static int viewLowerQ1 = 2131296884;
    
    public static int closeButtonLayout = 2131296409;
    
    public static int viewLowerR0 = 2131296690;
    
    public static int viewLowerS = 2131296410;
    
    public static int viewLowerS0 = 2131296691;
    
    public static int viewLowerT = 2131296411;
    
    /**
     * TextView for the item's price value, which is cast to CharSequence like the title.
     */
    public static int itemPriceView = 2131296694;
    
    public static int viewLowerU = 2131296413;
    
    /**
     * ItemViewHolder reads its container from this id, not itemContainer. The view is assigned to
     * a LinearLayout field and gets the click listener that opens the item link.
     */
    public static int itemContainer2 = 2131296695;
    
    public static int viewLowerV = 2131296423;
    
    public static int viewLowerV0 = 2131296698;
    
    public static int viewLowerW = 2131296424;
    
    public static int viewLowerW0 = 2131296699;
    
    public static int viewLowerX = 2131296495;
    
    public static int viewLowerX0 = 2131296700;
    
    public static int viewLowerY = 2131296504;
    
    public static int viewLowerY0 = 2131296701;
    
    public static int viewLowerZ = 2131296507;
    
    public static int viewLowerZ0 = 2131296702;
    

    /**
     * These are resolved from the generated R class, so they follow the build, and a removed id
     * fails compilation rather than returning null at runtime.
     */
    public static int actionButton = R.id.actionButton;
    public static int agreeNoButton = R.id.agreeNoButton;
    public static int backButton = R.id.backButton;
    public static int bannerCloseButton = R.id.bannerCloseButton;
    public static int bannerContainer = R.id.bannerContainer;
    public static int bannerIndicator = R.id.bannerIndicator;
    public static int bannerPager = R.id.bannerPager;
    public static int banner_gif = R.id.banner_gif;
    public static int banner_image = R.id.banner_image;
    public static int bottomLayout = R.id.bottomLayout;
    public static int btn_close = R.id.btn_close;
    public static int btn_confirm = R.id.btn_confirm;
    public static int btn_not_today = R.id.btn_not_today;
    public static int btn_popup_close = R.id.btn_popup_close;
    public static int closeButton = R.id.closeButton;
    public static int closeImage = R.id.closeImage;
    public static int errorLayout = R.id.errorLayout;
    public static int imagePageIndicator = R.id.imagePageIndicator;
    public static int imagePager = R.id.imagePager;
    public static int imageView = R.id.imageView;
    public static int listView = R.id.listView;
    public static int loginButton = R.id.loginButton;
    public static int loginForm = R.id.loginForm;
    public static int loginIdInput = R.id.loginIdInput;
    public static int naviLayout = R.id.naviLayout;
    public static int naviTitle = R.id.naviTitle;
    public static int notTodayButton = R.id.notTodayButton;
    public static int noti_list = R.id.noti_list;
    public static int notice_text = R.id.notice_text;
    public static int pageProgress = R.id.pageProgress;
    public static int passwordInput = R.id.passwordInput;
    public static int pipButton = R.id.pipButton;
    public static int pipLayout = R.id.pipLayout;
    public static int popupButtons = R.id.popupButtons;
    public static int popupCloseButton = R.id.popupCloseButton;
    public static int popupRedirectButton = R.id.popupRedirectButton;
    public static int progressBar = R.id.progressBar;
    public static int pushCard = R.id.pushCard;
    public static int pushImage = R.id.pushImage;
    public static int pushMessage = R.id.pushMessage;
    public static int rootLayout = R.id.rootLayout;
    public static int sectionTitle = R.id.sectionTitle;
    public static int settingDesc = R.id.settingDesc;
    public static int settingDescContainer = R.id.settingDescContainer;
    public static int settingIcon = R.id.settingIcon;
    public static int settingSwitch = R.id.settingSwitch;
    public static int settingTitle = R.id.settingTitle;
    public static int settingsList = R.id.settingsList;
    public static int soundButton = R.id.soundButton;
    public static int splashGif = R.id.splashGif;
    public static int splashImage = R.id.splashImage;
    public static int splashLayout = R.id.splashLayout;
    public static int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static int tabBadge = R.id.tabBadge;
    public static int tabButton = R.id.tabButton;
    public static int tabContainer = R.id.tabContainer;
    public static int tabMenu = R.id.tabMenu;
    public static int titleBarLayout = R.id.titleBarLayout;
    public static int titleCloseButton = R.id.titleCloseButton;
    public static int titleText = R.id.titleText;
    public static int title_bar = R.id.title_bar;
    public static int title_text = R.id.title_text;
    public static int topBar = R.id.topBar;
    public static int topBarProgress = R.id.topBarProgress;
    public static int topBarTitle = R.id.topBarTitle;
    public static int touchImage = R.id.touchImage;
    public static int viewPager = R.id.viewPager;
    public static int webView = R.id.webView;
}
