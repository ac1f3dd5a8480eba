/*
 * Checks SongSectionIndexer against four songs sorted by title_key, giving Abba, Beta, Bingo and
 * Zed at rows 0 to 3: each section starts at the first row whose title is not before its letter.
 */
package ro.calvirex.android.basemp;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SongSectionIndexerTest {
    @Test
    public void sectionsStartAtTheFirstRowOfTheirLetter() {
        ContentResolver resolver = MediaLibrary.setUp();
        for (String title : new String[] { "Zed", "Beta", "Abba", "Bingo" }) {
            MediaLibrary.addSong(resolver, "Music", title, "Artist", "Album", 1);
        }
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "title" }, null, null, "title_key");
        SongSectionIndexer indexer = new SongSectionIndexer(1);
        // With no cursor set, any section starts at 0.
        assertEquals(0, indexer.getSectionStart(2));
        indexer.setCursor(cursor);

        int[] starts = new int[28];
        for (int section = 0; section != starts.length; section++) {
            starts[section] = indexer.getSectionStart(section);
        }
        // Sections 1 and 2 (A and B) start at rows 0 and 1, and C and D, which have no songs, both
        // point to Zed at row 3.
        assertEquals("[0, 0, 1, 3, 3]", Arrays.toString(Arrays.copyOf(starts, 5)));
        assertEquals(3, starts[26]);
        // The last section starts past the last row, at the row count of 4.
        assertEquals(4, starts[27]);
        // Row 2 (Bingo) falls in section 2, and row 3 (Zed) in section 26.
        assertEquals(2, indexer.getSectionForPosition(2));
        assertEquals(26, indexer.getSectionForPosition(3));
    }
}
