/*
 * Bundles the arguments of one ContentResolver query so it can be stored and run later. Projection
 * and selection are fixed at construction, while uri and sortOrder can be reassigned.
 */
package ro.calvirex.android.basemp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/** Wraps the parameters of a content resolver query */
public class PlaylistQuery {
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public String sortOrder;
    public Uri uri;
    public long anchorId;
    public int pageIndex;
    public int pageSize;

    public PlaylistQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * Passes the stored arguments unchanged. The result may be null, and the caller must close the
     * cursor.
     */
    public Cursor query(ContentResolver cr) {
        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
