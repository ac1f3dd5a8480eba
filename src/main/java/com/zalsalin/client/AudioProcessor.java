package com.zalsalin.client;

import android.content.Context;
import android.util.Log;

/**
 * Singleton interface to the audio processing system.
 */
public class AudioProcessor {

    /**
     * Audio modes passed to the audio processing controller.
     */
    public enum AudioMode {
        MOVIE, MUSIC, GAME, VOICE, DOLBY_PRIVATE_PROFILE
    }

    /**
     * Holds the singleton instance; access is guarded by synchronizing on AudioProcessor.class.
     */
    private static class InstanceHolder {
        private static AudioProcessor instance = null;
    }

    /** Manages the audio processing controller */
    private ProcessingEngine engine = null;

    /**
     * Private Constructor : only used through getInstance.
     */
    private AudioProcessor(Context context, AudioMode audioMode, AudioSettings audioSettings) throws IllegalArgumentException, RuntimeException {
        Logger.debug("DolbyAudioProcessing", "DolbyAudioProcessing()");
        // An exception from the engine constructor leaves getInstance before the slot is assigned,
        // so the slot stays empty.
        this.engine = new ProcessingEngine(context, audioMode, audioSettings);
    }

    /**
     * Creates the single audio processing instance.
     *
     * @param context of the requesting Application Context
     * @return the instance, or null if audio processing is not available
     * @throws IllegalStateException if an instance already exists (create only once)
     */
    public static AudioProcessor getInstance(Context context, AudioMode audioMode, AudioSettings audioSettings)
            throws IllegalArgumentException, IllegalStateException, RuntimeException {
        Logger.debug("DolbyAudioProcessing", "getDolbyAudioProcessing()");
        synchronized (AudioProcessor.class) {
            Log.i("DolbyAudioProcessing", "DolbyAudioProcessing v1.1.0.0");
            // A second create fails even from another thread; only release() clears the slot so a
            // new instance can be made.
            if (InstanceHolder.instance != null) {
                Log.w("DolbyAudioProcessing", "getDolbyAudioProcessing() Already exists. ");
                throw new IllegalStateException("DolbyAudioProcessing instance already exists.");
            }
            InstanceHolder.instance = new AudioProcessor(context, audioMode, audioSettings);
            if (InstanceHolder.instance == null || InstanceHolder.instance.isAvailable() == false) {
                Log.e("DolbyAudioProcessing", "getDolbyAudioProcessing() FAILED! Integrated Dolby Audio Processing Not Available");
                // An unavailable engine is dropped at once so the slot stays empty and a later
                // getInstance can try again.
                InstanceHolder.instance = null;
                return null;
            }
        }
        Logger.debug("DolbyAudioProcessing", "/getDolbyAudioProcessing()");
        return InstanceHolder.instance;
    }

    /**
     * Determine if the audio processing is available.
     *
     * @return if audio processing is available.
     */
    private boolean isAvailable() {
        Log.d("DolbyAudioProcessing", "isAvailable()");
        return engine.isAvailable();
    }

    /**
     * Release audio processing resources and clear the singleton instance.
     * Does nothing if already released.
     */
    public void release() throws IllegalStateException, RuntimeException {
        Log.i("DolbyAudioProcessing", "release()");
        synchronized (AudioProcessor.class) {
            // engine is nulled under the lock, so a second release on the same object does nothing
            // and cannot clear a newer instance.
            if (this.engine != null) {
                this.engine.release();
                this.engine = null;
                InstanceHolder.instance = null;
            }
        }
    }
}
