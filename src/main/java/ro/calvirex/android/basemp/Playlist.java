/*
 * Mutable holder of a playlist's id and name. The trackIds and query fields stay null until
 * something assigns them.
 */
package ro.calvirex.android.basemp;

import java.util.ArrayList;

public class Playlist {
    public long id;
    public String name;
    public ArrayList<Long> trackIds;
    public PlaylistQuery query;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
