package com.evdalio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls from right to left, entering from the right edge each
 * time it has fully left, for a set number of passes at a set speed (pixels per second). The
 * listener hears true when scrolling starts and false when the passes are done.
 */
public class MarqueeTextView extends TextView implements Runnable {
    private int mCircleTimes = 1;
    private int mSpeed = 60;
    private int mTimes;
    private int mScrollX;
    private boolean mStop = true;
    private MarqueeScrollListener mListener;

    public interface MarqueeScrollListener {
        void onScrollStatus(boolean status);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setCircleTimes(int circleTimes) {
        mCircleTimes = circleTimes;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setMarqueeScrollListener(MarqueeScrollListener listener) {
        mListener = listener;
    }

    /**
     * Resets the passes and puts the text at its start; {@link #run()} then moves it.
     */
    public void startScrollShow() {
        removeCallbacks(this);
        mTimes = 0;
        mScrollX = -getWidth();
        mStop = false;
        if (mListener != null) {
            mListener.onScrollStatus(true);
        }
    }

    /**
     * Moves the text one pixel and schedules the next step, 1000 / speed ms later.
     */
    @Override
    public void run() {
        if (mStop) {
            return;
        }
        mScrollX++;
        if (mScrollX > getPaint().measureText(getText().toString())) {
            mScrollX = -getWidth();
            if (++mTimes >= mCircleTimes) {
                mStop = true;
                if (mListener != null) {
                    mListener.onScrollStatus(false);
                }
                return;
            }
        }
        scrollTo(mScrollX, 0);
        postDelayed(this, 1000 / mSpeed);
    }
}
