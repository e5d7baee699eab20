package org.renvitix.pendo.tools.countdowntimer;

/**
 * 计时器接口
 */
public interface ITimerSupport {

    //Timer Start
    void start();

    //Timer return to the initial value
    void reset();

    //Timer pause
    void pause();

    //Timer resume
    void resume();

    //Timer Stop
    void stop();
}
