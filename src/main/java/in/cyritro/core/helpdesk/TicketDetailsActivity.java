/*
 * Shows one helpdesk ticket with its comments and an optional transaction link, and lets the user
 * add a comment with image attachments. onCreate reads the ticketId extra, closes the screen if it
 * is empty, and requests the ticket. handleMessage then acts on replies by msg.what: it fills the
 * views through populateTicket, shows the transaction link, reloads after a comment is added, and
 * records uploaded attachments. An attachment goes from the GetContent picker through
 * copyPickedImage and a UCrop step to onActivityResult, which sends the cropped file path. The
 * upload reply adds an id to attachmentIds through attachmentCallback, and submitComment sends
 * those ids with the comment text.
 */
package in.cyritro.core.helpdesk;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.yalantis.ucrop.UCrop;

import in.cyritro.core.BaseActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommentsAdapter;
import unnamed.Transaction;
import unnamed.TransactionResponse;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.HelpdeskTicket;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import unnamed.ImageLoader2;
import unnamed.GameManager;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SoundPlayer;
import unnamed.AlertDialogBuilder;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import unnamed.AnalyticsLogger;
import unnamed.TicketResponse;
import unnamed.TransactionDialog;
import unnamed.UserImageListener;
import unnamed.AttachmentCallback;

/**
 * Serves as the click listener for its own buttons and as the UserImageListener, whose refresh
 * request reloads the given ImageView through loadUserImage.
 */
@Instrumented
public class TicketDetailsActivity extends BaseActivityCompat
implements View.OnClickListener,
UserImageListener {

    public TextView ticketText;
    public TextView ticketStatus;
    public TextView raisedTimeText;
    public TextView lastResponseTimeText;
    public TextView titleToolbarText;
    public TextView transactionText;
    public ImageView backButton;
    public ImageView userImage;

    public EditText commentBox;
    public Button saveQueryButton;
    public ImageView addAttachmentButton;
    public Button tryAgainButton;
    public TextView openTicketLink;

    public RelativeLayout topLayout;
    public LinearLayout ticketClosedLayout;
    public RelativeLayout errorLayout;
    public RelativeLayout addCommentLayout;

    public RecyclerView ticketCommentsList;
    public RecyclerView.LayoutManager layoutManager;
    public CommentsAdapter commentsAdapter;

    /**
     * Replaced in onCreate by the ticketId intent extra, and the screen closes before any request
     * if that extra is empty.
     */
    public String ticketId = "";
    /**
     * Holds the ticket from the last successful 2748 reply; populateTicket reads it without a null
     * check, so it must be set before that call.
     */
    public HelpdeskTicket ticket;

    public ActivityResultLauncher<String> pickImageLauncher;

    /**
     * Holds the path of the latest cropped image; the 2801 handler takes its last path segment as
     * the file name to display.
     */
    public String attachmentFilePath;
    public TextView fileNameText;
    public TextView ticketClosingText;
    /**
     * Ids of uploaded attachments in upload order. The touch handler on fileNameText removes from
     * the end, and a successful ticket reload replaces the list with an empty one.
     */
    public ArrayList<String> attachmentIds;

    public AttachmentCallback attachmentCallback;

    public TicketDetailsActivity() {
        // Initialises the shared instances used by this screen
        ImageLoader2.getInstance();
        attachmentFilePath = "";
        attachmentIds = new ArrayList<>();
        GameManager.getInstance();
        // Runs on each successful upload: it appends the id, then shows the name. The null check
        // covers a call made before initViews has bound fileNameText.
        attachmentCallback = (attachmentId, fileName) -> {
            attachmentIds.add(attachmentId);
            if(fileNameText !=  null) {
                fileNameText.setVisibility(View.VISIBLE);
                // With the crop destination used in copyPickedImage, the name passed here comes
                // out as attachment.jpg.
                fileNameText.setText(getString(R.string.file_name_placeholder, fileName));
            }
        };
    }

    /**
     * Called from the Dexter grant callback, so after permission is granted requestImagePick runs
     * again and repeats its storage check before opening the picker.
     */
    public static void launchImagePicker(TicketDetailsActivity activity) {
        activity.requestImagePick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * An exception while binding views is logged and swallowed, so a missing view leaves its field
     * null for later code.
     */
    public final void initViews() {
        try {
            errorLayout = findViewById(R.id.error_layout);
            topLayout = findViewById(R.id.topLayout);
            ticketCommentsList = findViewById(R.id.ticketCommentsList);

            ticketText = findViewById(R.id.ticketText);
            ticketStatus = findViewById(R.id.ticketStatus);
            raisedTimeText = findViewById(R.id.raisedTime);
            titleToolbarText = findViewById(R.id.titleToolbar);
            backButton = findViewById(R.id.backBtn);
            titleToolbarText = findViewById(R.id.titleToolbar);
            userImage = findViewById(R.id.userImage);

            commentBox = findViewById(R.id.commentBox);
            addAttachmentButton = findViewById(R.id.addAttachment);
            saveQueryButton = findViewById(R.id.saveQueryBtn);

            tryAgainButton = findViewById(R.id.tryAgainBtn);
            openTicketLink = findViewById(R.id.openTicketLink);

            ticketClosedLayout = findViewById(R.id.ticketClosedLayout);
            addCommentLayout = findViewById(R.id.addCommentLayout);

            lastResponseTimeText = findViewById(R.id.lastResponseTime);
            transactionText = findViewById(R.id.transactionText);
            fileNameText = findViewById(R.id.fileNameText);
            ticketClosingText = findViewById(R.id.ticketClosingText);

            backButton.setOnClickListener(this);
            saveQueryButton.setOnClickListener(this);
            addAttachmentButton.setOnClickListener(this);
            openTicketLink.setOnClickListener(this);
            tryAgainButton.setOnClickListener(this);

            // A tap on the trailing icon removes the last added attachment
            fileNameText.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Both values are measured from the view's left edge. Only touches on the
                    // trailing drawable area count: for example, with a width of 300 and a total
                    // right padding of 48, only x values of 252 or more remove an attachment.
                    if(event.getX() >= (fileNameText.getWidth() - fileNameText.getTotalPaddingRight())) {
                        if(attachmentIds.size() > 0)
                            attachmentIds.remove(attachmentIds.size() - 1);
                        // The name hides only once no ids remain, so with two attachments it stays
                        // visible after one removal.
                        if(attachmentIds.size() == 0) {
                            fileNameText.setVisibility(View.GONE);
                        }
                    }
                }
                // Every touch is consumed, so the text view receives no other touch handling.
                return true;
            });
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * The loader shown here is hidden by the 2748 branch of handleMessage, which also handles the
     * ticket reply.
     */
    public void fetchTicket(){
        showLoader(getString(R.string.please_wait));
        JSONObject body = new JSONObject();
        try {
            body.put("ticketId", ticketId);
            AnalyticsLogger.send(body, "GET_HELPDESK_TICKET");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No loader is shown here; the 2760 branch parses the reply and shows the transaction link
     * only on success.
     */
    public void fetchTransaction(long id){
        JSONObject body = new JSONObject();
        try {
            body.put("tid", id);
            AnalyticsLogger.send(body, "GET_TRANSACTION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshUserImage(ImageView userImage) {
        loadUserImage(userImage);
    }

    /**
     * Result callback of pickImageLauncher. A null uri means the pick was cancelled, which is only
     * logged. If the app-share directory can neither be found nor created, the IOException is
     * logged and no crop starts. Each pick crops into the same attachment.jpg, overwriting the one
     * before.
     */
    public final void copyPickedImage(Uri uri) {
        if (uri != null) {
            try {
                File shareDir = new File(getFilesDir(), "app-share");
                if ((!shareDir.exists()) && (!shareDir.mkdirs())) {
                    throw new IOException("Failed to create share directory");
                }
                startImageCrop(uri, Uri.fromFile(new File(shareDir, "attachment.jpg")));
            } catch (IOException ex) {
                ErrorLogger.logException(ex);
            }
        } else {
            ErrorLogger.log("Pick Photo Failure, Action Cancelled");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UCrop.start(this) reports back here with REQUEST_CROP. Only a successful crop that
        // returns data goes on to the upload.
        if (resultCode ==  RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            final Uri imageUri = UCrop.getOutput(data);

            if (imageUri != null && imageUri.getPath() != null) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("filePath", imageUri.getPath());
                    body.put("auth", GameManager.getInstance().authToken);
                    // The path is stored before sending so that the 2801 handler can derive the
                    // file name from it.
                    attachmentFilePath = imageUri.getPath();
                    showLoader(getString(R.string.please_wait));
                    AnalyticsLogger.send(body, "HELP_DESK_ATTACHMENT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.playClick();
        switch (view.getId()) {
            case R.id.addAttachment:
                requestImagePick();
                break;
            case R.id.backBtn:
                closeScreen();
                break;
            case R.id.saveQueryBtn:
                // TextUtils.isEmpty is false for whitespace, so a comment of only spaces passes
                // this check and is submitted.
                if(TextUtils.isEmpty(commentBox.getText().toString())){
                    Toast.makeText(this, getString(R.string.invalid_ticket_query), Toast.LENGTH_SHORT).show();
                }else {
                    submitComment();
                }
                break;
            case R.id.tryAgainBtn:
                fetchTicket();
                break;
            case R.id.openTicketLink:
                // Only the views change here: the comment form shows and the status label reads
                // OPEN.
                addCommentLayout.setVisibility(View.VISIBLE);
                ticketStatus.setText("OPEN");
                ticketClosedLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before anything else so that closeScreen and fetchTicket find them in
        // place.
        initViews();
        ticketId = this.getIntent().getStringExtra("ticketId");
        if(TextUtils.isEmpty(ticketId)){
            // Returning here also skips registering pickImageLauncher, which then stays null.
            closeScreen();
            return;
        }
        fetchTicket();
        pickImageLauncher = registerForActivityResult(new GetContent(), this::copyPickedImage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ticket_details;
    }

    public final void requestImagePick() {
        // With permission already reported, the picker opens for any image type. Otherwise Dexter
        // checks READ_EXTERNAL_STORAGE and, on grant, comes back through launchImagePicker.
        if(DeviceUtils.isStoragePermissionGranted(this)) {
            try {
                pickImageLauncher.launch("image/*");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }
        } else {
            Dexter.withContext(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                    final AlertDialogBuilder builder = new AlertDialogBuilder(TicketDetailsActivity.this, 3);
                    builder.setTitle(getString(R.string.error));
                    builder.setMessage(getString(R.string.select_media_message));
                    builder.setPositiveButton(getString(R.string.ok), alertDialog -> {
                        // The request is continued. The picker opens once the permission is
                        // granted.
                        token.continuePermissionRequest();
                        alertDialog.dismiss();
                    });
                    builder.setNegativeButton(getString(R.string.cancel), alertDialog -> {
                        token.cancelPermissionRequest();
                        alertDialog.dismiss();
                    });
                    builder.show();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // Only a permanent denial shows the settings dialog; an ordinary denial shows
                    // nothing.
                    if(response.isPermanentlyDenied()) {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(TicketDetailsActivity.this, 3);
                        builder.setTitle(getString(R.string.error));
                        builder.setMessage(getString(R.string.select_media_message_settings));
                        builder.setPositiveButton(getString(R.string.goto_settings), alertDialog -> {
                            DeviceUtils.openAppSettings(TicketDetailsActivity.this);
                            alertDialog.dismiss();
                        });
                        builder.setNegativeButton(getString(R.string.cancel), AlertDialogBuilder::dismiss);
                        builder.show();
                    }
                }

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    launchImagePicker(TicketDetailsActivity.this);
                }
            }).onSameThread().check();
        }
    }

    /**
     * The attachment ids go out as a JSON array and are not cleared here. They are cleared only
     * when the 2749 success reply triggers fetchTicket and its 2748 reply succeeds.
     */
    public void submitComment(){
        JSONObject body = new JSONObject();
        try {
            body.put("ticketId", ticketId);
            body.put("description", commentBox.getText().toString());
            body.put("attachmentIds", new JSONArray(attachmentIds));
            showLoader(getString(R.string.submiiting_comment));
            AnalyticsLogger.send(body, "ADD_HELPDESK_TICKET_COMMENT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles a message first, and a true from it ends handling here. Every
        // branch below returns false.
        if(super.handleMessage(msg)){
            return true;
        }
        // The reply's message field becomes the loader text; optString gives an empty string when
        // the field is missing.
        if (msg.what == 70) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                showLoader(obj.optString("message"));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 71) {
            hideLoader();
        } else if (msg.what == 2748) {
            hideLoader();
            try {
                JsonObject obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                TicketResponse ticketResponse = (TicketResponse) ChallengeManager.gson.fromJson(obj, TicketResponse.class);
                // A reply counts as success only when it parses, reports success and contains a
                // ticket. Anything else shows errorLayout, whose try-again button calls
                // fetchTicket.
                if (ticketResponse != null && ticketResponse.isSuccess() && ticketResponse.getHelpdeskTicket() != null) {
                    // Reset on every successful load, so a reload after a comment starts with no
                    // attachments and an empty comment box.
                    attachmentIds = new ArrayList<>();
                    fileNameText.setVisibility(View.GONE);
                    commentBox.setText("");
                    commentBox.clearFocus();
                    ticket = ticketResponse.getHelpdeskTicket();

                    // A transaction id of 0 skips the transaction lookup.
                    if (ticket.getTransactionId() != 0) {
                        fetchTransaction(ticket.getTransactionId());
                    }
                    populateTicket();
                } else {
                    topLayout.setVisibility(View.GONE);
                    ticketClosedLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 2760) {
            try {
                JsonObject obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                TransactionResponse transactionResponse = (TransactionResponse) ChallengeManager.gson.fromJson(obj, TransactionResponse.class);
                if (transactionResponse != null && transactionResponse.isSuccess()) {
                    showTransactionDetails(transactionResponse.getTransaction());
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 2749) {
            hideLoader();
            try {
                JSONObject resultObj = new JSONObject(msg.obj.toString());
                if(resultObj.optBoolean("success")){
                    fetchTicket();
                }else {
                    // The server's error text is used only when the field is present and not JSON
                    // null; otherwise the fixed unable-to-add message is shown.
                    Toast.makeText(this, (resultObj.has("error") && !resultObj.isNull("error") ? resultObj.getString("error") : getString(R.string.unable_to_add_comment)), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 2801) {
            hideLoader();
            try {
                JSONObject object = new JSONObject(msg.obj.toString());
                // Upload replies nest their result under "response", unlike the other branches.
                object = object.getJSONObject("response");
                if(object.optBoolean("success")){
                    String attachmentId = object.getString("attachmentId");
                    // The file name is everything after the last slash:
                    // "/a/app-share/attachment.jpg" gives "attachment.jpg". A path with no slash
                    // gives index -1 + 1 = 0, so the whole path is used.
                    attachmentCallback.onAttachmentUploaded(attachmentId, attachmentFilePath.substring(
                            attachmentFilePath.lastIndexOf("/") + 1));
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * A null transaction returns early and leaves transactionText as it was. Otherwise the whole
     * label is underlined, and a tap opens a TransactionDialog for the captured transaction.
     */
    public final void showTransactionDetails(Transaction transaction) {
        if(transaction == null) {
            return;
        }
        SpannableString content = new SpannableString(getResources().getString(R.string.transaction_details));
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        transactionText.setText(content);
        transactionText.setVisibility(View.VISIBLE);
        transactionText.setOnClickListener(view ->{
            new TransactionDialog(this).setTransaction(transaction).show();
        });
    }

    public final void populateTicket() {
        topLayout.setVisibility(View.VISIBLE);
        ticketClosedLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        ticketText.setText(Html.fromHtml(ticket.getSubject()));
        // Only the exact status "open" gives the OPEN label; every other status shows CLOSED.
        ticketStatus.setText(Html.fromHtml(ticket.getStatus().equals("open")?"OPEN":"CLOSED"));
        raisedTimeText.setText(Html.fromHtml(getString(R.string.raised_on) + " " + DeviceUtils.formatDate(ticket.getCreatedAt())));
        titleToolbarText.setText(String.format(getString(R.string.ticket_title), String.valueOf(ticket.getTicketNumber())));
        titleToolbarText.setTextSize(14);
        loadUserImage(userImage);

        // The list and its adapter are replaced only when the ticket has comments; with none, the
        // views keep whatever they showed before.
        if(ticket.getComments() != null && ticket.getComments().size() > 0) {
            ticketCommentsList.setVisibility(View.VISIBLE);
            this.layoutManager = new LinearLayoutManager(this);
            ticketCommentsList.setLayoutManager(layoutManager);
            commentsAdapter = new CommentsAdapter(this, ticket.getComments(), this);
            ticketCommentsList.setAdapter(commentsAdapter);
        }

        SpannableString content = new SpannableString(getString(R.string.reopen_this_ticket));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        openTicketLink.setText(content);
        String dateStr = DeviceUtils.getResolvedTicketInfo(this);
        ticketClosingText.setText(String.format(getString(R.string.ticket_resolved), dateStr));

        // The closed-on time is set only for tickets that are not open. Of those, only the status
        // "solved" offers the reopen link.
        if(!ticket.getStatus().equals("open")) {
            lastResponseTimeText.setText(Html.fromHtml(getString(R.string.closed_on) + " " + DeviceUtils.formatDate(ticket.getUpdatedAt())));
            addCommentLayout.setVisibility(View.GONE);
            ticketClosedLayout.setVisibility(View.VISIBLE);
            if(ticket.getStatus().equals("solved")) {
                openTicketLink.setVisibility(View.VISIBLE);
            } else {
                openTicketLink.setVisibility(View.GONE);
            }
        } else {
            addCommentLayout.setVisibility(View.VISIBLE);
            ticketClosedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null source or destination shows a toast instead of cropping. The crop output is capped at
     * 2000 by 2000 pixels, and its result comes back through onActivityResult.
     */
    public final void startImageCrop(Uri src, Uri dest) {
        try {
            if ((src == null) || (dest == null)) {
                Toast.makeText(this, getResources().getString(R.string.file_select_error), Toast.LENGTH_LONG).show();
                return;
            }
            UCrop.of(src, dest).withMaxResultSize(2000, 2000).start(this);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }
}
