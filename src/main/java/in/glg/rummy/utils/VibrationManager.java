package in.glg.rummy.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short haptic feedback for game events. {@link #init(Context)} is called once from
 * RummyApplication; until then {@link #vibrate(int)} does nothing.
 */
public final class VibrationManager {

    private static final VibrationManager INSTANCE = new VibrationManager();
    private static final long PULSE_MS = 100;

    private Vibrator mVibrator;

    private VibrationManager() {
    }

    public static VibrationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * Vibrates {@code pulses} short pulses of 100 ms, 100 ms apart.
     */
    public synchronized void vibrate(int pulses) {
        if (mVibrator == null || !mVibrator.hasVibrator() || pulses <= 0) {
            return;
        }
        long[] pattern = new long[pulses * 2];
        for (int i = 0; i < pulses; i++) {
            pattern[2 * i] = i == 0 ? 0 : PULSE_MS;
            pattern[2 * i + 1] = PULSE_MS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            mVibrator.vibrate(pattern, -1);
        }
    }
}
