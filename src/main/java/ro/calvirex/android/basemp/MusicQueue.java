/*
 * Builds MediaStore audio queries for an artist, album, single song, playlist, genre or folder,
 * each tagged with a pageIndex equal to its type number, and supplies in-place shuffling helpers.
 * It also keeps one static random queue: nextSong loads every music id through loadAllIds,
 * shuffles them, then fetches song details in batches of up to 20 into a shared buffer,
 * reshuffling the same ids once all have been played. hasMusic caches the song count, loadAllIds
 * refreshes it, and reset clears both the count and the id list. Helpers for recursive deletion,
 * folder queries and single-file tag reading sit alongside.
 */
package ro.calvirex.android.basemp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import junit.framework.Assert;

public class MusicQueue {
    private static Random random;
    
    /**
     * Lazily creates one Random that every shuffle method here reuses.
     */
    public static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        
        return random;
    }
    
    /**
     * Type 0 filters on artist_id, 1 on album_id (sorted by album then track), 2 on a single song
     * _id. For example, type 1 with id 7 gives "album_id=7 AND is_music AND length(_data)", so
     * rows with an empty or null _data are excluded.
     */
    private static PlaylistQuery buildQuery(int type, long id, String[] projection, String whereClause) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = "artist_key,album_key,track";
        StringBuilder queryBuilder = new StringBuilder();
        
        switch (type) {
        case 1:
            queryBuilder.append("album_id");
            sortOrder = "album_key,track";
            break;
            
        case 0:
            queryBuilder.append("artist_id");
            break;
            
        case 2:
            queryBuilder.append("_id");
            break;
            
        default:
            throw new IllegalArgumentException("Invalid type specified: " + type);
        }
        
        queryBuilder.append('=');
        queryBuilder.append(id);
    
        queryBuilder.append(" AND is_music AND length(_data)");
        
        if (whereClause != null) {
            queryBuilder.append(" AND ").append(whereClause);
        }
        
        PlaylistQuery query = new PlaylistQuery(uri, projection, queryBuilder.toString(), null, sortOrder);
        // Playlist, genre and folder queries use 3, 4 and 5, so pageIndex always matches the type
        // passed to queryForType.
        query.pageIndex = type;
        return query;
    }
    
    /**
     * The whereClause is used as given with no arguments, and members come back in playlist order.
     */
    public static PlaylistQuery playlistQuery(long playlistId, String[] projection, String whereClause) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        PlaylistQuery query = new PlaylistQuery(uri, projection, whereClause, null, "play_order");
        query.pageIndex = 3;
        return query;
    }
    
    public static PlaylistQuery genreQuery(long genreId, String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        PlaylistQuery query = new PlaylistQuery(uri, projection, whereClause, whereArgs, sortOrder);
        query.pageIndex = 4;
        return query;
    }
    
    /**
     * Types 0 to 2 go through buildQuery, 3 to playlists and 4 to genres sorted by title_key; any
     * other value throws.
     */
    public static PlaylistQuery queryForType(int type, long id, String[] projection, String whereClause) {
        PlaylistQuery playlistQuery;
        
        switch (type) {
        case 0:
        case 1:
        case 2:
            playlistQuery = buildQuery(type, id, projection, whereClause);
            break;
            
        case 3:
            playlistQuery = playlistQuery(id, projection, whereClause);
            break;
            
        case 4:
            playlistQuery = genreQuery(id, projection, whereClause, null, "title_key");
            break;
            
        default:
            throw new IllegalArgumentException("Specified type not valid: " + type);
        }
        
        return playlistQuery;
    }

    /**
     * Returns the _id of the first row for the album, or 0 when the query returns null or no rows.
     * The album id is narrowed to int before the lookup.
     */
    public static long findFirstId(ContentResolver cr, long albumId) {
        String[] projection = { "_id" };
        Cursor cursor = cr.query(MediaUris.forId((int) albumId), projection, null, null, null);
        
        if (cursor != null) {
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                cursor.close();
                return id;
            }
            
            cursor.close();
        }
        return 0;
    }

    /**
     * Fisher–Yates shuffle in place: end walks from the last index down to 0, swapping with a
     * random index in [0, end]. For length 3, picks come from 0..2, then 0..1, then 0 swaps with
     * itself; an empty array exits at once.
     */
    public static void shuffleIds(long[] list) {
        Random random = getRandom();
        int end = list.length;
        while (--end != -1) {
            int selector = random.nextInt(end + 1);
            
            long tmp = list[selector];
            list[selector] = list[end];
            list[end] = tmp;
        }
    }
    
    /**
     * Same shuffle limited to the first count entries; entries past count stay where they are, and
     * the assertion requires 0 <= count <= length.
     */
    public static void shuffleSongs(Song[] list, int count) {
        Assert.assertTrue(count <= list.length && count >= 0);
        Random random = getRandom();
        while (--count != -1) {
            int selector = random.nextInt(count + 1);
            
            Song tmp = list[selector];
            list[selector] = list[count];
            list[count] = tmp;
        }
    }

    /**
     * With fewer than two songs the list is left as is. Grouping relies on Song's ordering placing
     * songs of one album next to each other; baseIndex maps each album id to its first index in
     * the sorted copy, and only the album order is shuffled.
     */
    public static void shuffleSongList(List<Song> songs, boolean groupByAlbum) {
        int songCount = songs.size();
        if (songCount < 2) {
            return;
        }
        Random random = getRandom();
        
        if (groupByAlbum) {
            List<Song> original = new ArrayList<Song>(songs);
            Collections.sort(original);
            
            Map<Long, Integer> baseIndex = new HashMap<Long, Integer>();
            int i = 0;
            for (Song song : original) {
                if (!baseIndex.containsKey(song.albumId)) {
                    baseIndex.put(song.albumId, i);
                }
                ++i;
            }
            
            List<Long> list = new ArrayList<Long>(baseIndex.keySet());
            Collections.shuffle(list, random);
            
            songs.clear();
            for (long currentId : list) {
                int index = baseIndex.get(currentId);
                Song song = original.get(index);
                
                // Copies one album's run, stopping when the album id changes or the sorted list
                // ends. For example, sorted [A1, A2, B1] with shuffled albums [B, A] becomes [B1,
                // A1, A2].
                do {
                    songs.add(song);
                    ++index;
                    if (index >= songCount) {
                        break;
                    }
                    song = original.get(index);
                } while (currentId == song.albumId); 
            }
        } else {
            Collections.shuffle(songs, random);
        }
    }

    // Song queue which is always shuffled randomly
    private static long[] shuffledIds;
    
    /**
     * Index into shuffledIds of the next song to return.
     */
    private static int playIndex;
    /**
     * Next slot of buffer to hand out.
     */
    private static int bufferIndex;
    /**
     * playIndex value at which the buffer runs out; -1 forces a refill on the next call.
     */
    private static int bufferEnd;
    private static final Song[] buffer = new Song[20];
    /**
     * -1 means the count has not been queried since start or the last reset.
     */
    private static int cachedCount = -1;

    /**
     * Queries the count only while cachedCount is -1; a null cursor counts as no music.
     */
    public static boolean hasMusic(ContentResolver cr) {
        if (cachedCount == -1) {
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = "is_music" + " AND length(_data)";
            
            Cursor countCursor = cr.query(musicUri, new String[] { "count(_id)" }, selection, null, null);
            if (countCursor == null) {
                cachedCount = 0;
            } else {
                countCursor.moveToFirst();
                cachedCount = countCursor.getInt(0);
                countCursor.close();
            }
        }
        
        return cachedCount != 0;
    }
    
    /**
     * Resets the play position and invalidates the buffer before loading. If the cursor yields
     * fewer rows than its count claims, null is returned; on success the count is cached and the
     * ids come back already shuffled.
     */
    public static long[] loadAllIds(ContentResolver cr) {
        playIndex = 0;
        bufferEnd = -1;
        
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = "is_music" + " AND length(_data)";
        Cursor allCursor = cr.query(musicUri, Song.ID_PROJECTION, selection, null, null);
        if (allCursor != null && allCursor.getCount() != 0) {
            int entryCount = allCursor.getCount();
            long[] all = new long[entryCount];
            for (int i = 0; i != entryCount; ++i) {
                if (!allCursor.moveToNext()) {
                    allCursor.close();
                    return null;
                }
                all[i] = allCursor.getLong(0);
            }
            
            cachedCount = entryCount;
            allCursor.close();
            
            shuffleIds(all);
            return all;
        } else {
            if (allCursor != null) {
                allCursor.close();
            }
            cachedCount = 0;
        }
        
        return null;
    }
    
    /**
     * Forces both a recount and a fresh id load on the next hasMusic or nextSong call.
     */
    public static void reset() {
        cachedCount = -1;
        shuffledIds = null;
    }
    
    /**
     * Once every id has been played, the same ids are reshuffled rather than reloaded, so newly
     * added media shows up only after reset.
     */
    public static Song nextSong(ContentResolver cr) {
        if (shuffledIds == null) {
            long[] loaded = loadAllIds(cr);
            if (loaded == null) {
                return null;
            }
            
            shuffledIds = loaded;
        } else if (playIndex == shuffledIds.length) {
            playIndex = 0;
            bufferEnd = -1;
            shuffleIds(shuffledIds);
        }
        
        // Refills by querying the next ids with "_ID IN (...)". For example, with 45 ids and
        // playIndex 40, bufferSize is 45 and ids 40 to 44 are requested.
        if (playIndex >= bufferEnd) {
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            StringBuilder select = new StringBuilder("_ID IN (");
            boolean first = true;
            int bufferSize = Math.min(playIndex + buffer.length, shuffledIds.length);
            for (int i = playIndex; i != bufferSize; ++i) {
                if (!first) {
                    select.append(',');
                }
                select.append(shuffledIds[i]);
                
                first = false;
            }
            select.append(')');
            Cursor cursor = cr.query(musicUri, Song.DETAIL_PROJECTION, select.toString(), null, null);
            if (cursor == null) {
                // Dropping the id list makes the next call reload everything.
                shuffledIds = null;
                return null;
            }
            
            final int count = cursor.getCount();
            if (count > 0) {
                Assert.assertTrue(count <= buffer.length);
                
                for (int i = 0; i != count; ++i) {
                    cursor.moveToNext();
                    Song song = new Song(-1);
                    song.readCursor(cursor);
                    song.flags |= 1;
                    buffer[i] = song;
                }
            }
            cursor.close();
            
            // Cursor rows need not follow the shuffled id order, so the batch is shuffled again
            // before use.
            shuffleSongs(buffer, count);
            bufferIndex = 0;
            bufferEnd = playIndex + count;
        }
        
        Song song = buffer[bufferIndex];
        ++bufferIndex;
        ++playIndex;
        
        return song;
    }

    /**
     * Deletes depth-first; the result reflects only the top-level delete, and failures on children
     * are ignored.
     */
    public static boolean deleteRecursive(File file) {
        File entries[] = file.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                deleteRecursive(entry);
            }
        }
        
        return file.delete();
    }

    /**
     * Uses the modification time of the storage root's Android directory as a fingerprint, walking
     * up from path until an ancestor's Android directory has the same time. For example, with root
     * /storage/emulated/0 and a match at /mnt/sdcard, /mnt/sdcard/Music/a becomes
     * /storage/emulated/0/Music/a, returned only if that exists; otherwise path comes back
     * unchanged.
     */
    private static String resolveMountedPath(String path) {
        String mountedRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File androidMarker = new File(mountedRoot + "/Android");
        long timestamp = androidMarker.lastModified();
        if (timestamp > 0 && path != null) {
            String current = path;
            do {
                if (new File(current + "/Android").lastModified() == timestamp) {
                    String newPath = mountedRoot + path.substring(current.length());
                    if (new File(newPath).exists()) {
                        return newPath;
                    }
                }
                
                current = new File(current).getParent();
            } while (current != null);
        }
        
        return path;
    }

    /**
     * A trailing slash keeps the LIKE prefix "dir/%" from also matching siblings such as "dir2".
     * Empty paths and non-directories are returned unchanged.
     */
    private static String withTrailingSlash(String path) {
        if (path.length() > 0 && path.charAt(path.length() - 1) != '/' &&
                new File(path).isDirectory()) {
            return path + '/';
        }
        
        return path;
    }

    public static PlaylistQuery songsInFolder(String folderPath, String[] projection) {
        folderPath = resolveMountedPath(folderPath);
        folderPath = withTrailingSlash(folderPath);
        
        // The % wildcard matches files in the folder and all its subfolders.
        String[] whereArgs = { folderPath + '%' };
        
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        PlaylistQuery query = new PlaylistQuery(uri, projection, "_data LIKE ? AND is_music", whereArgs, "artist_key,album_key,track");
        query.pageIndex = 5;
        return query;
    }

    /**
     * Returns a cursor in Song.DETAIL_PROJECTION shape holding one row of tags read from the file,
     * or no rows when no duration was read. A failed setDataSource is only logged, and extraction
     * is still attempted.
     */
    public static Cursor extractMetadataCursor(String path) {
        MatrixCursor cursor = new MatrixCursor(Song.DETAIL_PROJECTION);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        
        try {
            metadataRetriever.setDataSource(path);
        } catch (Exception e) {
            Log.w("BaseMP", "Failed to extract metadata from " + path);
        }
        
        String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            // Everything needed has been read already.
        }
        if (duration != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(path.getBytes());
        
            // The id is -(2 + CRC32 of the path), so it is at most -2 and stays apart from
            // non-negative MediaStore ids and the -1 given to new songs. Positions 2, 3, 4 and 7
            // receive title, album, artist and duration in milliseconds.
            final Object[] row = {
                    -1L * (2 + crc32.getValue()),
                    path,
                    "",
                    "",
                    "",
                    0,
                    0,
                    0,
                    0
            };
            if (title != null) {
                row[2] = title;
            }
            if (artist != null) {
                row[4] = artist;
            }
            if (album != null) {
                row[3] = album;
            }
            if (duration != null) {
                row[7] = Long.parseLong(duration, 10);
            }
            
            cursor.addRow(row);
        }
    
        return cursor;
    }
}
