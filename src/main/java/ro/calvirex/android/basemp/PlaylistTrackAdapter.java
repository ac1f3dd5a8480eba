/*
 * Lists the tracks of one playlist in draggable rows. A reload is requested by sending message 1
 * to the worker handler, which runs the query on the worker looper. The result is posted as
 * message 2 to the main handler, which swaps it in. Both handlers share this object as callback,
 * so handleMessage runs on whichever thread owns the handler. Moves and removals write to the
 * media store on the calling thread, then request a reload.
 */
package ro.calvirex.android.basemp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class PlaylistTrackAdapter extends CursorAdapter implements Handler.Callback {
    private static final String[] PROJECTION = {BaseColumns._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER};
    private final Context context;
    private final Handler mainHandler;
    private final Handler workerHandler;
    private final LayoutInflater inflater;
    private long playlistId;
    private boolean dragEnabled;

    public PlaylistTrackAdapter(Context context, Looper workerThreadLooper) {
        super(context, null, false);
        this.context = context;
        // Binds to the looper of the constructing thread, so the adapter must be built on the UI
        // thread for cursor swaps to happen there.
        this.mainHandler = new Handler(this);
        this.workerHandler = new Handler(workerThreadLooper, this);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
        // The id is stored before the reload request, because the worker thread reads it when it
        // runs the query.
        workerHandler.sendEmptyMessage(1);
    }
    public void setDragEnabled(boolean value) {
        dragEnabled = value;
        // Invalidating forces every row to be rebound, so each row picks up the new draggable
        // state.
        notifyDataSetInvalidated();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DraggableRow row = (DraggableRow) view;
        row.setDraggable(dragEnabled);
        TextView text = row.getTextView();
        // Column indexes follow PROJECTION: 1 is the title, and 3 is the audio id, stored as the
        // view's tag.
        text.setText(cursor.getString(1));
        text.setTag(cursor.getLong(3));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.draggable_row, null);
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Cursor cursor = loadCursor(context.getContentResolver());
                mainHandler.sendMessage(mainHandler.obtainMessage(2, cursor));
                break;
            case 2:
                // changeCursor also closes the previous cursor.
                changeCursor((Cursor) msg.obj);
                break;
            default:
                return false;
        }
        return true;
    }

    private Cursor loadCursor(ContentResolver resolver) {
        return MusicQueue.playlistQuery(playlistId, PROJECTION, null).query(resolver);
    }

    public void moveItem(int from, int to) {
        // Equal positions skip both the media store write and the reload.
        if (from == to) {
            return;
        }
        MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlistId, from, to);
        workerHandler.sendEmptyMessage(1);
    }

    public void removeItem(int position) {
        // getItemId returns the row's _ID column, which is the membership row rather than the
        // audio id, so only that one playlist entry is deleted.
        Uri playlistItemUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), getItemId(position));
        context.getContentResolver().delete(playlistItemUri, null, null);
        workerHandler.sendEmptyMessage(1);
    }
}
