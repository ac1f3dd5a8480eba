/*
 * Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: the
 * run registers it, as a device's media scanner would fill the real one. It keeps songs, albums,
 * artists, playlists and genres in SQLite and runs the callers' own selections, projections and
 * sort orders there.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String[] SCHEMA = {
        "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT, artist TEXT, artist_key TEXT,"
            + " artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER, track INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1)",
        "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)",
        "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT)",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)",
        "CREATE VIEW members AS SELECT playlist_members._id AS _id, playlist_id, audio_id, play_order, _data, title, title_key,"
            + " artist, artist_key, artist_id, album, album_key, album_id, track, duration, is_music"
            + " FROM playlist_members JOIN audio ON audio._id = audio_id",
        "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)",
        "CREATE VIEW genre_members AS SELECT audio.*, genre_id FROM genre_map JOIN audio ON audio._id = audio_id"
    };

    private static final int MEDIA = 0, MEDIA_ID = 1, ALBUM_ID = 2, PLAYLISTS = 3, PLAYLIST_ID = 4, MEMBERS = 5,
            MEMBER_ID = 6, GENRES = 7, GENRE_MEMBERS = 8;
    /** Per uri kind: the table or view that is read, and the table that is written. */
    private static final String[] QUERY_TABLES = { "audio", "audio", "albums", "playlists", "playlists", "members", "members", "genres", "genre_members" };
    private static final String[] WRITE_TABLES = { "audio", "audio", "albums", "playlists", "playlists", "playlist_members", "playlist_members", "genres", "genre_map" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so the songs and playlists last only as long as
        // this provider object, unlike the real media store, which keeps its data on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Any uri outside the nine audio patterns throws here, while the real media provider also
     * serves images, video and files.
     */
    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    /** The playlist or genre id in a members uri. */
    private static String parentId(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    /** The uri's own row filter, ANDed with the caller's selection: {selection, args...}. */
    private static String[] filter(Uri uri, int match, String selection, String[] selectionArgs) {
        List<String> result = new ArrayList<String>();
        String where = null;
        if (match == MEDIA_ID || match == ALBUM_ID || match == PLAYLIST_ID || match == MEMBER_ID) {
            where = "_id=?";
            result.add(uri.getLastPathSegment());
        } else if (match == MEMBERS || match == GENRE_MEMBERS) {
            where = (match == MEMBERS ? "playlist_id" : "genre_id") + "=?";
            result.add(parentId(uri));
        }
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                result.add(arg);
            }
        }
        result.add(0, where);
        return result.toArray(new String[result.size()]);
    }

    private static String[] args(String[] filter) {
        String[] args = new String[filter.length - 1];
        System.arraycopy(filter, 1, args, 0, args.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        if (sortOrder == null && match == MEMBERS) {
            sortOrder = "play_order";
        }
        String[] filter = filter(uri, match, selection, selectionArgs);
        return db.query(QUERY_TABLES[match], projection, filter[0], args(filter), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This stub always returns null, while the real media provider returns a MIME type for the
        // uris it serves.
        return null;
    }

    /**
     * A song gets its title, artist and album keys, and the ids of its artist and album by name.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        values = new ContentValues(values);
        if (match == MEDIA) {
            values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
            values.put("artist_key", MediaStore.Audio.keyFor(values.getAsString("artist")));
            values.put("album_key", MediaStore.Audio.keyFor(values.getAsString("album")));
            values.put("artist_id", idFor("artists", "artist", values.getAsString("artist")));
            values.put("album_id", idFor("albums", "album", values.getAsString("album")));
        } else if (match == MEMBERS) {
            values.put("playlist_id", parentId(uri));
        } else if (match == GENRE_MEMBERS) {
            values.put("genre_id", parentId(uri));
        }
        long id = db.insert(WRITE_TABLES[match], null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    private long idFor(String table, String column, String name) {
        Cursor cursor = db.query(table, new String[] { "_id" }, column + "=?", new String[] { name }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        return db.insert(table, null, values);
    }

    /** A playlist's members go with it. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == PLAYLIST_ID) {
            db.delete("playlist_members", "playlist_id=?", new String[] { uri.getLastPathSegment() });
        }
        String[] filter = filter(uri, match, selection, selectionArgs);
        return db.delete(WRITE_TABLES[match], filter[0], args(filter));
    }

    /**
     * With the query parameter move=true on a member uri, the member at play position "from" (the
     * uri's last segment) moves to the position in play_order, and the playlist is numbered anew.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            List<Long> ids = new ArrayList<Long>();
            Cursor cursor = db.query("playlist_members", new String[] { "_id" }, "playlist_id=?", new String[] { parentId(uri) }, null, null, "play_order");
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
            int from = Integer.parseInt(uri.getLastPathSegment());
            int to = values.getAsInteger("play_order");
            if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
                return 0;
            }
            ids.add(to, ids.remove(from));
            for (int i = 0; i != ids.size(); i++) {
                ContentValues order = new ContentValues(1);
                order.put("play_order", i);
                db.update("playlist_members", order, "_id=?", new String[] { String.valueOf(ids.get(i)) });
            }
            return 1;
        }
        String[] filter = filter(uri, match, selection, selectionArgs);
        return db.update(WRITE_TABLES[match], values, filter[0], args(filter));
    }
}
