package com.app.lsnmall;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 터치를 누른 곳과 뗀 곳의 세로 거리로 위/아래 스와이프를 가려 onSwipe 로 넘긴다.
 * 터치 이벤트는 소비하지 않으므로 뷰(웹뷰)는 그대로 스크롤된다.
 */
public class ScrollTouchListener implements View.OnTouchListener {

    public enum ScrollState {
        up, down
    }

    private final int touchSlop;
    private float downY;

    public ScrollTouchListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param state down = 손가락을 아래로 끌었음, up = 위로 밀었음
     */
    public boolean onSwipe(ScrollState state) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getY() - downY;
                if (Math.abs(distance) > touchSlop) {
                    onSwipe(distance > 0 ? ScrollState.down : ScrollState.up);
                }
                break;
        }
        return false;
    }
}
