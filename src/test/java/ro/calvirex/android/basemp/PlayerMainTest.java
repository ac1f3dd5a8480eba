package ro.calvirex.android.basemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerMainTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = MediaLibrary.setUp();
    }

    @Test
    public void startShowsPlaylistsAndRestoresAdsRemoved() {
        MediaLibrary.addSong(resolver, "Music", "One", "Artist", "Album", 1);
        PlaylistHelper.createOrClearPlaylist(resolver, "Favourites");
        PlaybackService.getSettings(RuntimeEnvironment.getApplication()).edit().putString("adds_are_removed", "1").commit();

        PlayerMain main = Robolectric.buildActivity(PlayerMain.class).setup().get();

        assertTrue(PlayerMain.adsRemoved);
        assertTrue(main.findViewById(R.id.shuffle).isEnabled());
        ListView playlists = (ListView) main.findViewById(R.id.playlists);
        assertEquals(1, playlists.getAdapter().getCount());
    }
}
