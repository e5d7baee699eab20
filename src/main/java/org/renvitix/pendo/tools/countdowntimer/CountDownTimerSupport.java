package org.renvitix.pendo.tools.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时: ticks on the main thread every countDownInterval ms and reports the time left to the
 * listener; onFinish once it reaches zero. The time left can be changed while paused (对弈加时).
 */
public class CountDownTimerSupport implements ITimerSupport {

    private long mMillisInFuture;
    private long mCountDownInterval;
    private long mMillisUntilFinished;
    private long mStopTimeInFuture;
    private OnCountDownTimerListener mOnCountDownTimerListener;
    private TimerState mTimerState = TimerState.FINISH;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimerState != TimerState.START) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mMillisUntilFinished = 0;
                mTimerState = TimerState.FINISH;
                if (mOnCountDownTimerListener != null) {
                    mOnCountDownTimerListener.onTick(0);
                    mOnCountDownTimerListener.onFinish();
                }
            } else {
                mMillisUntilFinished = left;
                if (mOnCountDownTimerListener != null) {
                    mOnCountDownTimerListener.onTick(left);
                }
                mHandler.postDelayed(this, Math.min(mCountDownInterval, left));
            }
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture = millisInFuture;
        this.mCountDownInterval = countDownInterval;
        this.mMillisUntilFinished = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.mOnCountDownTimerListener = listener;
    }

    /**
     * Runs down from the time left (the full time after construction, reset or a finish). A
     * paused timer goes on from where it stopped.
     */
    @Override
    public void start() {
        if (mTimerState == TimerState.START) {
            return;
        }
        if (mMillisUntilFinished <= 0) {
            mMillisUntilFinished = mMillisInFuture;
        }
        begin();
    }

    @Override
    public void reset() {
        mHandler.removeCallbacks(mTickRunnable);
        mMillisUntilFinished = mMillisInFuture;
        mTimerState = TimerState.FINISH;
    }

    @Override
    public void pause() {
        if (mTimerState != TimerState.START) {
            return;
        }
        mHandler.removeCallbacks(mTickRunnable);
        mMillisUntilFinished = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mTimerState = TimerState.PAUSE;
    }

    @Override
    public void resume() {
        if (mTimerState != TimerState.PAUSE) {
            return;
        }
        begin();
    }

    /**
     * Stops without onFinish; the time left stays as it was. onCancel when it was running or
     * paused.
     */
    @Override
    public void stop() {
        mHandler.removeCallbacks(mTickRunnable);
        if (mTimerState == TimerState.START) {
            mMillisUntilFinished = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
        if (mTimerState != TimerState.FINISH) {
            mTimerState = TimerState.FINISH;
            if (mOnCountDownTimerListener != null) {
                mOnCountDownTimerListener.onCancel();
            }
        }
    }

    private void begin() {
        mTimerState = TimerState.START;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisUntilFinished;
        mHandler.removeCallbacks(mTickRunnable);
        mHandler.post(mTickRunnable);
    }

    public long getMillisUntilFinished() {
        if (mTimerState == TimerState.START) {
            return Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
        return mMillisUntilFinished;
    }

    /**
     * Sets the time left, e.g. the time plus the increment after a move.
     */
    public void setMillisUntilFinished(long millisUntilFinished) {
        this.mMillisUntilFinished = millisUntilFinished;
        if (mTimerState == TimerState.START) {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + millisUntilFinished;
        }
    }

    public TimerState getTimerState() {
        return mTimerState;
    }
}
