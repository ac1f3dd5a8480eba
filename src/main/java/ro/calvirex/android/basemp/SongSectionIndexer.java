/*
 * Maps rows of a cursor sorted on a MediaStore key column to 27 sections, a blank one plus A to Z,
 * for a section index. Section keys are computed once with MediaStore.Audio.keyFor and shared by
 * all instances. Each instance caches section start rows until setCursor clears them.
 * getSectionStart binary-searches from the previous section's cached start, and
 * getSectionForPosition matches one row's key against each section key; both restore the cursor
 * position.
 */
package ro.calvirex.android.basemp;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.Arrays;

public class SongSectionIndexer {
    private static final String[] sectionLabels = {
        " ", "A", "B", "C", "D", "E", "F", "G", "H",
        "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z"
    };

    private static String[] sectionKeys;

    private final int keyColumn;

    private Cursor cursor;
    /**
     * -1 marks a start row not yet computed.
     */
    private final int[] sectionStarts;

    public SongSectionIndexer(int columnIndex) {
        if (sectionKeys == null) {
            String[] keys = new String[sectionLabels.length];
            int length = sectionLabels.length;
            while (--length != -1) {
                keys[length] = MediaStore.Audio.keyFor(sectionLabels[length]);
            }
            
            sectionKeys = keys;
        }
        
        keyColumn = columnIndex;
        sectionStarts = new int[sectionLabels.length];
    }

    public static Object[] getSectionLabels() {
        return sectionLabels;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        Arrays.fill(sectionStarts, -1);
    }

    /**
     * Returns 0 for section 0 or a null cursor, and the row count for sections past Z.
     */
    public int getSectionStart(int section) {
        Cursor cursor = this.cursor;
        if (cursor == null || section <= 0) {
            return 0;
        }
        int minPosition = cursor.getCount();
        
        if (section < sectionLabels.length) {
            int result = sectionStarts[section];
            if (result != -1) {
                return result;
            }
            
            int current = cursor.getPosition();
            // The previous section's start, when cached, narrows the search; otherwise it begins
            // at row 0.
            int position = sectionStarts[section - 1];
            if (position == -1) {
                position = 0;
            }
            
            String match = sectionKeys[section];
            
            int first = position;
            int limit = minPosition;
            position = (first + limit) / 2;
            
            // Binary search for the first row whose key starts with this section's key
            while (true) {
                if (position >= limit) {
                    break;
                }
                
                cursor.moveToPosition(position);
                
                // Only the first three characters of the row's key are compared; a missing or
                // shorter key is replaced by a fixed placeholder.
                String str = MediaStore.Audio.keyFor(cursor.getString(keyColumn));
                if (str == null || str.length() < 3) {
                    str = "\t~\t";
                } else {
                    str = str.substring(0, 3);
                }
                
                int compared = str.compareTo(match);
                // On a match the upper limit moves down until position reaches first, giving the
                // earliest matching row.
                if (compared == 0) {
                    if (first == position) {
                        break;
                    }
                    
                    limit = position;
                    position = (first + limit) / 2;
                } else if (compared < 0) {
                    first = position + 1;
                    // When every remaining row sorts before the section, its start is the row
                    // count.
                    if (first >= minPosition) {
                        position = minPosition;
                        break;
                    }
                    
                    position = (first + limit) / 2;
                } else {
                    limit = position;
                    position = (first + limit) / 2;
                }
            }
            
            // The result is cached and the cursor is put back where the caller left it.
            sectionStarts[section] = position;
            cursor.moveToPosition(current);
            return position;
        }
        
        return minPosition;
    }
    
    /**
     * Returns the first of sections 1 to 26 whose key prefixes the row's key, or 0 when none does
     * or the key is null.
     */
    public int getSectionForPosition(int position) {
        Cursor cursor = this.cursor;
        int current = cursor.getPosition();
        cursor.moveToPosition(position);
        
        String str = MediaStore.Audio.keyFor(cursor.getString(keyColumn));
        cursor.moveToPosition(current);
        
        if (str != null) {
            for (int i = 1; i != sectionKeys.length; ++i) {
                if (str.startsWith(sectionKeys[i])) {
                    return i;
                }
            }
        }
        
        return 0;
        
    }
}
