package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bros.block.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KYC bottom sheet. Opened with form data, it follows a submission: a loader while the
 * documents upload and the details are sent, then the result (done, or failed with a way to the
 * helpdesk). Opened without, it shows the user's KYC status. Its buttons go through the screen's
 * KycNavigator.
 */
public class KycStatusSheet extends BottomSheetDialogFragment {
    private static final String FORM = "formData";
    private static final String HAS_IMAGES = "hasImageFields";
    private static final String IMAGE_COUNT = "imageCount";
    private static final String STATUS = "status";
    private static final String STATUS_TEXT = "statusText";
    private static final String CANCELABLE = "cancelable";

    private TextView title;
    private TextView message;
    private ProgressBar progress;
    private LinearLayout buttons;

    public static KycStatusSheet newInstance(JSONObject formData, boolean hasImageFields, Integer imageCount,
                                             KycStatus status, boolean cancelable) {
        Bundle args = new Bundle();
        if (formData != null) args.putString(FORM, formData.toString());
        args.putBoolean(HAS_IMAGES, hasImageFields);
        args.putInt(IMAGE_COUNT, imageCount != null ? imageCount : 0);
        if (status != null) {
            args.putString(STATUS, status.getStatus());
            args.putString(STATUS_TEXT, status.getKycStatusText());
        }
        args.putBoolean(CANCELABLE, cancelable);
        KycStatusSheet sheet = new KycStatusSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        setCancelable(args.getBoolean(CANCELABLE));
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad / 2, 0, pad / 2);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        root.addView(title);
        root.addView(progress);
        root.addView(message);
        root.addView(buttons);

        title.setText(R.string.complete_your_kyc);
        if (args.containsKey(FORM)) {
            // Following a submission: documents first (when there are any), then the details.
            String uploading = getString(R.string.submitting_details);
            if (args.getBoolean(HAS_IMAGES) && args.getInt(IMAGE_COUNT) > 0) {
                uploading = getString(R.string.upload_kyc) + " (" + args.getInt(IMAGE_COUNT) + ")";
            }
            message.setText(uploading);
            // The submission starts as the sheet shows: upload URLs for the documents, else the details.
            KycRequestCallbacks requests = getActivity() instanceof KycRequestCallbacks ? (KycRequestCallbacks) getActivity() : null;
            if (requests != null && savedInstanceState == null) {
                try {
                    if (args.getBoolean(HAS_IMAGES) && args.getInt(IMAGE_COUNT) > 0) {
                        requests.getKYCDocumentSignedUrl(new JSONObject().put("count", args.getInt(IMAGE_COUNT)));
                    } else {
                        requests.makeKYCRequest(new JSONObject(args.getString(FORM)));
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }
        } else {
            progress.setVisibility(View.GONE);
            String text = args.getString(STATUS_TEXT);
            message.setText(text != null ? text : args.getString(STATUS, ""));
            button(R.string.okay, this::dismissAllowingStateLoss);
        }
        return root;
    }

    /** The loader's text (e.g. once the documents are up and the details are being sent). */
    public void changeLoaderText(String text) {
        if (message == null) return;
        progress.setVisibility(View.VISIBLE);
        message.setText(text);
    }

    /** A document did not upload: says so, and offers to try again or to ask the helpdesk. */
    public void showDocUploadFailedUI(String text) {
        if (message == null) return;
        progress.setVisibility(View.GONE);
        message.setText(text);
        buttons.removeAllViews();
        button(R.string.retry, this::dismissAllowingStateLoss);
        button(R.string.helpdesk, () -> {
            dismissAllowingStateLoss();
            KycNavigator navigator = navigator();
            if (navigator != null) navigator.openTicketRaiseActivity();
        });
        setCancelable(true);
    }

    /** The KYC request was answered: the details are in and the screen closes with OK, or the server's refusal shows. */
    public void updateViewAccordingToKycStatus(DelinkStatusResponse response) {
        if (message == null) return;
        if (response == null || !response.isSuccess()) {
            showDocUploadFailedUI(response != null && response.getError() != null ? response.getError() : getString(R.string.error_occurred));
            return;
        }
        progress.setVisibility(View.GONE);
        title.setText(R.string.success);
        message.setText(R.string.done);
        buttons.removeAllViews();
        button(R.string.okay, () -> {
            dismissAllowingStateLoss();
            KycNavigator navigator = navigator();
            if (navigator != null) navigator.finishCurrentActivity();
        });
    }

    private KycNavigator navigator() {
        return getActivity() instanceof KycNavigator ? (KycNavigator) getActivity() : null;
    }

    private void button(int label, Runnable onClick) {
        Button button = new Button(requireContext());
        button.setText(label);
        button.setOnClickListener(v -> onClick.run());
        buttons.addView(button);
    }
}
