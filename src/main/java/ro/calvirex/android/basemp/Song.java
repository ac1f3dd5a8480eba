/*
 * Holds one media-store song, made either from an id alone or from a DETAIL_PROJECTION row. Songs
 * are ordered first by album id and then by track number.
 */
package ro.calvirex.android.basemp;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * A song of the media store. Songs sort by album, then by track number, so each album's songs
 * stand together and in order.
 */
public class Song implements Comparable<Song> {
    /**
     * Just the audio _ID column, for queries that need nothing but ids.
     */
    public static final String[] ID_PROJECTION = { MediaStore.Audio.Media._ID };

    /**
     * Read from a playlist's member rows: column 0 is the audio id, since a member's _id is its
     * row in the playlist.
     */
    public static final String[] PROJECTION = { MediaStore.Audio.Playlists.Members.AUDIO_ID };

    /**
     * Column order is the one extractMetadataCursor fills its row in.
     */
    public static final String[] DETAIL_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK
    };

    /**
     * Negative for songs built from file metadata, as MusicQueue.extractMetadataCursor gives them.
     */
    public long id;
    public String path;
    public String title;
    public String album;
    public String artist;
    public long albumId;
    public long artistId;
    public long duration;
    public int trackNumber;
    /** Flag 1 marks a song of the random queue. */
    public int flags;

    public Song(long id) {
        this.id = id;
    }

    /**
     * Reads the current row of a cursor over DETAIL_PROJECTION.
     */
    public void readCursor(Cursor cursor) {
        // Reads columns by position, so reordering DETAIL_PROJECTION breaks every field below.
        id = cursor.getLong(0);
        path = cursor.getString(1);
        title = cursor.getString(2);
        album = cursor.getString(3);
        artist = cursor.getString(4);
        albumId = cursor.getLong(5);
        artistId = cursor.getLong(6);
        duration = cursor.getLong(7);
        trackNumber = cursor.getInt(8);
    }

    public int compareTo(Song other) {
        if (albumId != other.albumId) {
            // Album ids decide first: album 1 track 9 against album 2 track 1 returns -1.
            return albumId < other.albumId ? -1 : 1;
        }
        // Within one album, track 3 against track 5 gives -2, so the lower track comes first.
        return trackNumber - other.trackNumber;
    }
}
