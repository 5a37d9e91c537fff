/*
 * Holds three groups of public int fields that other classes read as ids: two runs of numbered
 * fields set from integer literals, and a run of named fields each copied from an R.string field.
 * Every value is assigned once, in declaration order, when the class is first initialized, and
 * nothing here reads or changes the fields after that. The class is abstract and has no methods,
 * so it cannot be instantiated directly and is used only through its static fields.
 */
package app.util;

import com.app.lsnmall.R;

/**
 * Every field is public static and not final, so any class may reassign it and readers always see
 * the current value.
 */
public abstract class StringResources {
    /**
     * Not being compile-time constants, these cannot serve as case labels in a switch; compare
     * them with if instead.
     */
    public static int resourceIdA = 2131820740;
    public static int resourceIdB = 2131820741;
    public static int resourceIdC = 2131820742;
    public static int resourceIdD = 2131820743;
    public static int resourceIdE = 2131820746;
    public static int resourceIdF = 2131820747;
    public static int resourceIdG = 2131820748;
    public static int resourceIdH = 2131820749;
    public static int resourceIdI = 2131820750;
    public static int resourceIdJ = 2131820751;
    public static int resourceIdK = 2131820753;
    public static int resourceIdL = 2131820754;
    public static int resourceIdM = 2131820755;
    public static int resourceIdN = 2131820756;
    public static int resourceIdO = 2131820757;
    public static int resourceIdP = 2131820758;
    public static int resourceIdQ = 2131820759;
    public static int resourceIdR = 2131820760;
    public static int resourceIdS = 2131820762;
    public static int resourceIdT = 2131820764;

    /**
     * The blank line above does not start a new group, since values keep rising across it; the
     * upper-case run, resourceIdA through resourceIdZ, is 26 fields spanning 2131820740 to
     * 2131820790.
     */
    public static int resourceIdU = 2131820765;
    public static int resourceIdV = 2131820766;
    public static int resourceIdW = 2131820776;
    public static int resourceIdX = 2131820780;
    public static int resourceIdY = 2131820788;
    public static int resourceIdZ = 2131820790;
    /**
     * Within each group the values rise down the list but skip numbers, so no id can be derived
     * from its neighbour by adding one.
     */
    public static int resourceIdSmallA = 2131820577;
    /**
     * All 61 initial values across both numbered runs are distinct, so an if chain comparing an id
     * against them matches at most one field, unless a field has been reassigned to another's
     * value.
     */
    public static int resourceIdSmallB = 2131820578;
    public static int resourceIdSmallC = 2131820579;
    public static int resourceIdSmallD = 2131820581;
    public static int resourceIdSmallE = 2131820582;
    public static int resourceIdSmallF = 2131820592;
    public static int resourceIdSmallG = 2131820593;
    public static int resourceIdSmallH = 2131820595;
    public static int resourceIdSmallI = 2131820598;
    public static int resourceIdSmallJ = 2131820618;
    public static int resourceIdSmallK = 2131820620;
    public static int resourceIdSmallL = 2131820621;
    public static int resourceIdSmallM = 2131820622;
    public static int resourceIdSmallN = 2131820623;
    public static int resourceIdSmallO = 2131820624;
    public static int resourceIdSmallP = 2131820625;
    public static int resourceIdSmallQ = 2131820634;
    public static int resourceIdSmallR = 2131820641;
    public static int resourceIdSmallS = 2131820644;
    public static int resourceIdSmallT = 2131820647;
    public static int resourceIdSmallU = 2131820648;
    public static int resourceIdSmallV = 2131820705;
    public static int resourceIdSmallW = 2131820721;
    public static int resourceIdSmallX = 2131820733;
    public static int resourceIdSmallY = 2131820735;
    public static int resourceIdSmallZ = 2131820736;
    /**
     * After resourceIdSmallZ the lower-case run goes on with A0 through I0, starting at
     * 2131820793, above every upper-case value; the lower-case range, 2131820577 to 2131820807,
     * therefore encloses the upper-case one, and a range check alone cannot tell which run an id
     * belongs to.
     */
    public static int resourceIdSmallA0 = 2131820793;
    public static int resourceIdSmallB0 = 2131820794;
    public static int resourceIdSmallC0 = 2131820797;
    public static int resourceIdSmallD0 = 2131820800;
    public static int resourceIdSmallE0 = 2131820801;
    public static int resourceIdSmallF0 = 2131820802;
    public static int resourceIdSmallG0 = 2131820805;
    public static int resourceIdSmallH0 = 2131820806;
    public static int resourceIdSmallI0 = 2131820807;

    /**
     * Each named field takes its R.string value when this class is initialized, so reassigning it
     * changes only this copy and leaves R unchanged. The list is kept in ASCII order of field
     * name, which puts capitals before an underscore and an underscore before lower-case letters,
     * as in exitButtonText followed by exit_app; a new field belongs where that sort places it.
     */
    public static int agree = R.string.agree;
    public static int agree_message = R.string.agree_message;
    public static int alertTitle = R.string.alertTitle;
    public static int appExpired = R.string.appExpired;
    /**
     * appName is the only field here whose name differs from its R.string key, which is app_name.
     */
    public static int appName = R.string.app_name;
    public static int cacheCleared = R.string.cacheCleared;
    public static int cartTitle = R.string.cartTitle;
    public static int chooserTitle = R.string.chooserTitle;
    public static int closeLabel = R.string.closeLabel;
    public static int confirmMessage = R.string.confirmMessage;
    public static int couponTitle = R.string.couponTitle;
    public static int defaultTitle = R.string.defaultTitle;
    public static int dialogTitle = R.string.dialogTitle;
    public static int disagree = R.string.disagree;
    public static int download = R.string.download;
    public static int downloadStartMessage = R.string.downloadStartMessage;
    /**
     * exitApp and exit_app read two distinct R.string entries, as do pushTitle and push_title;
     * neither pair is an alias of the other.
     */
    public static int exitApp = R.string.exitApp;
    public static int exitButton = R.string.exitButton;
    public static int exitButtonText = R.string.exitButtonText;
    public static int exit_app = R.string.exit_app;
    public static int finishConfirm = R.string.finishConfirm;
    public static int forceUpdateMessage = R.string.forceUpdateMessage;
    public static int idRequired = R.string.idRequired;
    public static int image_load_error = R.string.image_load_error;
    public static int invalid_url = R.string.invalid_url;
    public static int langChangeConfirm = R.string.langChangeConfirm;
    public static int langSettingsTitle = R.string.langSettingsTitle;
    public static int loginFailed = R.string.loginFailed;
    public static int newsTitle = R.string.newsTitle;
    public static int notSupported = R.string.notSupported;
    public static int noti_settings_title = R.string.noti_settings_title;
    public static int noticeTitle = R.string.noticeTitle;
    public static int notice_message = R.string.notice_message;
    public static int openLabel = R.string.openLabel;
    public static int passwordRequired = R.string.passwordRequired;
    public static int permissionDenied = R.string.permissionDenied;
    public static int pressBackAgain = R.string.pressBackAgain;
    /**
     * ps1_title through ps4_title are four separate fields rather than an array, so a caller
     * choosing one by number has to branch over them.
     */
    public static int ps1_title = R.string.ps1_title;
    public static int ps2_title = R.string.ps2_title;
    public static int ps3_title = R.string.ps3_title;
    public static int ps4_title = R.string.ps4_title;
    public static int pushTitle = R.string.pushTitle;
    public static int push_desc = R.string.push_desc;
    public static int push_title = R.string.push_title;
    public static int refresh_enabled = R.string.refresh_enabled;
    public static int requestError = R.string.requestError;
    public static int restartConfirmMessage = R.string.restartConfirmMessage;
    public static int rewardListTitle = R.string.rewardListTitle;
    public static int rewardTitle = R.string.rewardTitle;
    public static int rootedDevice = R.string.rootedDevice;
    public static int shareSubject = R.string.shareSubject;
    public static int shareTitleSuffix = R.string.shareTitleSuffix;
    public static int title = R.string.title;
    public static int updateMessage = R.string.updateMessage;
    public static int updateVersionMessage = R.string.updateVersionMessage;
    public static int uploadFailed = R.string.uploadFailed;
    public static int viewedTitle = R.string.viewedTitle;
}
