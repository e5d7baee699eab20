package org.renvitix.pendo.tools.countdowntimer;

/**
 * 计数器监听器
 */
public interface OnCountDownTimerListener {

    //Tick out event,Returns the remaining time (millisecond)
    void onTick(long millisUntilFinished);

    //End the countdown
    void onFinish();

    //cancel the countdown
    void onCancel();
}
