/*
 * Appends an album id to the external albums uri, so id 7 gives that uri ending in /7.
 */
package ro.calvirex.android.basemp;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/** Content uris of the media store's items */
public class MediaUris {
    /**
     * The uri of the album with the given id.
     */
    public static Uri forId(int albumId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
    }
}
