/*
 * A process-wide singleton that owns one MediaPlayer. Each next call asks MusicQueue for a song
 * and restarts the player on that song's file. The player's completion callback calls next again,
 * so songs follow one another without the screen.
 */
package ro.calvirex.android.basemp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Plays the songs of the random queue one after another, and holds the app's settings.
 */
public class PlaybackService implements MediaPlayer.OnCompletionListener {
    private static PlaybackService instance;

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();

    private PlaybackService(Context context) {
        this.context = context;
        player.setOnCompletionListener(this);
    }

    public static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The one instance, made on the first call with the application context.
     */
    public static PlaybackService getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the instance holds on to no activity.
            instance = new PlaybackService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Plays the next song of the random queue.
     *
     * @return the song, or null when there is no music
     */
    public Song next() {
        Song song = MusicQueue.nextSong(context.getContentResolver());
        if (song != null) {
            try {
                // reset returns the reused player to its idle state, which setDataSource needs
                // after an earlier song.
                player.reset();
                player.setDataSource(song.path);
                player.prepare();
                player.start();
            } catch (Exception e) {
                // A failed start is only logged and the song is still returned. Because no
                // completion callback follows, the chain of songs stops here.
                Log.w("BaseMP", "Failed to play " + song.path);
            }
        }
        return song;
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void onCompletion(MediaPlayer mp) {
        next();
    }
}
