/*
 * Tests MusicQueue against a freshly registered MediaProvider in each test. It covers the
 * round-based random queue, its cached count and its recovery from a failed query, and the query
 * builders for each type and for a folder. It also covers the shuffles, metadata read from a file
 * and recursive deletion.
 */
package ro.calvirex.android.basemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class MusicQueueTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = MediaLibrary.setUp();
    }

    static List<Long> ids(ContentResolver resolver, PlaylistQuery query) {
        List<Long> ids = new ArrayList<Long>();
        // Collects column 0 of each row, which holds the audio id for every projection used here.
        Cursor cursor = query.query(resolver);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void nextSongHandsOutEverySongOnceARoundThenReshuffles() {
        Set<Long> all = new HashSet<Long>();
        // 45 songs, played for two full rounds.
        for (int i = 0; i != 45; i++) {
            all.add(MediaLibrary.addSong(resolver, "Music", "Song " + i, "Artist", "Album", i));
        }
        for (int round = 0; round != 2; round++) {
            Set<Long> played = new HashSet<Long>();
            for (int i = 0; i != 45; i++) {
                Song song = MusicQueue.nextSong(resolver);
                // Every queued song carries flag 1.
                assertEquals(1, song.flags & 1);
                played.add(song.id);
            }
            // Each round hands out all 45 ids exactly once, in any order.
            assertEquals(all, played);
        }
    }

    public static class FailingProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // This provider fails every query by returning a null cursor.
            return null;
        }
    }

    @Test
    public void countIsCachedUntilResetAndAFailedQueryDropsTheQueue() {
        assertFalse(MusicQueue.hasMusic(resolver));
        long first = MediaLibrary.addSong(resolver, "Music", "First", "Artist", "Album", 1);
        // Still false, because the empty count from the first call is cached.
        assertFalse(MusicQueue.hasMusic(resolver));
        MusicQueue.reset();
        // After reset the count is read again and finds the new song.
        assertTrue(MusicQueue.hasMusic(resolver));
        assertEquals(first, MusicQueue.nextSong(resolver).id);

        Robolectric.setupContentProvider(FailingProvider.class, "media");
        // The failing provider makes nextSong return null instead of throwing.
        assertNull(MusicQueue.nextSong(resolver));

        // A new library whose only song has another id: the old queue's id finds nothing there.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        long gone = MediaLibrary.addSong(resolver, "Music", "Gone", "Artist", "Album", 1);
        long second = MediaLibrary.addSong(resolver, "Music", "Second", "Artist", "Album", 2);
        resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone), null, null);
        // Gone was deleted, so the rebuilt queue must hand out Second.
        assertEquals(second, MusicQueue.nextSong(resolver).id);
    }

    @Test
    public void queriesGiveTheRowsOfEachTypeInTheirSortOrder() {
        long b2 = MediaLibrary.addSong(resolver, "Music", "Bee two", "Bart", "Bravo", 2);
        long a1 = MediaLibrary.addSong(resolver, "Music", "Ant", "Adam", "Alpha", 1);
        long b1 = MediaLibrary.addSong(resolver, "Music", "Bee one", "Bart", "Bravo", 1);
        MediaLibrary.addSong(resolver, "Music2", "Elsewhere", "Adam", "Alpha", 2);
        Song song = new Song(-1);
        // Type 2 fetches one song by id; its artist and album ids feed the next queries.
        Cursor cursor = MusicQueue.queryForType(2, b1, Song.DETAIL_PROJECTION, null).query(resolver);
        cursor.moveToFirst();
        song.readCursor(cursor);
        cursor.close();

        // Types 0 and 1 give Bart's and Bravo's songs in track order, b1 before b2.
        assertEquals(Arrays.asList(b1, b2), ids(resolver, MusicQueue.queryForType(0, song.artistId, Song.ID_PROJECTION, null)));
        assertEquals(Arrays.asList(b1, b2), ids(resolver, MusicQueue.queryForType(1, song.albumId, Song.ID_PROJECTION, null)));
        assertEquals(Arrays.asList(b1), ids(resolver, MusicQueue.queryForType(2, b1, Song.ID_PROJECTION, null)));
        long playlist = PlaylistHelper.createOrClearPlaylist(resolver, "Mix");
        PlaylistHelper.addTracks(resolver, playlist, new ArrayList<Long>(Arrays.asList(b2, a1)));
        // Type 3 keeps the playlist's own order, b2 before a1, read through the members' audio_id
        // column.
        assertEquals(Arrays.asList(b2, a1), ids(resolver, MusicQueue.queryForType(3, playlist, Song.PROJECTION, null)));
        ContentValues values = new ContentValues();
        values.put("name", "Rock");
        long genre = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
        for (long id : new long[] { b2, a1 }) {
            values = new ContentValues();
            values.put("audio_id", id);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genre), values);
        }
        // Type 4 returns a1 before b2, although b2 was added to the genre first.
        assertEquals(Arrays.asList(a1, b2), ids(resolver, MusicQueue.queryForType(4, genre, Song.ID_PROJECTION, null)));
        String music = new File(Environment.getExternalStorageDirectory(), "Music").getPath();
        // Only the Music folder counts: Elsewhere in Music2 is left out even though its path
        // starts with the same characters.
        assertEquals(Arrays.asList(a1, b1, b2), ids(resolver, MusicQueue.songsInFolder(music, Song.ID_PROJECTION)));

        assertEquals(song.albumId, MusicQueue.findFirstId(resolver, song.albumId));
        // An existing album id comes back unchanged, while 99 matches nothing and gives 0.
        assertEquals(0, MusicQueue.findFirstId(resolver, 99));
        try {
            // Type 5 is rejected with IllegalArgumentException.
            MusicQueue.queryForType(5, b1, Song.ID_PROJECTION, null);
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }
    }

    private static Song song(long albumId, int track) {
        // The id is album times 10 plus track, so album 1 track 2 gets id 12.
        Song song = new Song(albumId * 10 + track);
        song.albumId = albumId;
        song.trackNumber = track;
        return song;
    }

    @Test
    public void shufflesPermuteAndKeepEachAlbumTogetherInOrder() {
        long[] ids = { 1, 2, 3, 4, 5 };
        MusicQueue.shuffleIds(ids);
        Arrays.sort(ids);
        // Sorting afterwards proves that the shuffle only reordered the five ids.
        assertArrayEquals(new long[] { 1, 2, 3, 4, 5 }, ids);

        Song[] songs = { song(1, 1), song(1, 2), song(1, 3), song(1, 4) };
        Song third = songs[2], fourth = songs[3];
        // Only the first 2 entries are shuffled: they still hold ids 11 and 12, and the last two
        // are the same objects in place.
        MusicQueue.shuffleSongs(songs, 2);
        assertEquals(new HashSet<Long>(Arrays.asList(11L, 12L)), new HashSet<Long>(Arrays.asList(songs[0].id, songs[1].id)));
        assertTrue(songs[2] == third && songs[3] == fourth);

        List<Song> list = new ArrayList<Song>(Arrays.asList(song(2, 2), song(1, 3), song(3, 1), song(1, 1), song(2, 1), song(1, 2)));
        // With true, each album's songs stay together in track order, so album 1 keeps tracks 1, 2
        // and 3 in one run.
        MusicQueue.shuffleSongList(list, true);
        assertEquals(6, list.size());
        Set<Long> albums = new HashSet<Long>();
        Song previous = null;
        for (Song each : list) {
            if (previous == null || previous.albumId != each.albumId) {
                // An album that starts a run must not have appeared before, so no album is split.
                assertTrue(albums.add(each.albumId));
            } else {
                // Inside a run, track numbers rise by exactly one.
                assertEquals(previous.trackNumber + 1, each.trackNumber);
            }
            previous = each;
        }
    }

    @Test
    public void metadataCursorHasARowOnlyForAReadableFile() {
        String path = "/sdcard/Music/known.mp3";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Known");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1234");
        Cursor cursor = MusicQueue.extractMetadataCursor(path);
        assertTrue(cursor.moveToFirst());
        CRC32 crc32 = new CRC32();
        crc32.update(path.getBytes());
        // The id is minus (2 plus the CRC32 of the path's bytes), so it is at most -2.
        assertEquals(-(2 + crc32.getValue()), cursor.getLong(0));
        Song song = new Song(0);
        song.readCursor(cursor);
        // readCursor works on this cursor as well, so its columns follow DETAIL_PROJECTION.
        assertEquals(Arrays.asList("Known", "Record", "Singer", 1234L), Arrays.<Object>asList(song.title, song.album, song.artist, song.duration));
        assertEquals(1, cursor.getCount());

        // A file with no registered metadata gives an empty cursor rather than null.
        assertEquals(0, MusicQueue.extractMetadataCursor("/sdcard/Music/unknown.mp3").getCount());
    }

    @Test
    public void deleteRecursiveRemovesTheFolderAndAllBelow() throws Exception {
        File top = new File(RuntimeEnvironment.getApplication().getCacheDir(), "top");
        new File(top, "a/b").mkdirs();
        new File(top, "a/b/song.mp3").createNewFile();
        new File(top, "cover.jpg").createNewFile();
        // Nested folders and files at several depths are all removed, and true is returned.
        assertTrue(MusicQueue.deleteRecursive(top));
        assertFalse(top.exists());
    }
}
