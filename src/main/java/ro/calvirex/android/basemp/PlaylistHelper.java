package ro.calvirex.android.basemp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import java.util.ArrayList;

/** Helper class to abstract creating and manipulating playlists */
public class PlaylistHelper {
    public static Cursor queryAllPlaylists(ContentResolver cr) {
        return cr.query(Playlists.EXTERNAL_CONTENT_URI, new String[] {Playlists._ID, Playlists.NAME}, null, null, Playlists.NAME);
    }

    /**
     * Searches for a playlist by name and if not found, creates a new one.
     * @param cr the content resolver
     * @param name name of the playlist to find or create
     * @return the id of the existing or new created playlist, or -1
     */
    public static long getOrCreatePlaylistId(ContentResolver cr, String name) {
        long id = findPlaylistId(cr, name);
        // This branch is only reached when no playlist has the name, so createOrClearPlaylist
        // creates one here rather than clearing it.
        return id != -1 ? id : createOrClearPlaylist(cr, name);
    }

    /**
     * Searches for a playlist by name.
     * @param cr the content resolver
     * @param name name of the playlist to find
     * @return the id of the existing playlist, or -1
     */
    public static long findPlaylistId(ContentResolver cr, String name) {
        long result = -1;
        // The name must match exactly. If several playlists share it, the first returned row wins.
        // A null cursor or no rows leaves -1.
        Cursor cursor = cr.query(Playlists.EXTERNAL_CONTENT_URI, new String[] {Playlists._ID}, Playlists.NAME + "=?", new String[] {name}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Creates a new playlist if not found, or empties the existing one.
     * @param cr the content resolver
     * @param name name of the playlist to find or create
     * @return the id of the existing or new created playlist, or -1
     */
    public static long createOrClearPlaylist(ContentResolver cr, String name) {
        long result = findPlaylistId(cr, name);
        if (result == -1) {
            ContentValues values = new ContentValues(1);
            values.put(Playlists.NAME, name);
            Uri uri = cr.insert(Playlists.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // The inserted row's uri ends with the new id. A null uri from a failed insert
                // leaves -1.
                result = Long.parseLong(uri.getLastPathSegment());
            }
        } else {
            // The existing playlist keeps its id; only its member rows are deleted.
            Uri uri = Playlists.Members.getContentUri("external", result);
            cr.delete(uri, null, null);
        }
        return result;
    }

    /**
     * Appends audio ids returned by a query to a playlist.
     * @param query audio query, the first column must be audio id
     * @return the number of tracks added
     */
    public static int addTracksFromQuery(ContentResolver cr, long playlistId, PlaylistQuery query) {
        ArrayList<Long> tracks = new ArrayList<Long>();
        Cursor cursor = query.query(cr);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 of the query must hold the audio id.
                tracks.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return addTracks(cr, playlistId, tracks);
    }

    /**
     * Appends audio ids to a playlist.
     * @param cr a {@link ContentResolver} instance
     * @param playlistId id of the playlist where the tracks will be added
     * @param trackIds ids of the tracks to add
     * @return the number of tracks added
     */
    public static int addTracks(ContentResolver cr, long playlistId, ArrayList<Long> trackIds) {
        int result = 0;
        if (playlistId != -1) {
            Uri uri = Playlists.Members.getContentUri("external", playlistId);
            Cursor cursor = cr.query(uri, new String[] { Playlists.Members.PLAY_ORDER }, null, null, null);

            int index = 0;
            // New tracks continue after the play order of the last returned row, and an empty
            // playlist starts at 0. For example, last order 4 plus three ids gives 5, 6, 7.
            if (cursor.moveToLast()) {
                index = cursor.getInt(0) + 1;
            }
            cursor.close();

            // The count is the number of ids given, whatever bulkInsert reports. A playlist id of
            // -1 adds nothing and returns 0.
            result = trackIds.size();
            if (result > 0) {
                ContentValues[] values = new ContentValues[result];
                for (int i = 0; i != result; i++) {
                    ContentValues tmp = new ContentValues(2);
                    tmp.put(Playlists.Members.PLAY_ORDER, index + i);
                    tmp.put(Playlists.Members.AUDIO_ID, trackIds.get(i));
                    values[i] = tmp;
                }
                cr.bulkInsert(uri, values);
            }
        }
        return result;
    }

    /**
     * Deletes a playlist.
     * @param cr content resolver to perform the delete operation
     * @param playlistId the id of the playlist to delete
     */
    public static void deletePlaylist(ContentResolver cr, long playlistId) {
        Uri uri = ContentUris.withAppendedId(Playlists.EXTERNAL_CONTENT_URI, playlistId);
        cr.delete(uri, null, null);
    }

    private static void addTracksForSource(ContentResolver cr, long source, long dest) {
        addTracksFromQuery(cr, dest, MusicQueue.playlistQuery(source, Song.PROJECTION, null));
    }
    public static void mergeNamedPlaylist(ContentResolver cr, long oldId, String name) {
        // Tracks are copied into the named playlist before the old one is deleted. If the named
        // playlist cannot be created, the old one is left untouched.
        long playlistId = createOrClearPlaylist(cr, name);
        if (playlistId != -1) {
            addTracksForSource(cr, oldId, playlistId);
            deletePlaylist(cr, oldId);
        }
    }
}
