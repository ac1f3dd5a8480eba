/*
 * Seeds three songs by two artists and one playlist, launches PlayerMain and presses Shuffle. It
 * then prints the playlist rows and the now-playing title, and renders the window's decor view to
 * a PNG. NATIVE graphics mode makes the draw produce real pixels.
 */
package ro.calvirex.android.basemp;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's start command (README): PlayerMain launched under Robolectric, the host, with the
 * media-store stand-in seeded; Shuffle pressed; the screen printed and drawn to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ContentResolver resolver = MediaLibrary.setUp();
        ArrayList<Long> songs = new ArrayList<Long>();
        songs.add(MediaLibrary.addSong(resolver, "Music", "Morning Light", "The Lanterns", "Harbour", 1));
        songs.add(MediaLibrary.addSong(resolver, "Music", "Paper Boats", "The Lanterns", "Harbour", 2));
        songs.add(MediaLibrary.addSong(resolver, "Music", "Slow River", "June Avenue", "Open Fields", 1));
        // createOrClearPlaylist returns the playlist's id, and the songs are added in the order
        // listed.
        PlaylistHelper.addTracks(resolver, PlaylistHelper.createOrClearPlaylist(resolver, "Road trip"), songs);

        PlayerMain main = Robolectric.buildActivity(PlayerMain.class).setup().get();
        main.findViewById(R.id.shuffle).performClick();

        ListView playlists = (ListView) main.findViewById(R.id.playlists);
        for (int i = 0; i != playlists.getCount(); i++) {
            // Rows are read as the list's laid-out children, each cast to TextView.
            System.out.println("Playlist: " + ((TextView) playlists.getChildAt(i)).getText());
        }
        System.out.println("Playing: " + ((TextView) main.findViewById(R.id.now_playing)).getText());

        View screen = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        FileOutputStream out = new FileOutputStream("target/player_main.png");
        // PNG is lossless and ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: target/player_main.png");
    }
}
