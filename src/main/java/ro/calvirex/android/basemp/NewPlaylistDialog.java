/*
 * Shows a dialog that asks for a playlist name, starting from originalName. A text watcher enables
 * the confirm button and, when another playlist already has the typed name, relabels it to
 * overwrite. Create and cancel both dismiss the dialog, and only create sets the created flag.
 * After dismissal the caller reads isCreated, getEnteredName and getPlaylist to decide what to do.
 */
package ro.calvirex.android.basemp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class NewPlaylistDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private final String originalName;
    private final int createLabelRes;
    private final Playlist playlist;
    private EditText nameField;
    private Button createButton;
    /**
     * Stays false when the dialog closes through cancel or any other dismissal.
     */
    private boolean created;

    public NewPlaylistDialog(Context context, String originalName, int createLabelRes, Playlist playlist) {
        super(context);
        this.originalName = originalName;
        this.createLabelRes = createLabelRes;
        this.playlist = playlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.new_playlist_dialog);
        setTitle(R.string.choose_playlist_name);
        createButton = (Button) findViewById(R.id.create);
        createButton.setOnClickListener(this);
        createButton.setText(createLabelRes);
        findViewById(R.id.cancel).setOnClickListener(this);
        nameField = (EditText) findViewById(R.id.playlist_name);
        nameField.addTextChangedListener(this);
        // The listener is added before the text is set, so onTextChanged runs for the initial name
        // and leaves the create button disabled until the user changes it.
        nameField.setText(originalName);
        nameField.requestFocus();
    }

    public String getEnteredName() {
        return nameField.getText().toString();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * An empty or unchanged name cannot be confirmed. A name already used by a playlist relabels
     * the button to overwrite. Every text change queries the content resolver.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = s.toString();
        if (name.length() == 0 || name.equals(originalName)) {
            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
            // findPlaylistId returns -1 when no playlist has this name, so the caller-supplied
            // label is kept. Any other id switches the label to overwrite.
            int textRes = (PlaylistHelper.findPlaylistId(getContext().getContentResolver(), name) != -1 ? R.string.overwrite : createLabelRes);
            createButton.setText(textRes);
        }
    }

    public boolean isCreated() {
        return created;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // There is no break after this case, so it falls through and create also runs dismiss.
            case R.id.create:
                created = true;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
