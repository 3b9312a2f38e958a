/*
 * A DialogFragment that builds its whole layout in code, as either a rules page or two screenshot
 * slots with an upload button. The owning screen configures it through the setters before showing
 * it and updates the slots through setSlotState. File names and status live in fields, and render
 * copies them onto the views whenever the views exist. Slot buttons never change a slot
 * themselves: they only call the Listener, and new content has to come back through setSlotState.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.List;

/**
 * The WhatsApp contest's sheet. MODE_INFO shows the rules (and a link to the referral video);
 * MODE_UPLOAD has two slots, BANNER (1) and TEXT (2), each picking or removing a screenshot, an
 * upload button and a status line (slot 0) for the submission result. The listener picks files
 * (onSlotChanged(slot, true)), removes them (onSlotChanged(slot, false)), uploads and closes.
 */
public class UploadDialog extends DialogFragment {
    public static final int MODE_INFO = 0;
    public static final int MODE_UPLOAD = 1;

    /**
     * States for setSlotState. The two submit states always go to the status line, whatever slot
     * is given.
     */
    public static final int STATE_CLEARED = 0;
    public static final int STATE_FILE_SELECTED = 1;
    public static final int STATE_SUBMIT_SUCCESS = 2;
    public static final int STATE_SUBMIT_ERROR = 3;

    /**
     * Indices into slotFiles, slotTexts and slotButtons. Index 0 is the status line, never a file,
     * so every array has three cells.
     */
    static final int SLOT_STATUS = 0;
    static final int SLOT_BANNER = 1;
    static final int SLOT_TEXT = 2;

    /** The contest screen's side of the sheet. */
    public interface Listener {
        void onUploadClick();

        void onClose();

        void onSlotChanged(int index, boolean pickFile);
    }

    private int mode;
    private Listener listener;
    private String bannerHint = "";
    private String textHint = "";
    private int imageSizeLimit;
    private List<String> rules = Collections.emptyList();
    private boolean showVideo;
    private String videoUrl;
    /**
     * The file name shown in each slot, with null meaning empty. Kept across view destruction,
     * unlike the view fields below.
     */
    private final String[] slotFiles = new String[3];
    private String status;

    /**
     * These exist only between onCreateView and onDestroyView. render checks for null, so
     * setSlotState works before or after.
     */
    private TextView[] slotTexts;
    private Button[] slotButtons;
    private TextView statusText;
    private Button uploadButton;

    public UploadDialog() {
    }

    public UploadDialog(Activity activity, int mode) {
        this.mode = mode;
    }

    /** A sheet that the system makes again (after a rotation) has lost its mode, texts and listener, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation has no saved state, so a fresh sheet opens even without a listener.
        if (listener == null && savedInstanceState != null) {
            dismiss();
        }
    }

    public void setBannerHint(String hint) {
        bannerHint = hint == null ? "" : hint;
    }

    public void setTextHint(String hint) {
        textHint = hint == null ? "" : hint;
    }

    /** The largest file allowed, in megabytes. */
    public void setImageSizeLimit(int megabytes) {
        // Zero or less leaves the size note off the slot hints.
        imageSizeLimit = megabytes;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRules(List<String> rules) {
        this.rules = rules == null ? Collections.emptyList() : rules;
    }

    public void setRules(String rules) {
        // The whole string becomes a single bullet. An empty or null string gives no rules.
        this.rules = TextUtils.isEmpty(rules) ? Collections.emptyList() : Collections.singletonList(rules);
    }

    public void setReferralVideo(boolean show, String url) {
        showVideo = show;
        videoUrl = url;
    }

    /** Shows a slot's state: a selected file's name, a cleared slot, or (slot 0) the submission result. */
    public void setSlotState(int slot, int state, String message) {
        // Success also empties both file slots, which disables Upload. An error keeps the files
        // for a retry: setSlotState(1, STATE_SUBMIT_ERROR, "Too large") sets the status and leaves
        // slot 1 alone.
        if (slot == SLOT_STATUS || state == STATE_SUBMIT_SUCCESS || state == STATE_SUBMIT_ERROR) {
            status = message;
            if (state == STATE_SUBMIT_SUCCESS) {
                slotFiles[SLOT_BANNER] = null;
                slotFiles[SLOT_TEXT] = null;
            }
        } else if (slot > 0 && slot < slotFiles.length) {
            // A selected file with a null name becomes "" so it still counts as chosen. Any other
            // state empties the slot. Slots out of range change nothing, but render still runs.
            slotFiles[slot] = state == STATE_FILE_SELECTED ? (message == null ? "" : message) : null;
        }
        render();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.content.Context context = requireContext();
        int pad = RowView.dp(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        // mode is read only here, so changing it afterwards has no effect on an already built
        // view.
        if (mode == MODE_INFO) {
            content.addView(text("Rules", 18));
            for (String rule : rules) {
                content.addView(text("\u2022 " + rule, 14));
            }
            if (showVideo && !TextUtils.isEmpty(videoUrl)) {
                Button video = new Button(context);
                video.setText("Watch video");
                video.setOnClickListener(v -> {
                    SoundPlayer.playClick();
                    try {
                        // With no app to handle the link, startActivity throws
                        // ActivityNotFoundException, a RuntimeException, and the user gets a toast
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                    } catch (RuntimeException e) {
                        ToastUtils.showToast(context, "No app can open the video");
                    }
                });
                content.addView(video);
            }
        } else {
            // With a limit of 5 the hint reads "Banner screenshot (up to 5 MB)".
            String limit = imageSizeLimit > 0 ? " (up to " + imageSizeLimit + " MB)" : "";
            // Size three, so the slot constants index the arrays directly.
            slotTexts = new TextView[3];
            slotButtons = new Button[3];
            addSlot(content, SLOT_BANNER, (TextUtils.isEmpty(bannerHint) ? "Banner screenshot" : bannerHint) + limit);
            addSlot(content, SLOT_TEXT, (TextUtils.isEmpty(textHint) ? "Text screenshot" : textHint) + limit);
            statusText = text("", 14);
            content.addView(statusText);
            uploadButton = new Button(context);
            uploadButton.setText("Upload");
            uploadButton.setOnClickListener(v -> {
                SoundPlayer.playClick();
                if (listener != null) listener.onUploadClick();
            });
            content.addView(uploadButton);
        }
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            SoundPlayer.playClick();
            // Dismissing with state loss allowed keeps a late tap from throwing after state is
            // saved. onClose is called only in upload mode.
            dismissAllowingStateLoss();
            if (mode == MODE_UPLOAD && listener != null) listener.onClose();
        });
        content.addView(close);
        // Applies file names or status set before the view existed. In info mode slotTexts is
        // null, so render returns at once.
        render();
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        return scroll;
    }

    private void addSlot(LinearLayout content, int slot, String hint) {
        content.addView(text(hint, 14));
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView file = text("", 14);
        row.addView(file, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button button = new Button(requireContext());
        button.setOnClickListener(v -> {
            SoundPlayer.playClick();
            // pickFile is true when the slot is empty (the button reads Choose) and false when it
            // holds a file (Remove).
            if (listener != null) listener.onSlotChanged(slot, slotFiles[slot] == null);
        });
        row.addView(button);
        content.addView(row);
        slotTexts[slot] = file;
        slotButtons[slot] = button;
    }

    private TextView text(String value, int sp) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private void render() {
        if (slotTexts == null || statusText == null) return;
        boolean anyFile = false;
        // Only the two file slots. Index 0 is drawn as the status line below.
        for (int slot = SLOT_BANNER; slot <= SLOT_TEXT; slot++) {
            boolean selected = slotFiles[slot] != null;
            anyFile |= selected;
            slotTexts[slot].setText(selected ? slotFiles[slot] : "No file chosen");
            slotButtons[slot].setText(selected ? "Remove" : "Choose");
        }
        statusText.setText(status == null ? "" : status);
        // An empty or null status hides the line instead of leaving a blank gap.
        statusText.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        // Upload is enabled only while at least one slot holds a file.
        uploadButton.setEnabled(anyFile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the views makes later setSlotState calls update only the fields. render's null
        // check then skips them until a new view is built.
        slotTexts = null;
        slotButtons = null;
        statusText = null;
        uploadButton = null;
    }
}
