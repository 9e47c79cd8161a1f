/*
 * Queues one-shot and pattern vibration requests from any thread and plays them on its own thread,
 * whose run() loops over the shared segments list. vibrate and vibratePattern stamp each request
 * with its arrival time and wake the loop. When the loop takes a request later, it plays only the
 * part that has not yet elapsed, so a backlog is not replayed from the start. cancel stops the
 * loop, silences the device and drops the vibrator reference; after that, requests are still
 * queued but nothing plays. The caller must start the thread before anything plays.
 */
package com.yy.webgame.runtime.none;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternVibrator extends Thread implements VibrationController {
    /**
     * Checked by run() before each take and cleared only by cancel.
     */
    public volatile boolean running = true;
    /**
     * Volatile because cancel() sets it to null from another thread while the loop may be playing.
     */
    public volatile Vibrator vibrator;

    public PatternVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    /**
     * Plays the rest of a one-shot request: with startTime 1000, durationMs 300 and now 1120 it
     * vibrates for 180 ms, and a request taken after its whole duration has passed plays nothing.
     */
    private void vibrateRemaining(VibrationSegment seg) {
        // Read once: cancel() on another thread may set the field to null at any time.
        Vibrator vibrator = this.vibrator;
        if (vibrator != null) {
            long now = System.currentTimeMillis();
            long remainingMs = (seg.startTime + seg.durationMs) - now;
            if (remainingMs > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(remainingMs, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(remainingMs);
                }
            }
        }
    }

    /**
     * Plays a pattern segment, in which even-indexed entries vibrate and odd-indexed entries
     * pause, after cutting off the time the segment already spent in the queue. Exceptions from
     * the vibrator calls are printed and the segment is dropped.
     */
    private void playPattern(VibrationSegment seg) {
        try {
            if (vibrator != null && vibrator.hasVibrator()) {
                // skip the pattern entries that already elapsed since the request
                long dt = System.currentTimeMillis() - seg.startTime;
                boolean overflow = false;
                int si = 0;
                // Walks the entries, subtracting their lengths from the elapsed time: with pattern
                // [100,200,300] and 150 ms elapsed, entry 0 is zeroed, dt becomes 50, entry 1 is
                // shortened to 150, and si ends at 1.
                while (true) {
                    if (si < seg.pattern.length) {
                        if (seg.pattern[si] > dt) {
                            // This writes into the array passed to vibratePattern, which the
                            // segment holds without copying.
                            seg.pattern[si] = (int) (seg.pattern[si] - dt);
                            break;
                        }
                        dt -= seg.pattern[si];
                        seg.pattern[si] = 0;
                        si++;
                    } else {
                        // Every entry has elapsed, so nothing is left to play.
                        overflow = true;
                        break;
                    }
                }
                if (overflow) {
                    vibrator.cancel();
                    return;
                }
                int remain = seg.pattern.length - si;
                // An even si means the first remaining entry is a vibration, which needs a zero
                // delay in front because Android patterns begin with a pause; in the example si is
                // 1, so playback starts with the 150 ms pause.
                boolean delayVibrate = si % 2 == 0;
                if (remain > 0) {
                    // Only a trailing pause remains, so no vibration would follow.
                    if (remain == 1 && !delayVibrate) {
                        vibrator.cancel();
                        return;
                    }
                    seg.pattern = Arrays.copyOfRange(seg.pattern, si, seg.pattern.length);
                    if (seg.pattern.length < 1) {
                        vibrator.cancel();
                        return;
                    }
                    // A remainder made only of zero lengths would produce no vibration.
                    boolean allzero = true;
                    for (int i = 0; i < seg.pattern.length; i++) {
                        if (seg.pattern[i] != 0) {
                            allzero = false;
                            break;
                        }
                    }
                    if (allzero) {
                        vibrator.cancel();
                        return;
                    }
                    long[] p = null;
                    if (delayVibrate) {
                        p = new long[seg.pattern.length + 1];
                        p[0] = 0;
                        for (int ix = 0; ix < seg.pattern.length; ix++) {
                            p[ix + 1] = seg.pattern[ix];
                        }
                    } else {
                        p = new long[seg.pattern.length];
                        for (int ix = 0; ix < seg.pattern.length; ix++) {
                            p[ix] = seg.pattern[ix];
                        }
                    }
                    // seg.repeatIndex indexes the input pattern; it is moved by the trimmed
                    // entries and the zero delay put in front, and a start that was trimmed
                    // repeats from the first entry left.
                    int repeatIndex = seg.repeatIndex < 0 ? -1
                            : Math.max(0, seg.repeatIndex - si + (delayVibrate ? 1 : 0));
                    // In the example p is [150,300], and a repeatIndex of 0 becomes max(0, 0 - 1 +
                    // 0) = 0.
                    vibrateWaveform(p, repeatIndex);
                    return;
                }
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and later this builds a VibrationEffect with default amplitude on the odd slots;
     * before that it uses the long[] overload. A repeatIndex of -1 plays the pattern once.
     */
    private void vibrateWaveform(long[] pattern, int repeatIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int[] amplitudes = new int[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                // Even slots are pauses.
                amplitudes[i] = i % 2 == 0 ? 0 : VibrationEffect.DEFAULT_AMPLITUDE;
            }
            VibrationEffect effect;
            // A non-repeating two-slot pattern is played as a single one-shot of the second slot's
            // length.
            if (pattern.length == 2 && repeatIndex < 0) {
                effect = VibrationEffect.createOneShot(pattern[1], VibrationEffect.DEFAULT_AMPLITUDE);
            } else {
                effect = VibrationEffect.createWaveform(pattern, amplitudes, repeatIndex);
            }
            vibrator.vibrate(effect);
            return;
        }
        vibrator.vibrate(pattern, repeatIndex);
    }

    @Override
    public void vibrate(int millis) {
        if (millis > 0) {
            VibrationSegment seg = new VibrationSegment();
            seg.startTime = System.currentTimeMillis();
            seg.durationMs = millis;
            synchronized (this.segments) {
                this.segments.add(seg);
                this.segments.notify();
            }
        }
    }

    @Override
    public void vibratePattern(int[] pattern, int repeatIndex) {
        VibrationSegment seg = new VibrationSegment();
        seg.startTime = System.currentTimeMillis();
        seg.pattern = pattern;
        seg.repeatIndex = repeatIndex;
        synchronized (this.segments) {
            this.segments.add(seg);
            this.segments.notify();
        }
    }

    /**
     * One queued request: a positive durationMs marks a one-shot, otherwise pattern and
     * repeatIndex are used, and startTime lets the loop skip the time that passed while it was
     * queued.
     */
    public class VibrationSegment {
        public long durationMs = 0;
        public int[] pattern = null;
        public int repeatIndex = -1;
        public long startTime = 0;

        public VibrationSegment() {
        }
    }

    /**
     * Shared FIFO of pending requests; its own monitor guards every access and is what the loop
     * waits on.
     */
    public List<VibrationSegment> segments = new ArrayList<>();

    /**
     * Blocks while the list is empty, but with a single wait a wake from cancel, a spurious wakeup
     * or an interrupt can return null, which run() skips before it rechecks running.
     */
    public VibrationSegment takeSegment() {
        VibrationSegment segment = null;
        synchronized (this.segments) {
            if (this.segments.size() == 0) {
                try {
                    this.segments.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (this.segments.size() > 0) {
                segment = this.segments.remove(0);
            }
        }
        return segment;
    }

    @Override
    public void run() {
        // Requests are handled one at a time, in the order they were queued.
        while (this.running) {
            VibrationSegment vs = takeSegment();
            if (vs != null) {
                if (vs.durationMs > 0) {
                    vibrateRemaining(vs);
                } else {
                    playPattern(vs);
                }
            }
        }
    }

    @Override
    public void cancel() {
        this.running = false;
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        vibrator = null;
        synchronized (this.segments) {
            this.segments.notifyAll();
        }
    }
}
