/*
 * Tests PlaylistHelper's lookup, creation, filling, clearing and deletion of playlists against the
 * seeded media store, and shares members() with PlayerMainTest to read a playlist back as one
 * comparable list.
 */
package ro.calvirex.android.basemp;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistHelperTest {
    /** Each member as audio id * 100 + play order. */
    static List<Long> members(ContentResolver resolver, long playlistId) {
        // The encoding stays unique only while play order is below 100; for example, audio 7 at
        // order 2 gives 702, and entries follow the order the query returns.
        List<Long> members = new ArrayList<Long>();
        Cursor cursor = MusicQueue.playlistQuery(playlistId, new String[] { "audio_id", "play_order" }, null).query(resolver);
        while (cursor.moveToNext()) {
            members.add(cursor.getLong(0) * 100 + cursor.getLong(1));
        }
        cursor.close();
        return members;
    }

    @Test
    public void playlistsAreFoundMadeFilledClearedAndDeleted() {
        ContentResolver resolver = MediaLibrary.setUp();
        long a = MediaLibrary.addSong(resolver, "Music", "A", "Artist", "Album", 1);
        long b = MediaLibrary.addSong(resolver, "Music", "B", "Artist", "Album", 2);
        long c = MediaLibrary.addSong(resolver, "Music", "C", "Artist", "Album", 3);

        // A name that does not exist gives -1.
        assertEquals(-1, PlaylistHelper.findPlaylistId(resolver, "Mix"));
        long id = PlaylistHelper.getOrCreatePlaylistId(resolver, "Mix");
        // A second call finds the existing playlist rather than making another.
        assertEquals(id, PlaylistHelper.getOrCreatePlaylistId(resolver, "Mix"));
        assertEquals(id, PlaylistHelper.findPlaylistId(resolver, "Mix"));

        // Both add methods return the number of tracks added, and tracks from the query are
        // appended after the existing ones, so c gets order 2.
        assertEquals(2, PlaylistHelper.addTracks(resolver, id, new ArrayList<Long>(Arrays.asList(a, b))));
        assertEquals(1, PlaylistHelper.addTracksFromQuery(resolver, id, MusicQueue.queryForType(2, c, Song.ID_PROJECTION, null)));
        assertEquals(Arrays.asList(a * 100, b * 100 + 1, c * 100 + 2), members(resolver, id));
        // Playlist id -1 adds nothing and returns 0.
        assertEquals(0, PlaylistHelper.addTracks(resolver, -1, new ArrayList<Long>(Arrays.asList(a))));

        // Clearing an existing name keeps its id and empties it.
        assertEquals(id, PlaylistHelper.createOrClearPlaylist(resolver, "Mix"));
        assertEquals(0, members(resolver, id).size());
        PlaylistHelper.deletePlaylist(resolver, id);
        assertEquals(-1, PlaylistHelper.findPlaylistId(resolver, "Mix"));
    }
}
