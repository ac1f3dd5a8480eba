/*
 * Robolectric tests that drive the PlayerMain activity against the media store seeded by
 * MediaLibrary.setUp, which gives each test a fresh resolver. Songs and playlists are written
 * straight through MediaLibrary and PlaylistHelper before launch(), so the activity sees them when
 * it starts. Dialogs are driven through ShadowDialog's latest dialog, and queued work on every
 * looper is run with idle(). Playlist contents are compared through PlaylistHelperTest.members,
 * which encodes each member as audio id * 100 + play order. Tests that check a state in between
 * pause the activity's worker looper, so the main thread's effects show before the database
 * changes land.
 */
package ro.calvirex.android.basemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayerMainTest {
    /**
     * Replaced before every test, so rows added in one test never reach another.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = MediaLibrary.setUp();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and lists are
     * built before the caller looks at them.
     */
    private static PlayerMain launch() {
        return Robolectric.buildActivity(PlayerMain.class).setup().get();
    }

    /** Runs what the main thread and the tracks' worker have been handed, in turn. */
    private static void idle() {
        // Two passes cover a round trip: if the main looper is idled before the worker, a result
        // the worker posts back to main would stay queued after one pass, and the second pass runs
        // it.
        for (int i = 0; i != 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Every song goes into the "Music" folder with track number i + 1, and the ids come back in
     * the order of the titles.
     */
    private long[] addSongs(String... titles) {
        long[] ids = new long[titles.length];
        for (int i = 0; i != titles.length; i++) {
            ids[i] = MediaLibrary.addSong(resolver, "Music", titles[i], "Artist", "Album", i + 1);
        }
        return ids;
    }

    /**
     * createOrClearPlaylist empties a name that already exists, and the tracks keep the order of
     * ids, so the first id gets play order 0; with no ids the playlist stays empty.
     */
    private long playlist(String name, long... ids) {
        long id = PlaylistHelper.createOrClearPlaylist(resolver, name);
        ArrayList<Long> tracks = new ArrayList<Long>();
        for (long each : ids) {
            tracks.add(each);
        }
        PlaylistHelper.addTracks(resolver, id, tracks);
        return id;
    }

    /** Types the name into the playlist dialog now showing; returns its Create button. */
    private static Button type(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_name)).setText(name);
        // The same button is labelled Create, Overwrite or Rename, and tests check both its label
        // and whether it is enabled.
        return (Button) ShadowDialog.getLatestDialog().findViewById(R.id.create);
    }

    /**
     * Idles afterwards so the work the click started has finished before the caller asserts.
     */
    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void startShowsPlaylistsAndRestoresAdsRemoved() {
        addSongs("One");
        playlist("Favourites");
        // The flag is written as the string "1" before launch, so it reaches PlayerMain.adsRemoved
        // only through what the activity reads at startup.
        PlaybackService.getSettings(RuntimeEnvironment.getApplication()).edit().putString("adds_are_removed", "1").commit();

        PlayerMain main = launch();

        assertTrue(PlayerMain.adsRemoved);
        // One song is enough to enable shuffle, and the one seeded playlist, though empty, is
        // listed.
        assertTrue(main.findViewById(R.id.shuffle).isEnabled());
        ListView playlists = (ListView) main.findViewById(R.id.playlists);
        assertEquals(1, playlists.getAdapter().getCount());
    }

    @Test
    public void shufflePlaysTheLibraryOneSongAfterAnotherAndPauses() {
        // The titles come from a HashSet, so the insertion order is not fixed and the test relies
        // only on the set.
        Set<String> titles = new HashSet<String>(Arrays.asList("One", "Two", "Three"));
        addSongs(titles.toArray(new String[3]));
        PlayerMain main = launch();
        main.findViewById(R.id.shuffle).performClick();
        assertTrue(titles.contains(((TextView) main.findViewById(R.id.now_playing)).getText().toString()));

        // The service's private player field is read by reflection, so the shadow can report its
        // data source.
        MediaPlayer player = ReflectionHelpers.getField(PlaybackService.getInstance(main), "player");
        Set<String> played = new HashSet<String>();
        for (int i = 0; i != 3; i++) {
            assertTrue(player.isPlaying());
            for (String title : titles) {
                // The playing title is found by matching the data source against the path
                // MediaLibrary gives each title.
                if (shadowOf(player).getDataSource().equals(DataSource.toDataSource(MediaLibrary.path("Music", title)))) {
                    played.add(title);
                }
            }
            // Three checks must find three different titles, so each 1000 ms advance must end the
            // current song and start one not yet played.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals(titles, played);

        main.findViewById(R.id.pause).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void shuffleIsDisabledWithoutMusic() {
        // With no songs in the store, shuffle stays disabled.
        assertFalse(launch().findViewById(R.id.shuffle).isEnabled());
    }

    @Test
    public void newPlaylistIsMadeOrOverwrittenWithTheMusicFolderAndCancelKeepsAll() {
        long[] songs = addSongs("A", "B");
        // "Mix" already holds a song from another folder, so overwriting it must replace that song
        // with the "Music" folder's songs.
        long taken = playlist("Mix", MediaLibrary.addSong(resolver, "Music2", "Elsewhere", "Artist", "Album", 1));
        PlayerMain main = launch();

        main.findViewById(R.id.new_playlist).performClick();
        // An empty name leaves the button disabled.
        assertFalse(type("").isEnabled());
        // A name that is not taken gets the Create label.
        assertEquals(main.getString(R.string.create), type("Fresh").getText().toString());
        press(R.id.cancel);
        // Cancel creates nothing, so "Fresh" is still not found.
        assertEquals(-1, PlaylistHelper.findPlaylistId(resolver, "Fresh"));

        main.findViewById(R.id.new_playlist).performClick();
        // A taken name switches the label to Overwrite.
        assertEquals(main.getString(R.string.overwrite), type("Mix").getText().toString());
        press(R.id.create);
        // The playlist keeps its id and now holds A at order 0 and B at order 1, and the Music2
        // song is gone.
        assertEquals(Arrays.asList(songs[0] * 100, songs[1] * 100 + 1), PlaylistHelperTest.members(resolver, taken));
    }

    @Test
    public void renameMovesTheTracksToTheNewNameAndDeletesTheOld() {
        long[] songs = addSongs("A", "B");
        // The playlist is seeded as B then A, so the check below shows that the order survives the
        // rename.
        long old = playlist("Old", songs[1], songs[0]);
        PlayerMain main = launch();
        ListView playlists = (ListView) main.findViewById(R.id.playlists);

        // The listener is called directly with a null view, so a long click on row 0 with the
        // playlist's id opens the rename dialog.
        playlists.getOnItemLongClickListener().onItemLongClick(playlists, null, 0, old);
        Button rename = type("Old");
        // The unchanged name leaves the button disabled.
        assertFalse(rename.isEnabled());
        assertEquals(main.getString(R.string.rename), rename.getText().toString());
        type("New");
        press(R.id.create);

        assertEquals(-1, PlaylistHelper.findPlaylistId(resolver, "Old"));
        long renamed = PlaylistHelper.findPlaylistId(resolver, "New");
        // The tracks move to a new id and keep their order: B at 0, A at 1.
        assertEquals(Arrays.asList(songs[1] * 100, songs[0] * 100 + 1), PlaylistHelperTest.members(resolver, renamed));
        // The list's cursor has been reloaded, and its column 1 holds the name.
        assertEquals("New", ((Cursor) playlists.getItemAtPosition(0)).getString(1));
    }

    /**
     * With no convertView, each call builds a fresh row from the adapter's current data, and the
     * cast relies on the adapter's rows being DraggableRow.
     */
    private static DraggableRow row(ListView tracks, int position) {
        return (DraggableRow) tracks.getAdapter().getView(position, null, tracks);
    }

    @Test
    public void tracksLoadIntoRowsAndEditMovesAndRemovesThem() {
        long[] songs = addSongs("A", "B", "C");
        playlist("Other", songs[2]); // so that member row ids are not the audio ids
        long id = playlist("List", songs);
        PlayerMain main = launch();
        ((ListView) main.findViewById(R.id.playlists)).performItemClick(null, 0, id);
        idle();

        ListView tracks = (ListView) main.findViewById(R.id.tracks);
        Adapter adapter = tracks.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("A", row(tracks, 0).getTextView().getText().toString());
        // The row's tag holds the audio id as a Long, not the member row id; the "Other" playlist
        // keeps the two apart.
        assertEquals(Long.valueOf(songs[0]), row(tracks, 0).getTextView().getTag());
        // The drag handle stays hidden until edit mode is on.
        assertEquals(View.GONE, row(tracks, 0).findViewById(R.id.handle).getVisibility());

        ((CompoundButton) main.findViewById(R.id.edit)).setChecked(true);
        assertEquals(View.VISIBLE, row(tracks, 0).findViewById(R.id.handle).getVisibility());
        // The activity's worker thread is read by reflection, and pausing its looper holds the
        // database writes back.
        ShadowLooper worker = shadowOf(((HandlerThread) ReflectionHelpers.getField(main, "worker")).getLooper());
        worker.pause();
        // In edit mode the first click picks row 0 and the second click drops it on row 2, so A
        // should end up last.
        tracks.performItemClick(null, 0, adapter.getItemId(0));
        tracks.performItemClick(null, 2, adapter.getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", row(tracks, 2).getTextView().getText().toString()); // reloads on the worker
        worker.unPause();
        idle();
        // A moved from order 0 to order 2, and the members were numbered anew: B 0, C 1, A 2.
        assertEquals(Arrays.asList(songs[1] * 100, songs[2] * 100 + 1, songs[0] * 100 + 2), PlaylistHelperTest.members(resolver, id));
        assertEquals("A", row(tracks, 2).getTextView().getText().toString());

        worker.pause();
        // In edit mode a long click removes the row, here B, which is now first.
        tracks.getOnItemLongClickListener().onItemLongClick(tracks, null, 0, adapter.getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // With the worker paused the adapter still shows three rows, because removal shows only
        // after the worker reloads.
        assertEquals(3, adapter.getCount());
        worker.unPause();
        idle();
        // The remaining members keep play orders 1 and 2, so removing a track does not renumber
        // the rest.
        assertEquals(Arrays.asList(songs[2] * 100 + 1, songs[0] * 100 + 2), PlaylistHelperTest.members(resolver, id));
        assertEquals(2, adapter.getCount());
        // The same query that PlaylistHelperTest uses to append a song still yields B once, so the
        // song itself was left in the library.
        assertEquals(1, MusicQueueTest.ids(resolver, MusicQueue.queryForType(2, songs[1], Song.ID_PROJECTION, null)).size());
    }
}
