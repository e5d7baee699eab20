package org.renvitix.pendo.tools.countdowntimer;

/**
 * Lifecycle of the countdown timer; there is no separate cancelled state.
 */
public enum TimerState {

    //Start the ticker
    START,

    //Pause the ticker
    PAUSE,

    //End the countdown
    FINISH
}
