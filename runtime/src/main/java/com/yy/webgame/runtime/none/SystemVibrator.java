/*
 * Plays vibration requests directly on the calling thread through the Android Vibrator, with no
 * queue and no timing adjustment. In a pattern, entries at even indices are vibration lengths and
 * entries at odd indices are pauses; they are shifted behind a zero delay to fit Android's
 * pause-first format. An empty or all-zero pattern cancels the vibration instead. After cancel the
 * reference is null, and every later call does nothing.
 */
package com.yy.webgame.runtime.none;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class SystemVibrator implements VibrationController {
    public Vibrator vibrator;

    public SystemVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    /**
     * Odd slots get default amplitude on API 26 and later; older releases use the long[] overload.
     */
    private void vibrateWaveform(long[] pattern, int repeatIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // even entries are pauses, odd entries vibrate
            final int[] amplitudes = new int[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                amplitudes[i] = i % 2 == 0 ? 0 : VibrationEffect.DEFAULT_AMPLITUDE;
            }
            VibrationEffect effect;
            // A single input entry n becomes [0, n] and is played as a one-shot of n ms, whatever
            // repeatIndex is.
            if (pattern.length == 2) {
                effect = VibrationEffect.createOneShot(pattern[1], VibrationEffect.DEFAULT_AMPLITUDE);
            } else {
                effect = VibrationEffect.createWaveform(pattern, amplitudes, repeatIndex);
            }
            vibrator.vibrate(effect);
        }
        else {
            vibrator.vibrate(pattern, repeatIndex);
        }
    }

    @Override
    public void vibrate(int millis) {
        try {
            if(vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else {
                    vibrator.vibrate(millis);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void vibratePattern(int[] pattern, int repeatIndex) {
        try {
            if(vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // An empty pattern stops any running vibration rather than leaving it alone.
            if(pattern.length < 1) {
                vibrator.cancel();
                return;
            }
            boolean allzero = true;
            for(int p : pattern) {
                if (p != 0) {
                    allzero = false;
                    break;
                }
            }
            if(allzero) {
                vibrator.cancel();
                return;
            }
            // leading zero delay so the pattern starts vibrating immediately
            long[] p = new long[pattern.length + 1];
            p[0] = 0;
            for(int i = 0; i<pattern.length; i++) {
                p[i+1] = pattern[i];
            }
            vibrateWaveform(p, repeatIndex);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        if(vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        vibrator = null;
    }
}
