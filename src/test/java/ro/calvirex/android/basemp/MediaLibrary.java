/*
 * Test helper that registers MediaProvider under the media authority and resets the app's statics.
 * It inserts songs whose files, player data and store rows match one another.
 */
package ro.calvirex.android.basemp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Registers the media-store stand-in and fills it as a device's media scanner would. */
public class MediaLibrary {
    public static ContentResolver setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // MusicQueue keeps state between calls, so it is reset along with the provider.
        MusicQueue.reset();
        // The app's statics outlive a Robolectric test: start each one as a new process would.
        ReflectionHelpers.setStaticField(PlaybackService.class, "instance", null);
        PlayerMain.adsRemoved = false;
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static String path(String folder, String title) {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), title + ".mp3").getPath();
    }

    /** A song whose file is in the folder of that name on the external storage; returns its id. */
    public static long addSong(ContentResolver resolver, String folder, String title, String artist, String album, int track) {
        String path = path(folder, title);
        // The folder is created so that the path points into an existing directory.
        new File(path).getParentFile().mkdirs();
        // Gives the shadow player a 1000 ms length for this path, so setDataSource and prepare
        // succeed on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("track", track);
        values.put("duration", 1000);
        // is_music 1 makes the row count as music for the queue's queries.
        values.put("is_music", 1);
        // The inserted row's uri ends in its new id.
        return ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }
}
