package com.app.lsnmall;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A transparent full-size view, added over an activity with addContentView, that reports when the
 * soft keyboard is shown and hidden. After every layout pass it compares the window's visible frame
 * with the screen: the keyboard counts as shown while it covers more than 15% of the screen height.
 * Each listener is called once per change.
 */
public class KeyboardDetector extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnShownKeyboardListener {
        void onShown();
    }

    public interface OnHiddenKeyboardListener {
        void onHidden();
    }

    private final Activity activity;
    private final Rect visibleFrame = new Rect();
    private OnShownKeyboardListener shownListener;
    private OnHiddenKeyboardListener hiddenListener;
    private boolean keyboardShown = false;

    public KeyboardDetector(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        hiddenListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        View decor = activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = decor.getRootView().getHeight();
        if (screenHeight == 0) return;
        boolean shown = screenHeight - visibleFrame.bottom > screenHeight * 0.15f;
        if (shown == keyboardShown) return;
        keyboardShown = shown;
        if (shown) {
            if (shownListener != null) shownListener.onShown();
        } else {
            if (hiddenListener != null) hiddenListener.onHidden();
        }
    }
}
