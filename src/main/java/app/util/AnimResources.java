/*
 * Holds animation ids in static int fields that callers read directly. One block is set from fixed
 * literal values under lettered names. The other block copies the matching R.anim fields once,
 * when the class is first initialized. The class is abstract and has no methods, so it acts only
 * as a holder of these values.
 */
package app.util;

import com.app.lsnmall.R;

/**
 * Fields are non-final statics, so any assignment changes the value for every reader.
 */
public abstract class AnimResources {

    /**
     * The lettered values rise with gaps, for example from 2130772005 for animIdD to 2130772008
     * for animIdE. Code should not step from one letter's value to the next.
     */
    public static int animIdA = 2130771998;
    public static int animIdB = 2130772003;
    public static int animIdC = 2130772004;
    public static int animIdD = 2130772005;
    public static int animIdE = 2130772008;
    public static int animIdF = 2130772009;
    public static int animIdG = 2130772010;
    public static int animIdH = 2130772012;

    /**
     * Each field is copied once at class initialization, so assigning to it later changes only
     * this copy. The names keep mixed styles (noti_close_enter, page_open_enter,
     * popup_close_exit), so look them up as written.
     */
    public static int animExitSide = R.anim.anim_exit_side;
    public static int animExitUp = R.anim.anim_exit_up;
    public static int animStay = R.anim.anim_stay;
    public static int backEnter = R.anim.back_enter;
    public static int backExit = R.anim.back_exit;
    public static int closeEnter = R.anim.close_enter;
    public static int closeEnterAnim = R.anim.close_enter_anim;
    public static int closeExit = R.anim.close_exit;
    public static int closeExitAnim = R.anim.close_exit_anim;
    public static int closeExitDown = R.anim.close_exit_down;
    public static int closeExitSide = R.anim.close_exit_side;
    public static int dismissEnter = R.anim.dismiss_enter;
    public static int dismissExit = R.anim.dismiss_exit;
    public static int enterAnim = R.anim.enter_anim;
    public static int exitAnim = R.anim.exit_anim;
    public static int forwardEnter = R.anim.forward_enter;
    public static int forwardExit = R.anim.forward_exit;
    public static int noFade = R.anim.no_fade;
    public static int noti_close_enter = R.anim.noti_close_enter;
    public static int noti_close_exit = R.anim.noti_close_exit;
    public static int openEnter = R.anim.open_enter;
    public static int openExit = R.anim.open_exit;
    public static int page_open_enter = R.anim.page_open_enter;
    public static int page_open_exit = R.anim.page_open_exit;
    public static int popup_close_enter = R.anim.popup_close_enter;
    public static int popup_close_exit = R.anim.popup_close_exit;
    public static int slideInBottom = R.anim.slide_in_bottom;
    public static int slideInRight = R.anim.slide_in_right;
}
