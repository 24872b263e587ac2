/*
 * Lets child views keep taps and vertical drags, but takes over a gesture once the finger has
 * moved more than 100 pixels sideways and farther sideways than up or down. ACTION_DOWN saves the
 * start point and clears flag, and each ACTION_MOVE compares the current point with it. Once flag
 * is set it stays set until the next ACTION_DOWN.
 */
package cn.edu.rentedex.xgw.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 重写拦截事件处理方法onInterceptTouchEvent（），横向滑动超过100时拦截触摸事件
 */
public class MyLinearLayout extends LinearLayout {

    //用户手指按下时的x\y坐标
    float mLastMotionX;
    float mLastMotionY;

    //手指纵向滑动的距离
    float distanceY;
    //手指横向滑动的距离（按下点减当前点）
    float distanceX;

    FrameLayout frameLayout;
    ImageView imageViewShow;
    private boolean flag;


    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //1记录用户手指第一次触碰的X,Y
                mLastMotionX = x;
                mLastMotionY = y;
                // Each new gesture starts without interception, even if the previous one was
                // intercepted.
                flag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //计算与按下点之间的横纵距离
                distanceX = Math.abs(mLastMotionX - x);
                distanceY = Math.abs(mLastMotionY - y);

                //左右方向带符号的距离
                distanceX = mLastMotionX - x;

                //向左滑动
                if (distanceX > 100 && distanceX > distanceY) {
                    flag = true;
                }
                //向右滑动
                else if (distanceX < -100 && distanceX + distanceY < 0) {
                    flag = true;
                }

                break;
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false, so this layout consumes none of the touch events it intercepts.
        return false;
    }
}
