/*
 * Wires the main screen: its buttons drive PlaybackService, a cursor adapter lists the media
 * store's playlists, and a PlaylistTrackAdapter shows the chosen playlist's tracks, loaded on a
 * worker thread. The edit switch turns track clicks into pick-and-drop moves and track long clicks
 * into removals. New and renamed playlists go through NewPlaylistDialog, and its dismissal writes
 * the change with PlaylistHelper and reloads the playlist cursor.
 */
package ro.calvirex.android.basemp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.provider.MediaStore.Audio.Playlists;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.tapjoy.easyapp.UnlockerActivity;

import java.io.File;

/**
 * The player's main screen: shuffle play and pause, the playlists and their tracks, and the way to
 * the unlock screen.
 */
public class PlayerMain extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener {
    /**
     * Set from the saved "adds_are_removed" at start, and by the unlock screen when the removal
     * is bought.
     */
    public static boolean adsRemoved = false;

    private TextView nowPlaying;
    private ListView playlists;
    private SimpleCursorAdapter playlistAdapter;
    private PlaylistTrackAdapter trackAdapter;
    private HandlerThread worker;
    /**
     * Mirrors the edit switch; track clicks and long clicks change the list only while it is true.
     */
    private boolean editing;
    /** The track picked to be moved while editing, or -1. */
    private int picked = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_main);
        // Only the exact string "1" counts; a missing key reads as "0" and leaves ads on.
        adsRemoved = "1".equals(PlaybackService.getSettings(this).getString("adds_are_removed", "0"));

        Button shuffle = (Button) findViewById(R.id.shuffle);
        shuffle.setOnClickListener(this);
        // Shuffle is enabled only if MusicQueue found music when the screen was created.
        shuffle.setEnabled(MusicQueue.hasMusic(getContentResolver()));
        findViewById(R.id.pause).setOnClickListener(this);
        findViewById(R.id.new_playlist).setOnClickListener(this);
        findViewById(R.id.unlock).setOnClickListener(this);
        ((CompoundButton) findViewById(R.id.edit)).setOnCheckedChangeListener(this);
        nowPlaying = (TextView) findViewById(R.id.now_playing);

        // Shows each playlist's NAME column as a one-line item. Flags 0 means the adapter neither
        // requeries nor watches its cursor, so onDismiss has to swap in a new one.
        playlistAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, PlaylistHelper.queryAllPlaylists(getContentResolver()),
                new String[] { Playlists.NAME }, new int[] { android.R.id.text1 }, 0);
        playlists = (ListView) findViewById(R.id.playlists);
        playlists.setAdapter(playlistAdapter);
        playlists.setOnItemClickListener(this);
        playlists.setOnItemLongClickListener(this);

        // Tracks load on this worker's looper, off the main thread.
        worker = new HandlerThread("tracks");
        worker.start();
        trackAdapter = new PlaylistTrackAdapter(this, worker.getLooper());
        ListView tracks = (ListView) findViewById(R.id.tracks);
        tracks.setAdapter(trackAdapter);
        tracks.setOnItemClickListener(this);
        tracks.setOnItemLongClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Quits the track worker's looper, so its thread ends along with the screen.
        worker.quit();
        super.onDestroy();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shuffle:
                Song song = PlaybackService.getInstance(this).next();
                // With no music, next returns null and the now-playing text is cleared.
                nowPlaying.setText(song == null ? null : song.title);
                break;
            case R.id.pause:
                PlaybackService.getInstance(this).pause();
                break;
            case R.id.new_playlist:
                // Id -1 marks a playlist that is not yet in the media store; onDismiss creates it.
                Playlist playlist = new Playlist(-1, null);
                String music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).getPath();
                // The new playlist is filled with every song under the external Music folder,
                // given as a query rather than as track ids.
                playlist.query = MusicQueue.songsInFolder(music, Song.ID_PROJECTION);
                showPlaylistDialog(new NewPlaylistDialog(this, "", R.string.create, playlist));
                break;
            case R.id.unlock:
                startActivity(new Intent(this, UnlockerActivity.class));
                break;
        }
    }

    private void showPlaylistDialog(Dialog dialog) {
        // Every dialog reports back through onDismiss, which applies its result.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * A playlist's click shows its tracks. While editing, a track's click picks it and the next
     * click drops it there.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == playlists) {
            // The item id is the playlist's row id, which selects the tracks to load.
            trackAdapter.setPlaylistId(id);
        } else if (editing) {
            // Pick and drop: clicking position 2 and then position 5 moves the track from 2 to 5
            // and clears the pick.
            if (picked == -1) {
                picked = position;
            } else {
                trackAdapter.moveItem(picked, position);
                picked = -1;
            }
        }
    }

    /**
     * A playlist's long click renames it; while editing, a track's long click removes it.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == playlists) {
            // Column 1 of the playlist cursor is used as the current name.
            String name = ((Cursor) parent.getItemAtPosition(position)).getString(1);
            showPlaylistDialog(new NewPlaylistDialog(this, name, R.string.rename, new Playlist(id, name)));
            return true;
        }
        if (editing) {
            trackAdapter.removeItem(position);
            // A removal shifts the later positions, so any pending pick is dropped.
            picked = -1;
        }
        // The long click is consumed only while editing.
        return editing;
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        editing = checked;
        // A pick left from an earlier editing session must not carry over.
        picked = -1;
        trackAdapter.setDragEnabled(checked);
    }

    /**
     * A new playlist is made, or the taken one cleared, and filled with the dialog's tracks; a
     * renamed one has its tracks moved to the new name.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        NewPlaylistDialog dialog = (NewPlaylistDialog) dialogInterface;
        // A dialog closed without creating anything changes nothing.
        if (!dialog.isCreated()) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        Playlist playlist = dialog.getPlaylist();
        if (playlist.id == -1) {
            long id = PlaylistHelper.createOrClearPlaylist(resolver, dialog.getEnteredName());
            // trackIds win over the query when both are set; the new-playlist button sets only the
            // query.
            if (playlist.trackIds != null) {
                PlaylistHelper.addTracks(resolver, id, playlist.trackIds);
            } else {
                PlaylistHelper.addTracksFromQuery(resolver, id, playlist.query);
            }
        } else {
            PlaylistHelper.mergeNamedPlaylist(resolver, playlist.id, dialog.getEnteredName());
        }
        // The list needs a fresh cursor because the adapter never requeries on its own.
        playlistAdapter.changeCursor(PlaylistHelper.queryAllPlaylists(resolver));
    }
}
