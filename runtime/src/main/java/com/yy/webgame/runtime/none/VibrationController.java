/*
 * Vibration operations shared by the queued and the direct vibrator classes.
 */
package com.yy.webgame.runtime.none;

public interface VibrationController {
    void vibrate(int millis);

    void vibratePattern(int[] pattern, int repeatIndex);

    void cancel();
}
