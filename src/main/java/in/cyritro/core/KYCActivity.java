/*
 * Lets the user pick a document type from a list received in a handler message, then builds a form
 * for it from that type's config: text, dropdown, date and image fields, each found by view tags
 * derived from its key. Field listeners call validateForm, which restyles fields and enables
 * proceed only when required fields and images pass; submitForm repeats the checks, copies values
 * into formData and opens a status sheet. Cropped images are kept per field key in uploadedImages.
 * When signed URLs arrive, an ImageUploadThread PUTs each image and posts a result per image to
 * handleMessage, which stores the file names once all succeed.
 */
package in.cyritro.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.yalantis.ucrop.UCrop;

import in.cyritro.core.helpdesk.TicketsListActivity;
import in.cyritro.core.utils.ZupeeApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsLogger;
import unnamed.ChallengeManager;
import unnamed.DatePickerListener;
import unnamed.DebugLog2;
import unnamed.DeviceUtils;
import unnamed.DelinkStatusResponse;
import unnamed.DocumentListAdapter;
import unnamed.DocumentType;
import unnamed.ErrorLogger;
import unnamed.FormFieldConfig;
import unnamed.ImageLoader2;
import unnamed.ImageSourceSheet;
import unnamed.KycFormResponse;
import unnamed.KycNavigator;
import unnamed.KycRequestCallbacks;
import unnamed.KycStatusSheet;
import unnamed.LanguageUtils;
import unnamed.ResourceCompat;
import unnamed.SheetOptions;
import unnamed.SignedUrlResponse;
import unnamed.SoundPlayer;
import unnamed.TimeUtils;
import unnamed.UploadedImage;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;

/**
 * Plays three callback roles. DocumentListAdapter calls onDocumentSelected with the tapped name.
 * The KycRequestCallbacks methods here only log analytics events with the JSON they get. The
 * KycNavigator methods close the screen, open other screens or reset an image slot. Loader, form,
 * upload and status results reach it through handleMessage, which it overrides from the base
 * activity.
 */
@Instrumented
public class KYCActivity
        extends BaseActivityCompat
        implements DocumentListAdapter.OnDocumentSelectedListener, KycRequestCallbacks, KycNavigator {

    private final static String LOG_TAG = "KYCActivity";
    /**
     * Values handed to the status sheet. documentType and the text and date values are copied in
     * by submitForm. Dropdown picks are stored as soon as they change. Uploaded file names are
     * added by the upload-result branch of handleMessage. resetFormState swaps in an empty object
     * whenever another document is opened.
     */
    public JSONObject formData = new JSONObject();
    public TextView proceedButton;
    /**
     * Replaced as a whole by the form response in handleMessage. renderFormFields, submitForm and
     * validateForm each find the open document as the first entry whose getDocType equals
     * documentType, so two entries with the same type resolve to the first.
     */
    public ArrayList<DocumentType> documentTypes = new ArrayList<>();
    /**
     * Display names in the same order as documentTypes. onDocumentSelected maps a tapped name back
     * by comparing names, not positions, so duplicate names also resolve to the first matching
     * entry.
     */
    public ArrayList<String> documentNames = new ArrayList<>();
    public DocumentListAdapter documentAdapter;
    public RecyclerView documentList;
    /**
     * 0 stands for the list screen and any other value for an open form. onBackPressed and
     * resetFormState both use 0 that way, so back on a form whose config type is 0 closes the
     * activity instead of returning to the list.
     */
    public int documentType;
    /**
     * The file: URI of the photo file named by openCamera. The camera app gets a FileProvider
     * content URI for the same file, and TakePicture only returns a boolean, so onCameraResult
     * crops this file onto itself.
     */
    public Uri cameraUri;
    public ZupeeApplication app;
    public TextView titleText, subtitleText;
    public View divider;
    public LinearLayout fieldsContainer;
    public ActivityResultLauncher<String> galleryLauncher;
    public ActivityResultLauncher<Uri> cameraLauncher;
    /**
     * Tag of the image field whose slot was tapped last. onActivityResult stores the cropped image
     * under this key and finds the slot's views by it. submitForm and showErrorOnImage also take
     * their message view from this field, whichever image field is being checked.
     */
    public String currentFieldKey = "";
    public String documentName = "";
    public ImageSourceSheet imageSourceSheet;
    public KycStatusSheet kycStatusSheet;
    /**
     * Set once every image reports uploaded, so later success messages skip the submit step. It is
     * cleared when the status message (2756) arrives.
     */
    public boolean isSubmitting = false;
    /**
     * Null until the first successful crop. It holds at most one entry per field key, because
     * onActivityResult updates an existing key instead of adding. The upload thread iterates this
     * same list from its own thread.
     */
    public ArrayList<UploadedImage> uploadedImages;
    /**
     * Limit in whole megabytes. renderFormFields overwrites it for each image field it adds, so
     * after rendering it holds the last image field's limit, which onActivityResult applies to
     * every image field. At 0, addImageField shows no limit text.
     */
    public int imageSizeLimitMb = 0;
    /**
     * At most one is held: handleMessage starts one only while this is null, and stopUploadThread
     * interrupts and clears it.
     */
    public ImageUploadThread uploadThread;
    /**
     * Cursor position read by the date watcher before it rewrites the text, so the cursor can be
     * put back after setText moves it.
     */
    public int cursorPosition = 0;
    /**
     * Last text a date watcher wrote. The watcher ignores any edit whose text equals it, which is
     * how its own setText call, re-entering afterTextChanged, ends instead of looping.
     */
    public String dateText = "";
    public Calendar calendar;
    /**
     * Loads the cropped image file into the slot's preview in onActivityResult.
     */
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Attached to proceed only in onDocumentSelected. onCreate clears the listener, and the list
     * screen hides the button.
     */
    public View.OnClickListener proceedClickListener = view -> {
        SoundPlayer.playClick();
        submitForm();
    };

    /**
     * Hides the soft keyboard for whichever view has focus. With nothing focused, a new View
     * stands in so getWindowToken is never called on null.
     */
    public static void hideKeyboard(AppCompatActivity mActivity) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = mActivity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(mActivity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Clears one form's values before another document is opened. The images list object is kept
     * and emptied rather than dropped. documentType is zeroed here, so a caller that needs a type
     * must set it afterwards, as onDocumentSelected does.
     */
    public void resetFormState() {
        formData = new JSONObject();
        if (uploadedImages != null)
            uploadedImages.clear();
        currentFieldKey = "";
        documentType = 0;
    }

    /**
     * Interrupt sets the thread's interrupt flag. Nulling the field is what lets the next
     * signed-URL message start a new thread. Exceptions are logged, not thrown, so callers such as
     * onDestroy carry on past it.
     */
    public final void stopUploadThread() {
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
                uploadThread = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Back works on two levels. With a form open, it removes the fields, zeroes documentType,
     * restores the list screen's titles and hides proceed and the divider. On the list screen it
     * finishes the activity. Error paths elsewhere call it too, so an error on a form returns to
     * the list, while an error on the list screen closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (documentType != 0) {
            fieldsContainer.removeAllViews();
            documentType = 0;
            documentList.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.complete_your_kyc));
            subtitleText.setText(getString(R.string.select_document_kyc));
            proceedButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            finish();
            // No enter animation for the screen below; this one slides out to the right.
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    /**
     * Wires the views, shows a loader and logs a GET_KYC_FORM event with the user's language. The
     * document list stays empty until a form message fills documentTypes. Both result launchers
     * are registered here because the activity result API only accepts registration before the
     * activity is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (ZupeeApplication) getApplicationContext();

        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            SoundPlayer.playClick();
            onBackPressed();
        });

        documentList = findViewById(R.id.kyc_document_rv);
        titleText = findViewById(R.id.tv_head1);
        subtitleText = findViewById(R.id.tv_head2);
        divider = findViewById(R.id.div_kyc);
        proceedButton = findViewById(R.id.proceedButton);
        fieldsContainer = findViewById(R.id.ll_fields_container);
        // Proceed has no action until a document is chosen.
        proceedButton.setOnClickListener(null);

        // Stays visible until handleMessage receives a 71 or 2786 message, both of which call
        // hideLoader.
        showLoader(getString(R.string.loading));

        String langCode = LanguageUtils.getLanguageCode(this);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", langCode);
        } catch (JSONException e) {
            // The exception is only logged, so the event below is still logged with whatever the
            // object holds.
            ErrorLogger.logException(e);
        }
        AnalyticsLogger.logEvent(jsonObject, "GET_KYC_FORM");

        // TakePicture reports only success or failure, so the file to crop is remembered in
        // cameraUri before launch.
        cameraLauncher = registerForActivityResult(new TakePicture(), this::onCameraResult);
        // GetContent returns the picked item's URI, or null when the user backs out of the picker.
        galleryLauncher = registerForActivityResult(new GetContent(), this::onGalleryResult);
    }

    /**
     * Stops the upload thread and drops the base handler's pending messages and callbacks, so no
     * result reaches handleMessage once the screen is going away. super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        stopUploadThread();
        try {
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The picked image is cropped into a new file in app storage named attachment_N.jpg, with N
     * random from 0 to 998. The crop result arrives in onActivityResult. A null URI, as when the
     * picker is dismissed, shows the photo error toast.
     */
    public final void onGalleryResult(Uri uri) {
        if (uri != null) {
            String fileName = "attachment_" + (new Random()).nextInt(999) + ".jpg";
            Uri cropDest = Uri.fromFile(new File(getFilesDir(), fileName));
            startCrop(uri, cropDest);
        } else {
            Toast.makeText(this, getString(R.string.kyc_form_error_photo), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void finishCurrentActivity() {
        finish();
    }

    /**
     * Finds the config whose name equals the tapped one, rebuilds the form for it and shows
     * proceed disabled, so proceed enables only after validateForm passes. If no name matches,
     * nothing changes.
     */
    @Override
    public void onDocumentSelected(String value) {
        SoundPlayer.playClick();
        for (DocumentType documentType : documentTypes) {
            if (value.equals(documentType.getDocName())) {
                // Must run before the assignments below, since it sets documentType to 0.
                resetFormState();
                this.documentType = documentType.getDocType();
                this.documentName = documentType.getDocName();
                titleText.setText(documentName + " " + getString(R.string.details));
                subtitleText.setText(getString(R.string.kyc_details_fill));
                // Needs documentType and documentName already set: it looks up the config by type,
                // and image field titles use the name.
                renderFormFields();
                documentList.setVisibility(View.GONE);
                proceedButton.setOnClickListener(proceedClickListener);
                proceedButton.setVisibility(View.VISIBLE);
                proceedButton.setEnabled(false);
                proceedButton.setTextColor(
                        ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.white_txt_btn_diabled)));
                divider.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * On success the photo is cropped onto itself, source and destination being the same file. A
     * cancel, a failure or a missing cameraUri only logs a message, and the user sees nothing.
     */
    public final void onCameraResult(boolean result) {
        if (result) {
            if (cameraUri != null) {
                Uri destUri = cameraUri;
                startCrop(destUri, destUri);
                return;
            }
        }
        ErrorLogger.logMessage("Take Photo Failure, Action Cancelled");
    }

    /**
     * Parses dd/MM/yyyy and computes age as the year difference, minus one if today's month and
     * day come before the birth month and day. Born 10/05/2006 and checked on 01/03/2024 gives 17,
     * so true. Any parse failure returns false, so an unreadable date never counts as under 18.
     */
    public final boolean isUnder18(String dateString) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date date = dateFormat.parse(dateString);
            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();

            if (date != null) {
                dob.setTime(date);

                int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                        || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                    age--;
                }
                // Check if age is less than 18
                if (age < 18) {
                    DebugLog2.log(LOG_TAG, "isUnder18: true " + age);
                    return true;
                }
                return false;
            } else {
                // Throwing here sends a null parse result to the same catch as a parse failure,
                // which ends in false.
                throw new Exception("Date is null in kyc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the picked date as dd/MM/yyyy and styles the field: the under-age error when
     * isUnder18 is true, filled otherwise. month is 0-based like Calendar.MONTH, so passing (2000,
     * 2, 5) shows 05/03/2000. The age check here applies to any field passed in, not only dob
     * keys, and setText also fires that field's formatting watcher.
     */
    public void updateDateField(Calendar calendar, TextInputEditText textInputEditText, RelativeLayout relativeLayout,
                                TextView error, TextInputLayout textInputLayout, DatePicker datePicker,
                                int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        textInputEditText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime()));
        // Reads back the text just set, so the age check sees exactly what the field shows.
        if (isUnder18(textInputEditText.getText().toString())) {
            relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_error));
            error.setVisibility(View.VISIBLE);
            error.setText(getString(R.string.under_age_message));
            textInputLayout.setHintTextColor(
                    ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.red_er_90)));
        } else {
            relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_filled));
            textInputLayout.setHintTextColor(
                    ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
            textInputEditText.setTextColor(
                    ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
            error.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one date field with two ways in: typed digits, which the watcher formats as
     * dd/MM/yyyy, or the calendar icon's dialog. Views get tags derived from the key so
     * validateForm and submitForm can find them in fieldsContainer: the key itself on the input
     * layout, key_rl on the bordered box, and key_error on the message.
     */
    public final void addDatePickerField(String tag, String hint, int imeOption) {
        View fieldView = LayoutInflater.from(this).inflate(R.layout.kyc_datepicker_field, null);
        RelativeLayout relativeLayout = fieldView.findViewById(R.id.kyc_date_layout);
        TextInputLayout textInputLayout = fieldView.findViewById(R.id.kyc_date_til);
        TextInputEditText textInputEditText = fieldView.findViewById(R.id.kyc_date_tiet);
        TextView error = fieldView.findViewById(R.id.tv_error);
        ImageView calicon = fieldView.findViewById(R.id.ig_cal);
        textInputEditText.setImeOptions(imeOption);

        // On focus every field is revalidated with this one marked active, then the border follows
        // whether the error text is visible. On blur the border is normal for an empty value or
        // the DD/MM/YYYY placeholder and filled for any other value, unless an error is showing.
        textInputEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                textInputEditText.setPadding(0, 8, 0, 0);
                InputMethodManager imm =
                        (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInputEditText, InputMethodManager.SHOW_IMPLICIT);
                validateForm(tag, true);

                if (error.getVisibility() == View.GONE) {
                    relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_rl_normal));
                } else {
                    relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_rl_error));
                }
            } else {
                if (error.getVisibility() == View.GONE) {
                    if (textInputEditText.getText().toString().isEmpty() ||
                            textInputEditText.getText().toString().equalsIgnoreCase("DD/MM/YYYY")) {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_normal));
                    } else {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_filled));
                    }
                } else {
                    relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_error));
                }
            }
        });

        textInputLayout.setHint(hint);

        // Seeds the dialog's starting date at the current time. It is a separate calendar from the
        // activity field the watcher uses.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.currentTimeMillis());
        DatePickerDialog.OnDateSetListener d =
                new DatePickerListener(this, calendar, textInputEditText, relativeLayout,
                        error, textInputLayout);
        calicon.setOnClickListener(v -> {
            hideKeyboard(this);
            DatePickerDialog datedialog =
                    new DatePickerDialog(this,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, d,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            // Caps the picker at now, so future dates can't be chosen there; typed dates are
            // capped by the watcher instead.
            datedialog.getDatePicker().setMaxDate(TimeUtils.currentTimeMillis());
            datedialog.show();
        });


        // dateText and calendar are activity fields shared by every date field's watcher. Each new
        // date field resets them, and each watcher keeps its own copies and restores them when it runs.
        dateText = "";
        this.calendar = Calendar.getInstance();
        TextWatcher tw = new TextWatcher() {
            // This field's last output and its own Calendar, captured when the field is built.
            private String fieldDateText = "";
            private final Calendar fieldCalendar = KYCActivity.this.calendar;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compared by identity: each watcher captured a different Calendar object, so a
                // mismatch means another date field's watcher ran last.
                if (KYCActivity.this.calendar != fieldCalendar) {
                    KYCActivity.this.calendar = fieldCalendar;
                    dateText = fieldDateText;
                }

                try {
                    // Equal text means the change is the watcher's own setText, or nothing
                    // changed, so nothing is done. Without this check every rewrite would re-enter
                    // and format again.
                    if (!editable.toString().equalsIgnoreCase(dateText)) {
                        cursorPosition = textInputEditText.getSelectionStart();
                        // The new and previous digits without slashes. entryslashcount is how many
                        // slashes the previous text had, for example 1 for "12/0".
                        String userinput = editable.toString().replaceAll("/", "");
                        String entrydateString = dateText.replaceAll("/", "");
                        int entryslashcount = dateText.length() - entrydateString.length();

                        // Case of pressing back space
                        if (editable.toString().length() < dateText.length()) {
                            // Case where user pressed back space while cursor is on slash
                            if (userinput.length() == entrydateString.length()) {
                                // After "12" the watcher shows "12/". A backspace at the end
                                // leaves "12" with the same digit count, and the cursor (2) equals
                                // 3 - 1, so the text becomes "1": the slash and the digit before
                                // it go. With the cursor elsewhere, the digit before the deleted
                                // slash goes instead, so "12/05" becomes "1/05".
                                if (cursorPosition == dateText.length() - 1) {
                                    // If the cursor is at the end of the text (default case)
                                    dateText = dateText.substring(0, dateText.length() - 2);
                                } else {
                                    // If user has moved the cursor elsewhere
                                    // Subtract 1 from the cursor position
                                    dateText = dateText.substring(0, cursorPosition - 1) + dateText.substring(cursorPosition);
                                }
                                // Moves the cursor back one to follow the removed digit. The
                                // setText below re-enters the watcher but stops at the equality
                                // check.
                                cursorPosition--;
                                textInputEditText.setText(dateText);
                                textInputEditText.setSelection(cursorPosition);
                            } else {
                                // Case where user pressed back space while cursor is not on slash
                                String dd = "";
                                String mm = "";
                                String yy = "";
                                String[] datearr = editable.toString().split("/");
                                // The cases have no break, so three parts fill yy, mm and dd, two
                                // fill mm and dd, and one fills dd. split drops trailing empty
                                // parts, so "12/" yields a single part.
                                switch (datearr.length) {
                                    case 3:
                                        if (datearr[2] != null && !datearr[2].isEmpty()) {
                                            yy = datearr[2];
                                        }
                                    case 2:
                                        if (datearr[1] != null && !datearr[1].isEmpty()) {
                                            mm = datearr[1];
                                        }
                                    case 1:
                                        if (datearr[0] != null && !datearr[0].isEmpty()) {
                                            dd = datearr[0];
                                        }
                                }
                                // Slashes come back only after a full two-digit part. The text is
                                // dd alone while dd has under two digits and there is no month,
                                // dd/mm while the year is empty and the month isn't two digits,
                                // and all three parts otherwise. So "12/0" stays "12/0", while
                                // "12/05" gets its next slash as "12/05/".
                                if (yy.isEmpty() && (mm.length() != 2)) {
                                    if (mm.isEmpty() && (dd.length() != 2)) {
                                        dateText = dd;
                                    } else {
                                        dateText = String.format("%s/%s", dd, mm);
                                    }
                                } else {
                                    dateText = String.format("%s/%s/%s", dd, mm, yy);
                                }
                                textInputEditText.setText(dateText);
                                textInputEditText.setSelection(cursorPosition);
                            }
                        } else {
                            // Growth path. Resets the restored calendar to now, so only the month
                            // and year set below differ from today.
                            getCalendar(KYCActivity.this).setTimeInMillis(TimeUtils.currentTimeMillis());
                            String[] datearr = editable.toString().split("/");
                            // Turns the digit count into a text position by adding one for each
                            // slash before it; the loop bound grows along with the count. Two
                            // digits give 3, just after the slash in "12/". Four digits give 6,
                            // after "12/05/".
                            int cursorOffset = userinput.length();
                            // add an extra character in position as per slash length added
                            for (int i = 2; i <= cursorOffset && i < 6; i += 2) {
                                cursorOffset++;
                            }
                            String dd = "";
                            String mm = "";
                            String yy = "";
                            int day = -1;
                            int month = -1;
                            int year = -1;
                            // Same fall-through parsing as above, also keeping the numbers. A part
                            // that isn't a number makes parseInt throw, and the outer catch logs
                            // it and leaves the text as typed.
                            switch (datearr.length) {
                                case 3:
                                    if (datearr[2] != null && !datearr[2].isEmpty()) {
                                        year = Integer.parseInt(datearr[2]);
                                        yy = datearr[2];
                                    }
                                case 2:
                                    if (datearr[1] != null && !datearr[1].isEmpty()) {
                                        month = Integer.parseInt(datearr[1]);
                                        mm = datearr[1];
                                    }
                                case 1:
                                    if (datearr[0] != null && !datearr[0].isEmpty()) {
                                        day = Integer.parseInt(datearr[0]);
                                        dd = datearr[0];
                                    }
                            }

                            // After entering all 8 digits dd/mm/yyyy
                            if (userinput.length() >= 8) {
                                if (month < 1) {
                                    month = 1;
                                } else if (month > 12) {
                                    month = 12;
                                }
                                getCalendar(KYCActivity.this).set(Calendar.MONTH, month - 1);
                                if (year < 1900) {
                                    year = 1900;
                                } else if (year > 2100) {
                                    year = 2100;
                                }
                                getCalendar(KYCActivity.this).set(Calendar.YEAR, year);
                                if (day > getCalendar(KYCActivity.this).getActualMaximum(Calendar.DAY_OF_MONTH))
                                    day = getCalendar(KYCActivity.this).getActualMaximum(Calendar.DAY_OF_MONTH);
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat
                                        sdf = new SimpleDateFormat("dd/MM/yyyy");
                                // Unpadded, for example "5/3/2000"; the default parser still reads
                                // single-digit parts.
                                String finaldateText = String.format("%s/%s/%s", day, month, year);
                                Date selectedDate = null;
                                try {
                                    selectedDate = sdf.parse(finaldateText);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // limit only to current date
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat
                                        simpleDateFormat = new SimpleDateFormat("ddMMyyyy");
                                // A date after now is replaced by today's date in ddMMyyyy form.
                                if (new Date().before(selectedDate)) {
                                    dateText = String.format("%s",
                                            simpleDateFormat.format(new Date()));
                                } else {
                                    // Day and month are padded to two digits and the year is
                                    // already four, so the string is 8 characters that the
                                    // substrings below split into dd/MM/yyyy.
                                    dateText = String.format("%02d%02d%02d", day, month, year);
                                }
                                dateText = String.format("%s/%s/%s",
                                        dateText.substring(0, 2),
                                        dateText.substring(2, 4),
                                        dateText.substring(4, 8));
                                // Revalidates only when the date is complete; partial input leaves
                                // proceed as it was.
                                revalidateForm(KYCActivity.this, tag, false);
                            } else {
                                if (yy.isEmpty() && (mm.length() != 2)) {
                                    if (mm.isEmpty() && (dd.length() != 2)) {
                                        dateText = dd;
                                    } else {
                                        dateText = String.format("%s/%s", dd, mm);
                                    }
                                } else {
                                    dateText = String.format("%s/%s/%s", dd, mm, yy);
                                }
                            }
                            textInputEditText.setText(dateText);
                            // The new text's slash count: its length minus its digits.
                            int numOfSlashAddFromBack = dateText.length() - userinput.length();
                            // A complete date puts the cursor at the end.
                            if (dateText.length() == 10) {
                                textInputEditText.setSelection(dateText.length());
                            } else if (numOfSlashAddFromBack > entryslashcount) {
                                if (cursorOffset == 2 || cursorOffset == 5) {
                                    cursorOffset += 1;
                                }
                                textInputEditText.setSelection(cursorOffset);
                            } else {
                                // Otherwise the user's cursor is kept, held at most at
                                // cursorOffset and moved past a slash at 2 or 5. This local
                                // shadows the cursorPosition field, which keeps the value read at
                                // the start.
                                int cursorPosition = Math.min(getCursorPosition(KYCActivity.this), cursorOffset);
                                if (cursorPosition == 2 || cursorPosition == 5) {
                                    cursorPosition += 1;
                                }
                                textInputEditText.setSelection(cursorPosition);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                // Saved after every run, including skipped and failed ones, so the restore at the
                // top always brings back this field's latest text.
                fieldDateText = dateText;
            }
        };
        textInputEditText.addTextChangedListener(tw);
        // These tags let validateForm and submitForm find this field's box, input layout and error
        // text by key.
        String ERROR_TAG = tag + "_error";
        String RL_TAG = tag + "_rl";
        textInputLayout.setTag(tag);
        relativeLayout.setTag(RL_TAG);
        error.setTag(ERROR_TAG);
        fieldsContainer.addView(fieldView);
    }


    /**
     * Builds one image slot. Tapping it records the key in currentFieldKey and opens the source
     * sheet. The cropped result comes back through onActivityResult, which finds this view by the
     * tag set at the end. The title uses documentName, so it has to be set before rendering.
     */
    public final void addImageField(final String tag, String hint) {
        View fileView = LayoutInflater.from(this).inflate(R.layout.kyc_document_field, null);
        TextView fileTV = fileView.findViewById(R.id.kyc_document_tv);
        RelativeLayout fileRL = fileView.findViewById(R.id.kyc_document);
        final TextView removeText = fileView.findViewById(R.id.remove_text);
        final ImageView imageView = fileView.findViewById(R.id.image_view);
        final TextView meta = fileView.findViewById(R.id.kyc_document_meta);
        TextView title = fileView.findViewById(R.id.kyc_document_heading);
        title.setText(String.format("%s %s %s", getString(R.string.upload_kyc),
                documentName, getString(R.string.photo)));
        fileTV.setText(hint);
        // renderFormFields sets imageSizeLimitMb just before each call, so this shows the limit of
        // the field being added.
        if (imageSizeLimitMb > 0) {
            meta.setText(String.format(getString(R.string.image_upload_limit), imageSizeLimitMb));
            meta.setVisibility(View.VISIBLE);
        }

        fileRL.setOnClickListener(v -> {
            currentFieldKey = tag;
            showImageSourceSheet();
        });

        // Remove drops this field's uploaded image, then revalidates, which disables proceed
        // while an image field is required.
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
                fileRL.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
                imageView.setImageDrawable(null);
                meta.setVisibility(View.VISIBLE);
                // Shows the activity-wide limit, which after rendering is the last image field's
                // limit.
                String message = String.format(getString(R.string.image_upload_limit),
                        getImageSizeLimitMb(KYCActivity.this));
                meta.setTextColor(
                        ColorStateList.valueOf(ResourceCompat.getColor(KYCActivity.this, R.color.white_txt_et_filled)));
                meta.setText(message);
                // Each key has at most one entry, so removing the first match is enough. The break
                // also ends the for-each right after remove, which would otherwise throw
                // ConcurrentModificationException on the next step.
                for (UploadedImage uploadedImage : getUploadedImages(KYCActivity.this)) {
                    if (uploadedImage.key.equals(tag)) {
                        getUploadedImages(KYCActivity.this).remove(uploadedImage);
                        break;
                    }
                }
                revalidateForm(KYCActivity.this, tag, false);
            }
        });
        fileView.setTag(tag);
        fieldsContainer.addView(fileView);
    }

    /**
     * inputType picks the layout: numeric, alphanumeric and text each have their own, and any
     * other value gets the default text layout. A maxLength of 0 or less adds no length filter.
     * The field gets one of two watchers, depending on whether a regex is set.
     */
    public final void addTextField(String tag, String hint, String inputType, int imeOption,
                                   String regex, int maxLength) {
        int layout;
        switch (inputType) {
            case "numeric":
                layout = R.layout.kyc_et_field_numeric;
                break;
            case "alphanumeric":
                layout = R.layout.kyc_et_field;
                break;
            case "text":
                layout = R.layout.kyc_et_field_alphabets;
                break;
            default:
                layout = R.layout.kyc_et_field_text;
        }

        View fieldView = LayoutInflater.from(this).inflate(layout, null);
        TextInputLayout textInputLayout = fieldView.findViewById(R.id.kyc_til);
        final TextInputEditText textInputEditText = fieldView.findViewById(R.id.kyc_tiet);
        final TextView error = fieldView.findViewById(R.id.tv_error);

        error.setVisibility(View.GONE);
        textInputEditText.setImeOptions(imeOption);
        if (maxLength > 0) {
            textInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        textInputLayout.setHint(hint);
        // Focus revalidates the whole form with this field marked active. Top padding is 8 while
        // the field is focused or holds text, and 0 when it is empty and unfocused.
        textInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm =
                            (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textInputEditText, InputMethodManager.SHOW_IMPLICIT);
                    revalidateForm(KYCActivity.this, tag, true);
                    textInputEditText.setPadding(0, 8, 0, 0);
                } else {
                    if (Objects.requireNonNull(textInputEditText.getText()).toString().isEmpty()) {
                        textInputEditText.setPadding(0, 0, 0, 0);
                    } else {
                        textInputEditText.setPadding(0, 8, 0, 0);
                    }
                }
            }
        });
        // Text matching the regex, or text exactly at maxLength even if it doesn't match, runs
        // full validation. Anything else only disables proceed and leaves the field colors as they
        // were. With maxLength 0, an emptied field also counts as being at the limit.
        if (regex != null && !regex.isEmpty()) {
            textInputEditText.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.toString().matches(regex)) {
                                revalidateForm(KYCActivity.this, tag, false);
                            } else if (s.toString().length() == maxLength) {
                                revalidateForm(KYCActivity.this, tag, false);
                            } else {
                                proceedButton.setTextColor(ColorStateList.valueOf(
                                        ResourceCompat.getColor(KYCActivity.this,
                                                R.color.white_txt_btn_diabled)));
                                proceedButton.setEnabled(false);
                            }
                        }
                    });
        } else {
            // Without a regex, each edit rebuilds the filters: a space filter, plus the length cap
            // if one is set. The filter reads the text captured at this edit, so it governs the
            // next keystroke.
            textInputEditText.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                final String text = editable.toString();
                                // Filters a single typed space. It is rejected in an empty field,
                                // at the start, or next to an existing space in the captured text.
                                // Any other input passes unchanged. For example, "AB" accepts a
                                // space at the end, and "AB " then refuses a second one.
                                InputFilter inputFilter = new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart
                                            , int dend) {
                                        String source1 = source.toString();
                                        String dest1 = dest.toString();
                                        if (source1.equals(" ")) {
                                            if (dest1.length() == 0) {
                                                return "";
                                            } else {
                                                if (dest1.length() >= 1) {
                                                    if ((dstart > 0 && (text.charAt(dstart - 1) == ' ')) ||
                                                            (text.length() > dstart && (text.charAt(dstart) == ' ')) ||
                                                            dstart == 0) {
                                                        // Not accept whitespace ahead
                                                        // and after any other whitespace
                                                        return "";
                                                    } else {
                                                        // accept all whitespaces
                                                        // if preceding character is not a whitespace
                                                        // don't accept otherwise
                                                        return null;
                                                    }
                                                } else {
                                                    return null;
                                                }
                                            }
                                        } else {
                                            return null;
                                        }
                                    }
                                };
                                textInputEditText.setFilters(maxLength > 0
                                        ? new InputFilter[]{inputFilter, new InputFilter.LengthFilter(maxLength)}
                                        : new InputFilter[]{inputFilter});
                                // Every edit revalidates, since there is no regex to gate it.
                                revalidateForm(KYCActivity.this, tag, false);
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                        }
                    });
        }
        textInputLayout.setTag(tag);
        error.setTag(tag + "_error");
        fieldsContainer.addView(fieldView);
    }

    /**
     * Stores a dropdown pick under its key, replacing any earlier one. A Spinner reports its
     * initial selection after layout, so the first option is normally stored without a tap.
     * submitForm's required dropdown check only tests that the key is present.
     */
    public final void storeFieldValue(String tag, String item) {
        DebugLog2.log("KYCActivity", "onItemSelected tag: " + tag + " item: " + item);
        try {
            formData.put(tag, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One spinner per dropdown key. The icon shows only when the key contains "state", and the
     * root view carries the key as its tag.
     */
    public final void addDropdownField(String tag, ArrayList<String> options) {
        View fieldView = LayoutInflater.from(this).inflate(R.layout.kyc_dropdown_field, null);
        ImageView ic = fieldView.findViewById(R.id.kyc_dd_ic);
        if (tag.contains("state")) {
            ic.setVisibility(View.VISIBLE);
        } else {
            ic.setVisibility(View.GONE);
        }
        Spinner spinner = fieldView.findViewById(R.id.dd_spinner);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(this, R.layout.item_text_option);
        arrayAdapter.addAll(options);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                storeDropdownSelection(KYCActivity.this, tag, adapterView.getAdapter().getItem(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        fieldView.setTag(tag);
        fieldsContainer.addView(fieldView);
    }

    /**
     * Builds the open document's fields in a fixed order: text, dropdown, date, then image, each
     * group in its map's key order. A missing config is logged and sends the user back to the
     * list.
     */
    public final void renderFormFields() {
        if (fieldsContainer.getChildCount() > 0) {
            fieldsContainer.removeAllViews();
        }

        DocumentType selectedDocument = null;
        for (DocumentType kycForm : this.documentTypes) {
            if (kycForm.getDocType() == this.documentType) {
                selectedDocument = kycForm;
                break;
            }
        }
        if (selectedDocument == null) {
            ErrorLogger.logException(new Exception("Selected Document option error"));
            onBackPressed();
            return;
        }
        if (selectedDocument.getTextFields() != null && !selectedDocument.getTextFields().isEmpty()) {
            int i = 0;
            // i counts positions so that only the last key in iteration order gets the Done
            // action. Three text fields give Next, Next, Done.
            for (String key : selectedDocument.getTextFields().keySet()) {
                int actionType = EditorInfo.IME_ACTION_NEXT;
                if (i == selectedDocument.getTextFields().size() - 1) {
                    actionType = EditorInfo.IME_ACTION_DONE;
                }
                FormFieldConfig kycField = selectedDocument.getTextFields().get(key);
                addTextField(key,
                        kycField.getHint(),
                        kycField.getType(),
                        actionType,
                        kycField.getRegex(),
                        kycField.getCharacterLimit());
                i++;
            }
        }
        if (selectedDocument.hasDropDownFields()) {
            for (String key : selectedDocument.getDropdownFields().keySet()) {
                FormFieldConfig kycField = selectedDocument.getDropdownFields().get(key);
                addDropdownField(key, kycField.getDropdownOptions());
            }
        }
        if (selectedDocument.hasDateFields()) {
            for (String key : selectedDocument.getDateFields().keySet()) {
                FormFieldConfig kycField = selectedDocument.getDateFields().get(key);
                int actionType = EditorInfo.IME_ACTION_NEXT;
                // This compares the count, not the position: a single date field gets Done, while
                // two or more all get Next.
                if (selectedDocument.getDateFields().size() - 1 == 0) {
                    actionType = EditorInfo.IME_ACTION_DONE;
                }
                addDatePickerField(key,
                        kycField.getHint(),
                        actionType);
            }
        }
        if (selectedDocument.hasImageFields()) {
            for (String key : selectedDocument.getImageFields().keySet()) {
                FormFieldConfig kycField = selectedDocument.getImageFields().get(key);
                // Set before addImageField so that field's slot shows its own limit.
                imageSizeLimitMb = kycField.getUploadLimit();
                addImageField(key, kycField.getHint());
            }
        }
    }

    /**
     * Rebuilds the names from documentTypes and replaces the adapter, so a later call shows only
     * the current list.
     */
    public final void populateDocumentList() {
        documentNames.clear();
        for (DocumentType documentType : documentTypes) {
            documentNames.add(documentType.getDocName());
        }
        documentAdapter = new DocumentListAdapter(documentNames, KYCActivity.this);
        documentAdapter.setOnDocumentSelectedListener(this);
        documentList.setAdapter(documentAdapter);
    }

    /**
     * Runs on proceed. Rereads every field from its views, stores passing values in formData,
     * marks failures, and shows the status sheet only if every check passed. Required text must be
     * non-empty and match its regex if one is set. Dropdowns need a stored value, dates must parse
     * strictly, and each image field needs a stored image.
     */
    @SuppressLint("ResourceType")
    public final void submitForm() {
        try {
            boolean insertedCorrectly = true;
            // documentType goes in first, so the sheet receives it along with the field values.
            this.formData.put("documentType", this.documentType);
            DocumentType selectedDocument = null;
            for (DocumentType kycForm : this.documentTypes) {
                if (kycForm.getDocType() == this.documentType) {
                    selectedDocument = kycForm;
                    break;
                }
            }
            if (selectedDocument == null) {
                ErrorLogger.logException(new Exception("Selected Document option error"));
                onBackPressed();
                return;
            }
            int imageCount = 0;
            if (selectedDocument.hasTextFields()) {
                for (String key : selectedDocument.getTextFields().keySet()) {
                    FormFieldConfig fieldConfig = selectedDocument.getTextFields().get(key);
                    TextInputLayout textInputLayout = (TextInputLayout) fieldsContainer.findViewWithTag(key);
                    TextInputEditText textInputEditText = (TextInputEditText) textInputLayout.getEditText();
                    String ERROR_TAG = key + "_error";
                    TextView error = (TextView) fieldsContainer.findViewWithTag(ERROR_TAG);
                    // A required field that is empty, or doesn't match its regex, shows the error
                    // state and blocks submit. Otherwise its trimmed text is stored.
                    if (fieldConfig != null && fieldConfig.isRequired()) {
                        if (textInputEditText != null && textInputEditText.getText() != null
                                && !textInputEditText.getText().toString().isEmpty()) {
                            if (fieldConfig.hasRegex()) {
                                final String fieldText = textInputEditText.getText().toString();
                                if (fieldText.matches(fieldConfig.getRegex())) {
                                    applyTextFieldState(fieldConfig,
                                            textInputLayout,
                                            textInputEditText,
                                            error,
                                            0,
                                            true);
                                    formData.put(key, textInputEditText.getText().toString().trim());
                                } else {
                                    applyTextFieldState(fieldConfig,
                                            textInputLayout,
                                            textInputEditText,
                                            error,
                                            2,
                                            false);
                                    insertedCorrectly = false;
                                }
                            } else {
                                applyTextFieldState(fieldConfig,
                                        textInputLayout,
                                        textInputEditText,
                                        error,
                                        0,
                                        true);
                                formData.put(key, textInputEditText.getText().toString().trim());
                            }
                        } else {
                            applyTextFieldState(fieldConfig,
                                    textInputLayout,
                                    textInputEditText,
                                    error,
                                    2,
                                    false);
                            insertedCorrectly = false;
                        }
                    } else {
                        // Optional fields are stored only when non-empty, upper-cased then
                        // trimmed, so " ab12 " becomes "AB12". Required values keep their case.
                        if (textInputEditText != null && textInputEditText.getText() != null
                                && !textInputEditText.getText().toString().isEmpty()) {
                            formData.put(key,
                                    textInputEditText.getText().toString().toUpperCase().trim());
                        }
                    }
                }
            }
            if (selectedDocument.hasDropDownFields()) {
                for (String key : selectedDocument.getDropdownFields().keySet()) {
                    FormFieldConfig field = selectedDocument.getDropdownFields().get(key);
                    // Presence of the key is the only check, so any stored option counts.
                    if (field.isRequired() && !formData.has(key)) {
                        Toast.makeText(this, field.getFieldErrorMessage(), Toast.LENGTH_SHORT).show();
                        insertedCorrectly = false;
                    }
                }
            }
            if (selectedDocument.hasDateFields()) {
                for (String key : selectedDocument.getDateFields().keySet()) {
                    TextInputLayout textInputLayout = (TextInputLayout) fieldsContainer.findViewWithTag(key);
                    TextInputEditText textInputEditText = (TextInputEditText) textInputLayout.getEditText();
                    String ERROR_TAG = key + "_error";
                    String RL_TAG = key + "_rl";
                    TextView error = (TextView) fieldsContainer.findViewWithTag(ERROR_TAG);
                    RelativeLayout relativeLayout =
                            (RelativeLayout) fieldsContainer.findViewWithTag(RL_TAG);
                    FormFieldConfig field = selectedDocument.getDateFields().get(key);

                    String value = textInputEditText != null ? textInputEditText.getText().toString() : "";
                    String fieldErrorMessage = field.getFieldErrorMessage();
                    boolean isNormalState = false;
                    int uiState = 2;
                    // An empty or placeholder value is drawn in the error style, but it blocks
                    // submit only for a required field.
                    if (!value.isEmpty() && !value.equals("DD/MM/YYYY")) {
                        try {
                            // Strict parsing rejects dates such as 31/02/2020. The regex demands
                            // two, two and four digits, and the date may not be after now. Keys
                            // containing "dob" must also be 18 or over; other keys are stored as
                            // typed.
                            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            formatter.setLenient(false);
                            Date firstDate = formatter.parse(value);
                            Date todaysDate = new Date(TimeUtils.currentTimeMillis());
                            if (value.matches("^[0-9]{2}/[0-9]{2}/[0-9]{4}$")
                                    && !firstDate.after(todaysDate)) {

                                if (!key.contains("dob")) {
                                    formData.put(key, textInputEditText.getText().toString());
                                    isNormalState = true;
                                    uiState = 1;
                                } else {
                                    if (isUnder18(value)) {
                                        fieldErrorMessage = getString(R.string.under_age_message);
                                        insertedCorrectly = false;
                                        isNormalState = false;
                                    } else {
                                        formData.put(key, textInputEditText.getText().toString());
                                        isNormalState = true;
                                        uiState = 1;
                                    }
                                }
                            } else {
                                fieldErrorMessage = field.getFieldErrorMessage();
                                isNormalState = false;
                                insertedCorrectly = false;
                            }

                        } catch (ParseException e) {
                            fieldErrorMessage = field.getFieldErrorMessage();
                            uiState = 2;
                            isNormalState = false;
                            insertedCorrectly = false;
                        }
                    } else {
                        uiState = 2;
                        isNormalState = false;
                        if (field.isRequired()) insertedCorrectly = false;
                    }
                    // isNormalState is passed as hideMeta, so the error text shows whenever the
                    // value failed.
                    applyFieldState(relativeLayout,
                            textInputLayout,
                            textInputEditText,
                            error,
                            fieldErrorMessage,
                            uiState,
                            isNormalState,
                            false);
                }
            }
            if (selectedDocument.hasImageFields()) {
                for (String key : selectedDocument.getImageFields().keySet()) {
                    FormFieldConfig fieldConfig = selectedDocument.getImageFields().get(key);
                    RelativeLayout currentLayout = null;
                    TextView currentMeta = null;
                    if (fieldsContainer != null) {
                        // The message view comes from currentFieldKey, the last image slot tapped,
                        // which is not necessarily the field this iteration checks.
                        currentLayout = (RelativeLayout) fieldsContainer.findViewWithTag(currentFieldKey);
                        if (currentLayout != null) {
                            currentMeta = currentLayout.findViewById(R.id.kyc_document_meta);
                        }
                    }
                    // With no images stored at all, the message is set and the method returns at
                    // once, before any later image fields and before the sheet.
                    if (uploadedImages == null || uploadedImages.size() == 0) {
                        currentMeta.setTextColor(ColorStateList.valueOf(
                                ResourceCompat.getColor(KYCActivity.this, R.color.red_er_90)));
                        currentMeta.setText(fieldConfig.getFieldErrorMessage());
                        return;
                    } else {
                        boolean existsImage = false;
                        for (UploadedImage uploadedImage : uploadedImages) {
                            if (uploadedImage.key.equals(key)) {
                                existsImage = true;
                                break;
                            }
                        }
                        if (!existsImage) {
                            currentMeta.setTextColor(ColorStateList.valueOf(
                                    ResourceCompat.getColor(KYCActivity.this, R.color.red_er_90)));
                            currentMeta.setText(fieldConfig.getFieldErrorMessage());
                            insertedCorrectly = false;
                        }
                    }
                    // Counts image fields in the config, not uploaded images; the sheet gets this
                    // count.
                    imageCount++;
                }
            }
            // Any failed check stops here, leaving the field errors visible.
            if (!insertedCorrectly) return;
            // Shown only when every check passed. It gets formData, whether the document has image
            // fields, and how many it has.
            this.kycStatusSheet = KycStatusSheet.newInstance(this.formData,
                    selectedDocument.hasImageFields(),
                    imageCount,
                    null,
                    false);
            try {
                kycStatusSheet.show(getSupportFragmentManager(), "KycStatusBottomSheet");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } catch (JSONException | RuntimeException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Live check run on focus and edits. Restyles every text and date field, treating fieldTag as
     * the active one. Proceed is enabled only when all required text and date fields pass and each
     * image field has a stored image. Unlike submitForm, it writes nothing to formData and does
     * not check dropdowns.
     */
    @SuppressLint("ResourceType")
    public final void validateForm(String fieldTag, boolean isFocused) {
        try {
            DocumentType selectedDocument = null;
            for (DocumentType kycForm : this.documentTypes) {
                if (kycForm.getDocType() == this.documentType) {
                    selectedDocument = kycForm;
                    break;
                }
            }
            if (selectedDocument == null) {
                ErrorLogger.logException(new Exception("Selected Document option error"));
                onBackPressed();
                return;
            }
            boolean isFormValid = true;
            if (selectedDocument.hasTextFields()) {
                for (String key : selectedDocument.getTextFields().keySet()) {
                    FormFieldConfig fieldConfig = selectedDocument.getTextFields().get(key);
                    TextInputLayout textInputLayout = (TextInputLayout) fieldsContainer.findViewWithTag(key);
                    TextInputEditText textInputEditText = (TextInputEditText) textInputLayout.getEditText();
                    String ERR_TAG = key + "_error";
                    TextView error = (TextView) fieldsContainer.findViewWithTag(ERR_TAG);
                    String value = textInputEditText.getText().toString();
                    int mode = 1;
                    boolean hideMeta = false;
                    if (fieldConfig != null && fieldConfig.isRequired()) {
                        // For the active field: text not matching the regex is an error. A regex
                        // field focused while empty gets mode 3, which leaves the error text as it
                        // was. Otherwise the field is filled if non-empty and default if empty,
                        // with the error hidden. An empty value still fails the form.
                        if (fieldTag.equalsIgnoreCase(key)) {
                            // Code for active field
                            if (fieldConfig.hasRegex() && !value.isEmpty() && !value.matches(fieldConfig.getRegex())) {
                                mode = 2;
                                isFormValid = false;
                            } else if (fieldConfig.hasRegex() && value.isEmpty() && isFocused) {
                                mode = 3;
                                isFormValid = false;
                                hideMeta = true;
                            } else {
                                if (!value.isEmpty()) {
                                    mode = 1;
                                } else {
                                    mode = 0;
                                    isFormValid = false;
                                }
                                hideMeta = true;
                            }
                        } else {
                            // For other fields: non-empty text shorter than 2 characters, or
                            // failing the regex, shows the error. So "A" in a required field
                            // without a regex is flagged whenever another field triggers
                            // validation. An empty value shows the default style without an error
                            // but still fails the form.
                            if (!value.isEmpty()) {
                                if (value.length() < 2
                                        || ((fieldConfig.hasRegex() && !value.matches(fieldConfig.getRegex())))) {
                                    mode = 2;
                                    isFormValid = false;
                                } else {
                                    mode = 1;
                                    hideMeta = true;
                                }
                            } else {
                                hideMeta = true;
                                mode = 0;
                                isFormValid = false;
                            }
                        }
                    } else {
                        // Optional fields keep mode 1, the filled style, even when empty, and
                        // never fail the form.
                        hideMeta = true;
                    }
                    applyTextFieldState(fieldConfig,
                            textInputLayout,
                            textInputEditText,
                            error,
                            mode,
                            hideMeta);
                }
            }
            if (selectedDocument.hasDateFields()) {
                for (String key : selectedDocument.getDateFields().keySet()) {
                    TextInputLayout textInputLayout = (TextInputLayout) fieldsContainer.findViewWithTag(key);
                    TextInputEditText textInputEditText = (TextInputEditText) textInputLayout.getEditText();
                    String ERROR_TAG = key + "_error";
                    String RL_TAG = key + "_rl";
                    TextView error = (TextView) fieldsContainer.findViewWithTag(ERROR_TAG);
                    RelativeLayout relativeLayout =
                            (RelativeLayout) fieldsContainer.findViewWithTag(RL_TAG);
                    FormFieldConfig field = selectedDocument.getDateFields().get(key);

                    String value = textInputEditText != null ? textInputEditText.getText().toString() : "";

                    String fieldErrorMessage = "";
                    int state = 0;
                    boolean metaVisibility = true;

                    // True only for the focused date field. It is passed as dateCase, which picks
                    // the bg_rl drawables.
                    final boolean ls = fieldTag.equalsIgnoreCase(key);

                    if (!value.isEmpty()) {
                        try {
                            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            formatter.setLenient(false);
                            Date firstDate = formatter.parse(value);
                            Date todaysDate = new Date(TimeUtils.currentTimeMillis());
                            if (value.matches("^[0-9]{2}/[0-9]{2}/[0-9]{4}$")
                                    && !firstDate.after(todaysDate)) {

                                // A valid non-dob date gets the default style; a dob of 18 or over
                                // gets the filled style.
                                if (!key.contains("dob")) {
                                    metaVisibility = true;
                                    state = 0;
                                } else {
                                    if (isUnder18(value)) {
                                        fieldErrorMessage = getString(R.string.under_age_message);
                                        state = 2;
                                        isFormValid = false;
                                        metaVisibility = false;
                                    } else {
                                        metaVisibility = true;
                                        state = 1;
                                    }
                                }
                            } else {
                                fieldErrorMessage = field.getFieldErrorMessage();
                                state = 2;
                                isFormValid = false;
                                metaVisibility = false;
                            }

                        } catch (ParseException e) {
                            fieldErrorMessage = field.getFieldErrorMessage();
                            state = 2;
                            isFormValid = false;
                            metaVisibility = false;
                        }
                    } else {
                        // An empty value is shown neutrally here, unlike in submitForm, and fails
                        // the form only for a required field.
                        state = 0;
                        metaVisibility = true;
                        if (field.isRequired()) isFormValid = false;
                    }
                    applyFieldState(relativeLayout,
                            textInputLayout,
                            textInputEditText,
                            error,
                            fieldErrorMessage,
                            state,
                            metaVisibility,
                            ls);
                }
            }
            if (selectedDocument.hasImageFields()) {
                for (String key : selectedDocument.getImageFields().keySet()) {
                    // Each image field's key must have an entry in uploadedImages.
                    if (uploadedImages == null || uploadedImages.size() == 0) {
                        isFormValid = false;
                    } else {
                        boolean existsImage = false;
                        for (UploadedImage uploadedImage : uploadedImages) {
                            if (uploadedImage.key.equals(key)) {
                                existsImage = true;
                                break;
                            }
                        }
                        if (!existsImage) {
                            isFormValid = false;
                        }
                    }
                }
            }
            // The button is both enabled and recolored, so its look follows its state.
            if (isFormValid) {
                proceedButton.setEnabled(true);
                proceedButton.setTextColor(ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.white)));
            } else {
                proceedButton.setEnabled(false);
                proceedButton.setTextColor(
                        ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.white_txt_btn_diabled)));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Opens the gallery picker, first requesting storage read permission through Dexter when
     * DeviceUtils reports it missing. A grant calls launchGallery, which re-enters this method. A
     * permanent denial offers a dialog leading to app settings; an ordinary denial shows nothing.
     */
    public final void checkStoragePermissionAndPick() {
        if (!DeviceUtils.hasStoragePermission(this)) {
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            launchGallery(KYCActivity.this);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            if (response.isPermanentlyDenied()) {
                                // open device settings when the permission is
                                // denied permanently
                                final AlertDialogBuilder builder =
                                        new AlertDialogBuilder(KYCActivity.this, 3);
                                builder.setTitle(getString(R.string.error));
                                builder.setMessage(getString(R.string.select_media_message_settings));
                                builder.setPositiveButton(getString(R.string.goto_settings),
                                        alertDialog -> {
                                            DeviceUtils.openAppSettings(KYCActivity.this);
                                            alertDialog.dismiss();
                                        });
                                builder.setNegativeButton(getString(R.string.cancel),
                                        AlertDialogBuilder::dismiss);
                                builder.show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                       final PermissionToken token) {
                            // In the rationale dialog, OK resumes the pending request and also
                            // calls launchGallery at once; Cancel cancels the request.
                            final AlertDialogBuilder builder =
                                    new AlertDialogBuilder(KYCActivity.this, 3);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.permission_storage_kyc));
                            builder.setPositiveButton(getString(R.string.ok), dialog -> {
                                token.continuePermissionRequest();
                                launchGallery(KYCActivity.this);
                                dialog.dismiss();
                            });
                            builder.setNegativeButton(getString(R.string.cancel), dialog -> {
                                token.cancelPermissionRequest();
                                dialog.dismiss();
                            });
                            builder.show();
                        }
                    }).onSameThread().check();
        } else {
            try {
                galleryLauncher.launch("image/*");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static forwarders used by listeners and the upload thread; each one just calls the instance
     * method or reads or writes the field.
     */
    public static void launchGallery(KYCActivity kycActivity) {
        kycActivity.checkStoragePermissionAndPick();
    }

    public static void launchCamera(KYCActivity kycActivity) {
        kycActivity.openCamera();
    }

    public static ArrayList<UploadedImage> getUploadedImages(KYCActivity kycActivity) {
        return kycActivity.uploadedImages;
    }

    public static void postUploadResult(KYCActivity kycActivity, boolean b) {
        kycActivity.sendUploadResult(b);
    }

    public static void revalidateForm(KYCActivity kycActivity, String tag, boolean b) {
        kycActivity.validateForm(tag, b);
    }

    public static TextView getProceedButton(KYCActivity kycActivity) {
        return kycActivity.proceedButton;
    }

    public static void storeDropdownSelection(KYCActivity kycActivity, String tag, String item) {
        kycActivity.storeFieldValue(tag, item);
    }

    public static String getDateText(KYCActivity kycActivity) {
        return kycActivity.dateText;
    }

    /**
     * Returns the text it set, so a call can be used as a value.
     */
    public static String setDateText(KYCActivity kycActivity, String text){
        kycActivity.dateText = text;
        return text;
    }

    public static int getCursorPosition(KYCActivity kycActivity){
        return kycActivity.cursorPosition;
    }

    public static int setCursorPosition(KYCActivity kycActivity, int i) {
        kycActivity.cursorPosition = i;
        return i;
    }

    /**
     * Post-decrement returns the old value: a position of 5 returns 5 and leaves 4.
     */
    public static int decrementCursorPosition(KYCActivity kycActivity){
        return kycActivity.cursorPosition--;
    }

    public static Calendar getCalendar(KYCActivity kycActivity){
        return kycActivity.calendar;
    }

    public static int getImageSizeLimitMb(KYCActivity kycActivity) {
        return kycActivity.imageSizeLimitMb;
    }

    /**
     * Creates the sheet once and reuses it. The isAdded check keeps a double tap from showing it
     * twice. An IllegalStateException from show, as happens after state was saved, is logged.
     */
    public void showImageSourceSheet() {
        try {
            if (imageSourceSheet == null) {
                imageSourceSheet = new ImageSourceSheet();
                imageSourceSheet.setOnSheetOptionListener(new ImageSourceSheet.OnSheetOptionListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        if (option == SheetOptions.GALLERY) {
                            launchGallery(KYCActivity.this);
                        } else if (option == SheetOptions.CAMERA) {
                            launchCamera(KYCActivity.this);
                        }
                    }
                });
            }
            if (!imageSourceSheet.isAdded()) {
                imageSourceSheet.show(getSupportFragmentManager(), imageSourceSheet.getTag());
            }
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Names a target file in app storage with a random number and keeps its file: URI for
     * cropping. The camera app receives a content URI from FileProvider, because file: URIs can't
     * be shared with other apps on current Android versions.
     */
    public final void openCamera() {
        try {
            String fileName = "attachment_" + (new Random()).nextInt(999) + ".jpg";
            File file = new File(getFilesDir(), fileName);
            cameraUri = Uri.fromFile(file);
            Uri fileUriForCamera = FileProvider.getUriForFile(this, "in.ludo.supremegold.provider", file);
            cameraLauncher.launch(fileUriForCamera);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No App found to perform action.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * UCrop starts its crop activity for a result, which comes back to onActivityResult with
     * UCrop.REQUEST_CROP. A null URI shows a file error instead.
     */
    public final void startCrop(Uri sourceUri, Uri destinationUri) {
        try {
            if (sourceUri != null && destinationUri != null) {
                UCrop.of(sourceUri, destinationUri).start(KYCActivity.this);
            } else {
                Toast.makeText(KYCActivity.this, R.string.file_select_error, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Messages the base class handles end there. All others run the branch for their code and
     * return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        switch (msg.what) {
            // Shows the loader with the message text from the JSON payload.
            case 70 -> {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    showLoader(jsonObject.optString("message"));
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
            case 71 -> {
                hideLoader();
            }
            // Form response. A success with a list fills the document list. An error string, a
            // missing list, a null response or a parse failure each show a toast and call
            // onBackPressed, which on the list screen closes the activity.
            case 2786 -> {
                hideLoader();
                try {
                    KycFormResponse kycFormResponse =
                            ChallengeManager.gson.fromJson(msg.obj.toString(), KycFormResponse.class);
                    if (kycFormResponse != null && kycFormResponse.isSuccess()) {
                        // Replaces the configs as a whole; the list adapter is rebuilt from them
                        // right after.
                        this.documentTypes = kycFormResponse.getKycFormFields();
                        if (this.documentTypes == null) {
                            ErrorLogger.logException(new Exception("ResponseKycForm: null form fields"));
                            Toast.makeText(this, "KycForm null form fields", Toast.LENGTH_LONG).show();
                            onBackPressed();
                            return false;
                        }
                        populateDocumentList();
                    } else if (kycFormResponse != null && kycFormResponse.getError() != null) {
                        Toast.makeText(this, kycFormResponse.getError(), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    } else {
                        ErrorLogger.logMessage("KYC Form response null");
                        Toast.makeText(this, "KYC Form response null", Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
            case 2754 -> {
                try {
                    SignedUrlResponse signedUrlResponse =
                            ChallengeManager.gson.fromJson(msg.obj.toString(), SignedUrlResponse.class);
                    if (signedUrlResponse != null && signedUrlResponse.isSuccess()) {
                        // Requires one signed URL per stored image, paired by list index: images
                        // [a, b] get filenames[0] with signedUrls[0] and filenames[1] with
                        // signedUrls[1]. A count mismatch shows a toast and uploads nothing.
                        if (signedUrlResponse.data != null && uploadedImages != null
                                && uploadedImages.size() == signedUrlResponse.data.signedUrls.size()) {
                            int index = 0;
                            for (UploadedImage uploadedImage : uploadedImages) {
                                // Each cropped file is decoded and re-encoded as JPEG at quality
                                // 90 into memory, and the thread sends these bytes.
                                Bitmap bitmap =
                                        MediaStore.Images.Media.getBitmap(getContentResolver(), uploadedImage.documentPathUri);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                uploadedImage.data = stream.toByteArray();
                                uploadedImage.fileName = signedUrlResponse.data.filenames.get(index);
                                uploadedImage.singedUrl = signedUrlResponse.data.signedUrls.get(index);
                                // Cleared so that an earlier round's success can't count for this
                                // one.
                                uploadedImage.isDocumentUploaded = false;
                                index++;
                            }
                            // A thread is started only when none is held.
                            if (uploadThread == null) {
                                uploadThread = new ImageUploadThread();
                                uploadThread.start();
                            }
                        } else {
                            ErrorLogger.logException(new Exception("KYC Signed Url Exception"));
                            Toast.makeText(this, "KYC Signed Url Exception", Toast.LENGTH_LONG).show();
                        }
                    } else if (signedUrlResponse != null && signedUrlResponse.getError() != null) {
                        Toast.makeText(this, signedUrlResponse.getError(), Toast.LENGTH_LONG).show();
                    } else {
                        ErrorLogger.logMessage("KYC Signed Url response null");
                        Toast.makeText(this, "KYC Signed Url response null", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }
            }
            case 2755 -> {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // On each success it rescans every image, storing the file names of those
                    // uploaded so far, and moves on only when all are done. With two images, the
                    // first message finds one missing and waits; the second finds both and
                    // proceeds.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        boolean allUploaded = true;
                        for (UploadedImage uploadedImage : uploadedImages) {
                            if (uploadedImage.isDocumentUploaded) {
                                formData.put(uploadedImage.key, uploadedImage.fileName);
                            } else {
                                allUploaded = false;
                            }
                        }
                        // isSubmitting stops later success messages from repeating this step.
                        if (allUploaded && !isSubmitting) {
                            stopUploadThread();
                            isSubmitting = true;
                            kycStatusSheet.changeLoaderText(getString(R.string.submitting_details));
                            // Logs KYC_REQUEST with the full formData, file names included.
                            AnalyticsLogger.logEvent(this.formData, "KYC_REQUEST");
                        }
                    } else {
                        // A failure for any image shows the failed state on the sheet, hides the
                        // loader and stops the thread.
                        kycStatusSheet.showDocUploadFailedUI(getString(R.string.upload_failed));
                        hideLoader();
                        stopUploadThread();
                        ErrorLogger.logMessage(getString(R.string.document_upload_error));
                        Toast.makeText(this, getString(R.string.document_upload_error), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed payload only hides the loader and stops the thread, with no
                    // message to the user.
                    hideLoader();
                    stopUploadThread();
                    e.printStackTrace();
                }
            }
            case 2756 -> {
                try {
                    // Final status after submit. When the response says the bank account or UPI ID
                    // was delinked, that detail is cleared on the stored user, and a UPI delink
                    // also sets the application's restart flag. The sheet then updates from the
                    // response.
                    isSubmitting = false;
                    DelinkStatusResponse delinkStatusResponse =
                            ChallengeManager.gson.fromJson(msg.obj.toString(), DelinkStatusResponse.class);
                    DelinkStatusResponse.BankDelinkedStatus bankDelinkedStatus =
                            delinkStatusResponse.getBankAccountDelinkedHtml();
                    if (bankDelinkedStatus != null && (bankDelinkedStatus.bankDelinked || bankDelinkedStatus.vpaDelinked)
                            && app.sessionManager != null
                            && app.sessionManager.getUserDetail() != null) {
                        if (bankDelinkedStatus.bankDelinked) {
                            app.sessionManager.getUserDetail().setBankDetails(null);
                        }
                        if (bankDelinkedStatus.vpaDelinked) {
                            app.sessionManager.getUserDetail().setUpiId(null);
                            ZupeeApplication.restartRequested = true;
                        }
                    }
                    if (kycStatusSheet != null) {
                        kycStatusSheet.updateViewAccordingToKycStatus(delinkStatusResponse);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }
            }
        }
        return false;
    }


    @Override
    public void getKYCDocumentSignedUrl(JSONObject jsonObject) {
        // Both request callbacks only log an analytics event with the JSON they receive.
        AnalyticsLogger.logEvent(jsonObject, "GET_KYC_SIGNED_URL");
    }

    @Override
    public void makeKYCRequest(JSONObject jsonObject) {
        AnalyticsLogger.logEvent(jsonObject, "KYC_REQUEST");
    }

    /**
     * Handles only crop results; other request codes just go to super. The target slot and its
     * message view come from currentFieldKey.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            RelativeLayout currentLayout = null;
            TextView currentMeta = null;
            if (fieldsContainer != null) {
                currentLayout = (RelativeLayout) fieldsContainer.findViewWithTag(currentFieldKey);
                if (currentLayout != null) {
                    currentMeta = currentLayout.findViewById(R.id.kyc_document_meta);
                }
            }
            if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
                if (data != null) {
                    final Uri imageUri = UCrop.getOutput(data);
                    File targetFile = new File(imageUri.getPath());
                    // Integer division by 1048576 bytes truncates to whole megabytes. With a 2 MB
                    // limit, a 2,900,000-byte file counts as 2 and passes, while 3,145,728 bytes
                    // counts as 3 and is rejected. A limit of 0 still lets files under 1 MB
                    // through.
                    int length = (int) targetFile.length() / 1048576;
                    if (length > imageSizeLimitMb) {
                        currentMeta.setTextColor(
                                ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.red_er_90)));
                        currentMeta.setText(String.format(getString(R.string.image_upload_limit), imageSizeLimitMb));
                        return;
                    }
                    if (uploadedImages == null) {
                        uploadedImages = new ArrayList<>();
                    }
                    boolean found = false;
                    // An existing entry for this key gets the new URI and is marked not uploaded;
                    // otherwise a new entry is added. This keeps one entry per key.
                    for (UploadedImage uploadedImage : uploadedImages) {
                        if (uploadedImage.key.equals(currentFieldKey)) {
                            uploadedImage.isDocumentUploaded = false;
                            uploadedImage.documentPathUri = imageUri;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        uploadedImages.add(new UploadedImage(currentFieldKey, imageUri));
                    }
                    // Switches the slot to the preview with a remove link, then revalidates, which
                    // can enable proceed.
                    if (fieldsContainer != null && currentLayout != null) {
                        ImageView imageView = currentLayout.findViewById(R.id.image_view);
                        TextView removeText = currentLayout.findViewById(R.id.remove_text);
                        RelativeLayout docundentRL = currentLayout.findViewById(R.id.kyc_document);
                        imageView.setVisibility(View.VISIBLE);
                        removeText.setVisibility(View.VISIBLE);
                        docundentRL.setVisibility(View.GONE);
                        currentMeta.setVisibility(View.GONE);
                        currentMeta.setTextColor(ColorStateList.valueOf(
                                ResourceCompat.getColor(this, R.color.white_txt_et_filled)));
                        imageLoader.loadImage(this, targetFile.getPath(), imageView, null);
                        validateForm(currentFieldKey, false);
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
                if (data != null) {
                    // Crop errors are logged and shown under the slot as a file error.
                    String errorMessage = UCrop.getError(data).getMessage();
                    ErrorLogger.logMessage(errorMessage);
                    currentMeta.setTextColor(ColorStateList.valueOf(
                            ResourceCompat.getColor(this, R.color.red_er_90)));
                    currentMeta.setText(R.string.file_select_error);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Styles a text field by mode. Only mode 2 writes an error message, taken from the field
     * config. Mode 3 changes the background and text color but leaves the hint color and error
     * visibility as they were. For the other modes, hideMeta decides whether the error shows.
     */
    @SuppressLint("ResourceType")
    public final void applyTextFieldState(FormFieldConfig fieldConfig,
                                          TextInputLayout textInputLayout,
                                          TextInputEditText textInputEditText,
                                          TextView error,
                                          int mode,
                                          boolean hideMeta) {
        try {
            // mode: 0 default, 1 filled, 2 error, 3 focused while empty
            switch (mode) {
                case 2 -> {
                    textInputLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_error));
                    error.setText(fieldConfig.getFieldErrorMessage());
                    textInputLayout.setHintTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.red_er_90)));
                }
                case 3 -> {
                    textInputLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_filled));
                    textInputEditText.setTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
                }
                case 1 -> {
                    textInputLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_filled));
                    textInputLayout
                            .setHintTextColor(ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
                    textInputEditText.setTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
                }
                case 0 -> {
                    textInputLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_normal));
                    textInputLayout
                            .setHintTextColor(
                                    ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et)));
                    textInputEditText.setTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et)));
                }
            }
            if (mode != 3) {
                if (hideMeta) {
                    error.setVisibility(View.GONE);
                } else {
                    error.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * The date-field counterpart, with the message passed in. dateCase picks the bg_rl drawables
     * used for the focused date field; otherwise the bg_et ones are used. Mode 1 sets the input's
     * hint color rather than its text color. Error visibility follows hideMeta in every mode.
     */
    @SuppressLint("ResourceType")
    public final void applyFieldState(RelativeLayout relativeLayout,
                                      TextInputLayout textInputLayout,
                                      TextInputEditText textInputEditText,
                                      TextView error,
                                      String errorMessage,
                                      int mode,
                                      boolean hideMeta,
                                      boolean dateCase) {
        try {
            // mode: 0 default, 1 filled, 2 error
            switch (mode) {
                case 2 -> {
                    if (!dateCase) {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_error));
                    } else {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_rl_error));
                    }
                    error.setText(errorMessage);
                    textInputLayout
                            .setHintTextColor(ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.red_er_90)));
                    textInputEditText.setTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
                }
                case 1 -> {
                    if (dateCase) {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_rl_normal));
                    } else {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_filled));
                    }
                    textInputLayout
                            .setHintTextColor(ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
                    textInputEditText.setHintTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et_filled)));
                }
                case 0 -> {

                    if (!dateCase) {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_et_normal));
                    } else {
                        relativeLayout.setBackground(ResourceCompat.getDrawable(this, R.drawable.bg_rl_normal));
                    }
                    textInputLayout
                            .setHintTextColor(
                                    ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et)));
                    textInputEditText.setTextColor(
                            ColorStateList.valueOf(ResourceCompat.getColor(this, R.drawable.color_hint_et)));
                }
            }
            if (hideMeta) {
                error.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Runs on the upload thread. Posting to the handler moves the handling into handleMessage on
     * the handler's thread. With no internet, that image's result is posted as a failure.
     */
    public final void sendUploadResult(boolean result) {
        if (!DeviceUtils.isInternetAvailable(this)) result = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", result);
            Message message = new Message();
            // The 2755 code routes the message to the upload-result branch of handleMessage.
            message.what = 2755;
            message.obj = jsonObject;
            this.getHandler().sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The views looked up in onCreate must exist in this layout.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_kyc;
    }

    @Override
    public void sendBackToHomeScreen() {
        Intent backToHomeScreenIntent = DeviceUtils.getHomeIntent(KYCActivity.this);
        // Both navigation callbacks hand openActivity an intent, with true as the second argument.
        openActivity(backToHomeScreenIntent, true);
    }

    @Override
    public void openTicketRaiseActivity() {
        final Intent intent = new Intent(this, TicketsListActivity.class);
        openActivity(intent, true);
    }

    @Override
    public void showErrorOnImage(String message) {
        if (fieldsContainer != null) {
            // Clears every stored image, not only the current field's, and disables proceed. It
            // then returns the current slot to its picker state, showing the message in red.
            uploadedImages.clear();
            proceedButton.setEnabled(false);
            proceedButton.setTextColor(
                    ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.white_txt_btn_diabled)));
            RelativeLayout currentLayout =
                    (RelativeLayout) fieldsContainer.findViewWithTag(currentFieldKey);
            if (currentLayout != null) {
                ImageView imageView = currentLayout.findViewById(R.id.image_view);
                TextView removeText = currentLayout.findViewById(R.id.remove_text);
                RelativeLayout bg = currentLayout.findViewById(R.id.kyc_document);
                TextView currentMeta = currentLayout.findViewById(R.id.kyc_document_meta);
                currentMeta.setVisibility(View.VISIBLE);
                currentMeta.setTextColor(ColorStateList.valueOf(ResourceCompat.getColor(this, R.color.red_er_90)));
                currentMeta.setText(message);
                imageView.setVisibility(View.GONE);
                bg.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Uploads every stored image in list order, each as an HTTP PUT of its prepared JPEG bytes to
     * its signed URL. Before each result message is posted, the image's isDocumentUploaded flag is
     * set: true for a 200 reply, false for any other code or an exception.
     */
    @Instrumented
    public class ImageUploadThread extends Thread {

        @Override
        public void run() {
            super.run();
            for (UploadedImage uploadedImage : getUploadedImages(KYCActivity.this)) {
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                InputStream inputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(uploadedImage.singedUrl);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                            URLConnectionInstrumentation.openConnection(url.openConnection()));
                    // Only a 5-second connect timeout is set here; no read timeout is set.
                    connection.setConnectTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(uploadedImage.data);
                    outputStream.flush();
                    outputStream.close();
                    int responseCode = connection.getResponseCode();
                    // Only 200 counts as success, so a 201 or 204 reply posts a failure.
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        String line;
                        StringBuilder response =
                                new StringBuilder();
                        // The body is read to the end before the image is marked uploaded.
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream =
                                connection.getInputStream()));
                        while ((line = bufferedReader.readLine()) != null) {
                            response.append(line).append('\r');
                        }
                        bufferedReader.close();
                        uploadedImage.isDocumentUploaded = true;
                        postUploadResult(KYCActivity.this, true);
                    } else {
                        uploadedImage.isDocumentUploaded = false;
                        postUploadResult(KYCActivity.this, false);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    DebugLog2.logError(LOG_TAG, "IO exception in image upload thread", e);
                    uploadedImage.isDocumentUploaded = false;
                    postUploadResult(KYCActivity.this, false);
                }
            }
        }
    }
}
