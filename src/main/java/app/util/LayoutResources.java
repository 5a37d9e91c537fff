package app.util;

/**
 * R.layout
 */
abstract public class LayoutResources {

    /**
     * Layout ids: CustomDialog passes dialogLayout to setContentView, LandingRecyclerAdapter
     * inflates itemLayout and LandingBannerAdapter inflates bannerItemLayout. Each layout must
     * contain the view ids those classes look up.
     */
    public static int layoutA = 2131493009;
    
    public static int layoutB = 2131493013;
    
    public static int layoutC = 2131493014;
    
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
    
    public static int dialogLayout = 2131492909;
    
    public static int layoutLowerL = 2131492910;
    
    public static int layoutLowerM = 2131492912;
    
    public static int layoutLowerN = 2131492930;
    
    public static int layoutLowerO = 2131492931;
    
    public static int layoutLowerP = 2131492935;
    
    public static int layoutLowerQ = 2131492936;
    
    public static int layoutLowerR = 2131492939;
    
    public static int itemLayout = 2131492940;
    
    public static int bannerItemLayout = 2131492941;
    
    public static int layoutLowerU = 2131492942;
    
    public static int layoutLowerV = 2131492943;
    
    public static int layoutLowerW = 2131492944;
    
    public static int layoutLowerX = 2131492988;
    
    public static int layoutLowerY = 2131492990;
    
    public static int layoutLowerZ = 2131493006;
    
}
