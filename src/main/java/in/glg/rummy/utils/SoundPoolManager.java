package in.glg.rummy.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the short game sounds (res/raw) through one {@link SoundPool}. {@link #init(Context)} is
 * called once from RummyApplication; until then {@link #playSound(int)} only logs.
 */
public final class SoundPoolManager {

    private static final String TAG = SoundPoolManager.class.getSimpleName();
    private static final SoundPoolManager INSTANCE = new SoundPoolManager();

    private Context mContext;
    private SoundPool mSoundPool;
    /** raw resource id -> SoundPool sample id, for samples already loaded. */
    private final SparseIntArray mLoaded = new SparseIntArray();
    /** SoundPool sample id -> raw resource id, for samples still loading (played when ready). */
    private final SparseIntArray mPending = new SparseIntArray();

    private SoundPoolManager() {
    }

    public static SoundPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the sound pool. Later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (mSoundPool != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                synchronized (SoundPoolManager.this) {
                    int rawResId = mPending.get(sampleId, 0);
                    mPending.delete(sampleId);
                    if (status == 0 && rawResId != 0) {
                        mLoaded.put(rawResId, sampleId);
                        soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            }
        });
    }

    /**
     * Plays the raw sound {@code rawResId}. The first call for a sound loads it and plays it once
     * loading completes; later calls play it at once.
     */
    public synchronized void playSound(int rawResId) {
        if (mSoundPool == null) {
            TLog.d(TAG, "playSound before init: " + rawResId);
            return;
        }
        int sampleId = mLoaded.get(rawResId, 0);
        if (sampleId != 0) {
            mSoundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
        } else if (mPending.indexOfValue(rawResId) < 0) {
            try {
                mPending.put(mSoundPool.load(mContext, rawResId, 1), rawResId);
            } catch (RuntimeException e) {
                TLog.e(TAG, "cannot load sound " + rawResId + ": " + e.getMessage());
            }
        }
    }
}
