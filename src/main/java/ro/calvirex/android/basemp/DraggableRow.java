/*
 * Row view whose inflated layout must hold views with the ids text and handle; both methods look
 * their view up again on every call.
 */
package ro.calvirex.android.basemp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a playlist's track list: the track's text, and a drag handle shown while the list is
 * being edited.
 */
public class DraggableRow extends LinearLayout {
    public DraggableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTextView() {
        return (TextView) findViewById(R.id.text);
    }

    public void setDraggable(boolean draggable) {
        // GONE also frees the handle's space in the row, which INVISIBLE would keep.
        findViewById(R.id.handle).setVisibility(draggable ? View.VISIBLE : View.GONE);
    }
}
