/*
 * Runs a daily sharing-streak screen. It asks for contest details, shows a banner, a share text
 * and a row of day checkpoints, and lets the user share the banner or the text to one fixed app
 * package, or upload screenshots. Results come back as handler messages, and handleMessage routes
 * them: 2782 binds the contest, 2783 stores signed upload URLs and starts UploadThread, 2781
 * reports each finished upload, and 2784 reports the final submit. Picked images are kept in
 * uploadItems, keyed by the slot index held in pendingIndex when each was picked. The
 * loadingShares and submitted flags stop a request from going out twice while one is still
 * pending.
 */
package in.cyritro.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bros.block.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StreakDialog;
import com.bumptech.glide.Glide;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import com.bumptech.glide.RequestBuilder;
import unnamed.AnalyticsManager;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.ResourceCompat;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import unnamed.TimeUtils;
import unnamed.GameSocket;
import unnamed.ShareDetailsResponse;
import unnamed.SubmitResponse;
import unnamed.UploadDialog;
import unnamed.UploadUrlsResponse;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SoundPlayer;
import unnamed.AlertDialogBuilder;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ContestData;
import unnamed.AnalyticsLogger;

@Instrumented
public class WhatsAppContestActivity extends BaseActivityCompat {

    /**
     * Slot keys in uploadItems. Items are stored under pendingIndex, so the 2783 branch only finds
     * the banner or text item when the dialog's slot index equals 1 or 2.
     */
    private static final int BANNER_ID = 1;
    private static final int TEXT_ID = 2;

    /**
     * Registered in onCreate. It launches a GetContent picker whose result goes to onFileSelected.
     */
    public ActivityResultLauncher<String> pickImageLauncher;
    public ImageView backButton;
    public TextView uploadButton;
    public TextView footerView;
    public TextView contestMessageView;
    public TextView streakHeadingView;
    public TextView streakMessageView;
    public LinearLayout streakLayout;
    public TextView streakErrorView;
    public TextView shareTextView;
    public ImageView bannerImage;
    /**
     * Stays 0 until bindContest copies the contest's limit. onFileSelected rejects any pick whose
     * truncated size quotient is larger than this value.
     */
    public int uploadSizeLimit;
    public LinearLayout shareImageLayout;
    public LinearLayout shareTextLayout;
    public ImageView infoButton;
    public LinearLayout streakInfoLayout;

    /**
     * Content URI of the saved banner file, set in loadBannerImage. While it is null, shareImage
     * does nothing.
     */
    public Uri shareUri;
    /**
     * Created lazily by the first showUploadDialog call and reused afterwards, so every
     * handleMessage update targets this one instance.
     */
    public UploadDialog uploadDialog;

    /**
     * True from an upload click until the 2783 reply arrives. It blocks repeated URL requests
     * while one is pending.
     */
    public boolean loadingShares = false;
    /**
     * Slot index of the last onSlotChanged call. onFileSelected stores the picked file under this
     * key, and a cancelled pick resets it to 0.
     */
    public int pendingIndex = 0;
    /**
     * Null until the first successful pick in onFileSelected. UploadThread and the 2781 branch
     * both walk its values.
     */
    public Map<Integer, UploadItem> uploadItems;
    /**
     * Rebuilt from scratch on every successful 2781 message, then sent with the submit event once
     * all items are uploaded.
     */
    public JSONObject uploadPayload = new JSONObject();
    /**
     * Set just before the submit event and cleared in the 2784 branch, so several 2781 messages
     * produce at most one submit per round.
     */
    public boolean submitted = false;

    /**
     * Null until a successful 2782 reply. Most click handlers check it before reading the streak
     * fields.
     */
    public ContestData contest;
    /**
     * Signed upload target per slot from the 2783 reply. It is copied into the matching UploadItem
     * before UploadThread starts.
     */
    public UploadUrlsResponse.Data uploadUrls;

    /**
     * Wraps the share type as {"shareType": type} and sends it. Any exception is only logged, so
     * the share that follows still runs.
     */
    public final void trackShare(String type) {
        try {
            JSONObject data = new JSONObject();
            data.put("shareType", type);

            AnalyticsLogger.send(data, "WHATSAPP_SHARE_EVENT");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Launches the image picker when storage permission is already held. Otherwise it runs a
     * Dexter request whose callbacks call back into this method once the permission may have
     * changed.
     */
    public final void openImagePicker() {
        if (DeviceUtils.hasStoragePermission(this)) {
            try {
                pickImageLauncher.launch("image/*");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No App found to perform action.", Toast.LENGTH_LONG).show();
            }
        } else {
            Dexter.withContext(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        // Shown when a rationale is due. OK resumes the pending request and calls
                        // openImagePicker again, which re-checks the permission; Cancel cancels
                        // it.
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(WhatsAppContestActivity.this, 3);
                        dialogBuilder.setTitle(getString(R.string.error));
                        dialogBuilder.setMessage(getString(R.string.select_media_message));
                        dialogBuilder.setPositiveButton(getString(R.string.ok), dialog -> {
                            token.continuePermissionRequest();
                            openImagePicker();
                            dialog.dismiss();
                        });
                        dialogBuilder.setNegativeButton(getString(R.string.cancel), dialog -> {
                            token.cancelPermissionRequest();
                            dialog.dismiss();
                        });
                        dialogBuilder.show();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Only a permanent denial shows a dialog, because the system will no
                        // longer prompt; it offers the app settings screen. A normal denial does
                        // nothing.
                        if (response.isPermanentlyDenied()) {
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(WhatsAppContestActivity.this, 3);
                            dialogBuilder.setTitle(getString(R.string.error));
                            dialogBuilder.setMessage(getString(R.string.select_media_message_settings));
                            dialogBuilder.setPositiveButton(getString(R.string.goto_settings), dialog -> {
                                DeviceUtils.openAppSettings(WhatsAppContestActivity.this);
                                dialog.dismiss();
                            });
                            dialogBuilder.setNegativeButton(getString(R.string.cancel), AlertDialogBuilder::dismiss);
                            dialogBuilder.show();
                        }
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Calls openImagePicker again rather than launching directly, so the
                        // permission check runs once more before the picker starts.
                        openImagePicker();
                    }
                }).onSameThread().check();
        }
    }

    /**
     * Sends the saved banner file with ACTION_SEND as image/jpeg, restricted by setPackage to one
     * app. It returns silently until loadBannerImage has set shareUri.
     */
    public final void shareImage() {
        if (shareUri == null) return;
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(shareUri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Story");
        intent.setType("image/jpeg");
        // With a package set, a missing target app makes startActivity throw
        // ActivityNotFoundException. The Throwable catch below turns that into the share-error
        // toast.
        intent.setPackage("com.whatsapp");
        // Lets the receiving app read the FileProvider content URI. setFlags replaces any flags
        // set earlier on the intent.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // The share is tracked before the launch, so the event is recorded even when
            // startActivity then fails.
            trackShare("banner");
            startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(this, getString(R.string.refer_n_earn_share_error_3), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the contest text followed by a space and the deeplink URL as plain text to the same
     * fixed package. It does nothing until a contest with non-empty text is bound.
     */
    public final void shareText() {
        if (contest == null || TextUtils.isEmpty(contest.text)) return;
        String shareText = contest.text + " " + contest.deeplinkUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Story");
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            trackShare("text");
            startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(this, getString(R.string.refer_n_earn_share_error_3), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The mode, hints and size limit only take effect when the dialog is first built; later calls
     * reuse that instance and ignore mode. Without a contest the hints fall back to "" and the
     * limit to uploadSizeLimit. The isAdded check avoids adding the same fragment twice, and an
     * IllegalStateException from show is logged instead of crashing.
     */
    public void showUploadDialog(int mode) {
        try {

            if (uploadDialog == null) {
                uploadDialog = new UploadDialog(this, mode);
                uploadDialog.setBannerHint(contest != null ? contest.uploadBannerHint : "");
                uploadDialog.setTextHint(contest != null ? contest.uploadTextHint : "");
                uploadDialog.setImageSizeLimit(contest != null ? contest.uploadImageSizeLimit : uploadSizeLimit);
                uploadDialog.setListener(new UploadDialog.Listener() {
                    @Override
                    public void onUploadClick() {
                        // The guard stops repeated taps from sending more URL requests. The 2783
                        // branch resets the flag and hides this progress.
                        if (!loadingShares) {
                            loadingShares = true;
                            showProgress(getString(R.string.loading));
                            AnalyticsLogger.send(new JSONObject(), "GET_WHATSAPP_SHARE_URLS");
                        }
                    }

                    @Override
                    public void onClose() {
                        onBackPressed();
                    }

                    @Override
                    public void onSlotChanged(int index, boolean pickFile) {
                        pendingIndex = index;
                        if (pickFile) {
                            openImagePicker();
                        } else {
                            if (uploadDialog != null) {
                                uploadDialog.setSlotState(pendingIndex, UploadDialog.STATE_CLEARED, null);
                            }

                            if (uploadItems != null && uploadItems.containsKey(pendingIndex)) {
                                uploadItems.remove(pendingIndex);
                            }
                        }
                    }
                });
            }

            if (!uploadDialog.isAdded()) {
                uploadDialog.show(getSupportFragmentManager(), uploadDialog.getTag());
            }
        } catch (IllegalStateException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Picks the title, message, icon and button by isWinCash. For example, isWinCash false with
     * streakDays 3 gives the day_count title formatted with 3, the daily check icon and the okay
     * button.
     */
    public void showStreakDialog(boolean isWinCash, int streakDays) {
        String title = isWinCash ? getString(R.string.congratulations) : String.format(getString(R.string.day_count), streakDays);
        String message = isWinCash ? getString(R.string.whats_app_streak_complete_msg) : getString(R.string.whats_app_streak_day_msg);
        String btnText = isWinCash ? getString(R.string.done) : getString(R.string.okay);
        StreakDialog dialog = new StreakDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(isWinCash ? ResourceCompat.getDrawable(this, R.drawable.win_cash_large) : ResourceCompat.getDrawable(this, R.drawable.daily_check_large));
        dialog.setButtonText(btnText);
        dialog.show();
    }

    /**
     * Fills the screen from contest: the texts, which buttons are enabled, the streak state and
     * the checkpoint row, then starts the banner download. It returns at once while contest is
     * null.
     */
    public void bindContest() {
        if (contest == null) return;
        uploadSizeLimit = contest.uploadImageSizeLimit;

        contestMessageView.setText(String.format(getString(R.string.whats_app_contest_msg), contest.maxWinningAmount));
        footerView.setText(String.format(getString(R.string.whats_app_ss_upload_msg), contest.minHourToUpload));
        // Upload and share are opposite phases: when upload is active, sharing is shown disabled,
        // and the reverse.
        setUploadEnabled(contest.isUploadActive);
        setShareEnabled(!contest.isUploadActive);

        // Without streak info the row shows seven unticked checkpoints, the last labelled win
        // cash.
        int shareDay = 0;
        int maxShareDay = 7;
        if (contest.streakInfo != null) {
            shareDay = contest.streakInfo.processedSharesCount;
            maxShareDay = contest.streakInfo.getMaxShareCount();
            // The extra's default of -1 means an absent or non-positive count shows no dialog. A
            // positive count shows the day or win dialog for the processed share count.
            if (getIntent().hasExtra("whatsAppShareCount") && getIntent().getIntExtra("whatsAppShareCount", -1) > 0) {
                showStreakDialog(contest.streakInfo.streakComplete, contest.streakInfo.processedSharesCount);
            }

            // challengeComplete alone hides the message with INVISIBLE, which keeps its space in
            // the layout. Only streakComplete leaves it visible.
            if (contest.streakInfo.streakComplete || contest.streakInfo.challengeComplete) {
                streakHeadingView.setText(getString(R.string.challenge_complete));
                streakMessageView.setText(getString(R.string.whats_app_streak_complete_msg));

                if (!contest.streakInfo.streakComplete) {
                    streakMessageView.setVisibility(View.INVISIBLE);
                }
                // The listeners are cleared here, but the two calls below install the disabled
                // listeners again. In this state those only play the click sound, because their
                // complete-state check fails.
                shareTextLayout.setOnClickListener(null);
                shareImageLayout.setOnClickListener(null);
                shareImageLayout.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_disabled));
                shareTextLayout.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_disabled));
                setUploadEnabled(false);
                setShareEnabled(false);
            } else if (!contest.streakInfo.isStreakPossible) {
                streakErrorView.setVisibility(View.VISIBLE);
                streakLayout.setVisibility(View.INVISIBLE);
            }

            // Each tap builds a new info dialog from the current contest, unlike the cached upload
            // dialog.
            infoButton.setOnClickListener(v -> {
                UploadDialog dialog = new UploadDialog(WhatsAppContestActivity.this, UploadDialog.MODE_INFO);
                dialog.setRules(contest.rules);
                dialog.setReferralVideo(contest.showWhatsappReferralYoutubeVideo, contest.watchVideo);
                dialog.show(getSupportFragmentManager(), "info");
            });

            // Show the rules automatically until the first share is processed
            if (shareDay < 1) {
                infoButton.callOnClick();
            }
        }

        // Clearing first means a second bindContest call does not leave duplicate checkpoints.
        streakLayout.removeAllViews();
        // Example with maxShareDay 7 and shareDay 3: days 1 to 3 get the check icon and white
        // text, days 4 to 6 stay plain with blue text, and day 7 shows the disabled win-cash icon
        // with the win-cash label.
        for (int so = 1; so <= maxShareDay; so++) {
            // The first checkpoint has no divider before it.
            boolean visibility = so != 1;

            @SuppressLint("InflateParams") View streakView = LayoutInflater.from(this).inflate(R.layout.streak_checkpoint, null);
            View divider = streakView.findViewById(R.id.divider);
            ImageView streakPoint = streakView.findViewById(R.id.streak_point);
            TextView dayText = streakView.findViewById(R.id.tv_day);

            if (visibility) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            dayText.setText(String.format(getString(R.string.day_count), so));
            streakPoint.setSelected(false);

            // The last-day cases are tested before the ticked case, so day maxShareDay never gets
            // the plain check icon. With shareDay 7 of 7 it gets the enabled win-cash icon
            // instead.
            if (shareDay >= maxShareDay && so == maxShareDay) {
                divider.setSelected(true);
                streakPoint.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.win_cash_enable));
                streakPoint.setSelected(true);
                dayText.setTextColor(ResourceCompat.getColor(this, R.color.white));
            } else if (so == maxShareDay) {
                streakPoint.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.win_cash_disable));
                streakPoint.setSelected(true);
                dayText.setText(getString(R.string.win_cash));
                dayText.setTextColor(ResourceCompat.getColor(this, R.color.blue_300));
            } else if (shareDay >= so) {
                divider.setSelected(true);
                streakPoint.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.check_small));
                dayText.setTextColor(ResourceCompat.getColor(this, R.color.white));
            } else {
                divider.setSelected(false);
                dayText.setTextColor(ResourceCompat.getColor(this, R.color.blue_300));
            }
            streakLayout.addView(streakView);
        }

        // An empty contest text keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(contest.text)) {
            shareTextView.setText(contest.text);
        }

        // false means download and show the banner without starting a share.
        loadBannerImage(false);
    }

    /**
     * Removes every pending callback and message from the inherited handler, so queued work does
     * not run against a closed screen.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Looks up every view and wires the back button. It then sets upload and share to disabled
     * before any contest exists; with contest null, those disabled listeners only play the click
     * sound.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.backBtn);
        infoButton = findViewById(R.id.infoBtn);
        streakHeadingView = findViewById(R.id.tv_daily_streak_heading);
        streakMessageView = findViewById(R.id.tv_daily_streak_msg);
        shareImageLayout = findViewById(R.id.shareImageBtn);
        shareTextLayout = findViewById(R.id.shareTextBtn);
        uploadButton = findViewById(R.id.uploadSSBtn);
        contestMessageView = findViewById(R.id.tv_contest_message);
        footerView = findViewById(R.id.tv_footer);
        streakErrorView = findViewById(R.id.tv_streak_error);
        bannerImage = findViewById(R.id.iv_banner);
        shareTextView = findViewById(R.id.tv_share_text);
        streakInfoLayout = findViewById(R.id.streak_info_layout);
        streakLayout = findViewById(R.id.ll_streak);

        backButton.setOnClickListener(view -> {
            SoundPlayer.playClick();
            onBackPressed();
        });

        streakErrorView.setVisibility(View.GONE);
        setUploadEnabled(false);
        setShareEnabled(false);
    }

    /**
     * Sharing is only really enabled while streak info exists and neither complete flag is set,
     * whatever isEnabled says. In every other case the buttons look disabled, and a tap shows
     * shareInactiveReasonText, but only while the streak is still open.
     */
    public void setShareEnabled(boolean isEnabled) {
        if (isEnabled && contest != null && contest.streakInfo != null && !contest.streakInfo.streakComplete && !contest.streakInfo.challengeComplete) {
            shareImageLayout.setOnClickListener(view -> {
                SoundPlayer.playClick();
                shareImage();
            });

            shareTextLayout.setOnClickListener(view -> {
                SoundPlayer.playClick();
                shareText();
                // This event is pushed after shareText returns, including when shareText returned
                // early without sharing.
                AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().SHARE_EVENT);
            });

            shareImageLayout.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_orange));
            shareTextLayout.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_orange));
        } else {
            shareImageLayout.setOnClickListener(view -> {
                SoundPlayer.playClick();
                if (contest != null && contest.streakInfo != null && !contest.streakInfo.streakComplete && !contest.streakInfo.challengeComplete) {
                    if (contest.shareInactiveReasonText != null) {
                        Toast.makeText(this, contest.shareInactiveReasonText, Toast.LENGTH_LONG).show();
                    }
                }
            });

            shareTextLayout.setOnClickListener(view -> {
                SoundPlayer.playClick();
                if (contest != null && contest.streakInfo != null && !contest.streakInfo.streakComplete && !contest.streakInfo.challengeComplete) {
                    if (contest.shareInactiveReasonText != null) {
                        Toast.makeText(this, contest.shareInactiveReasonText, Toast.LENGTH_LONG).show();
                    }
                }
            });

            shareImageLayout.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_disabled));
            shareTextLayout.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_disabled));
        }
    }

    @Override
    public void onBackPressed() {
        finishScreen();
    }

    /**
     * Views are bound before fetchShareDetails, which shows progress and later needs them in
     * bindContest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        fetchShareDetails();
        // The Activity Result API requires the launcher to be registered before the activity is
        // started, which onCreate satisfies.
        pickImageLauncher = registerForActivityResult(new GetContent(), this::onFileSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts any running upload and drops the reference when the screen is destroyed.
        if (uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_contest_2;
    }

    /**
     * Enabled: a tap opens the upload dialog. Disabled: a tap shows uploadInactiveReasonText, but
     * only while the streak is still open; otherwise it only plays the click sound.
     */
    public void setUploadEnabled(boolean isEnabled) {
        if (isEnabled) {
            uploadButton.setOnClickListener(view -> {
                SoundPlayer.playClick();
                showUploadDialog(UploadDialog.MODE_UPLOAD);
            });
            uploadButton.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_orange));
        } else {
            uploadButton.setOnClickListener(view -> {
                SoundPlayer.playClick();
                if (contest != null && contest.streakInfo != null && !contest.streakInfo.streakComplete && !contest.streakInfo.challengeComplete) {
                    if (contest.uploadInactiveReasonText != null) {
                        Toast.makeText(this, contest.uploadInactiveReasonText, Toast.LENGTH_LONG).show();
                    }
                }
            });
            uploadButton.setBackground(ResourceCompat.getDrawable(WhatsAppContestActivity.this, R.drawable.btn_xl_disabled));
        }
    }

    public UploadThread uploadThread;

    /**
     * One picked screenshot. type equals the slot key it was stored under. fileName and uploadUrl
     * are filled in the 2783 branch. uploaded is set by UploadThread and read by the 2781 branch.
     */
    public class UploadItem {
        public Uri fileUri;
        public boolean uploaded;
        public long screenshotTs;
        public String uploadUrl;
        public String fileName;
        public int type;

        public UploadItem(int type, long screenshotTs, Uri file) {
            uploaded = false;
            this.type = type;
            fileUri = file;
            this.screenshotTs = screenshotTs;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes the base class consumes never reach the branches below.
        if (super.handleMessage(msg)) {
            return true;
        }

        // 70: show progress, 71: hide progress
        if (msg.what == 70) {
            try {
                // Each payload is read through msg.obj.toString() and parsed again, so both JSON
                // strings and JSON object types work as msg.obj.
                JSONObject js = new JSONObject(msg.obj.toString());
                showProgress(js.optString("message"));
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        } else if (msg.what == 71) {
            hideProgress();
        } else if (msg.what == 2782) {
            // share details
            hideProgress();
            try {
                // Parsed with the shared Gson instance from ChallengeManager. Any parse or binding
                // exception leads to the generic error toast and leaves the screen.
                ShareDetailsResponse shareDetailsResponse = ChallengeManager.gson.fromJson(msg.obj.toString(), ShareDetailsResponse.class);
                if (shareDetailsResponse != null && shareDetailsResponse.isSuccess()) {
                    contest = shareDetailsResponse.data;
                    bindContest();
                } else if (!TextUtils.isEmpty(shareDetailsResponse.getError())) {
                    Toast.makeText(this, shareDetailsResponse.getError(), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.some_error_occured), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (msg.what == 2783) {
            // signed upload urls
            hideProgress();
            loadingShares = false;
            try {
                UploadUrlsResponse uploadUrlsResponse = ChallengeManager.gson.fromJson(msg.obj.toString(), UploadUrlsResponse.class);
                if (uploadUrlsResponse != null && uploadUrlsResponse.isSuccess()) {
                    uploadUrls = uploadUrlsResponse.data;
                    // Only slots the user actually filled get a file name and signed URL; a
                    // missing key leaves that response entry unused.
                    if (uploadItems.containsKey(BANNER_ID)) {
                        uploadItems.get(BANNER_ID).fileName = uploadUrls.banner.filename;
                        uploadItems.get(BANNER_ID).uploadUrl = uploadUrls.banner.signedUrl;
                    }
                    if (uploadItems.containsKey(TEXT_ID)) {
                        uploadItems.get(TEXT_ID).fileName = uploadUrls.text.filename;
                        uploadItems.get(TEXT_ID).uploadUrl = uploadUrls.text.signedUrl;
                    }

                    // The processing progress stays up until a 2781 failure or the submit round
                    // hides it.
                    showProgress(getString(R.string.processing));
                    // The thread handles every item in uploadItems and posts one 2781 message per
                    // item.
                    uploadThread = new UploadThread();
                    uploadThread.start();
                } else if (!TextUtils.isEmpty(uploadUrlsResponse.getError())) {
                    Toast.makeText(this, uploadUrlsResponse.getError(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                Toast.makeText(this, getString(R.string.error_while_fetching_url), Toast.LENGTH_LONG).show();
            }
        } else if (msg.what == 2781) {
            // result of a single file upload
            try {
                // One message per uploaded item. Success means that single PUT returned HTTP 200.
                JSONObject js = new JSONObject(msg.obj.toString());
                boolean success = js.optBoolean("success");
                if (success) {
                    boolean uploaded = true;
                    // Example with two items: the first success sees one item still not uploaded,
                    // so nothing is submitted. The second success sees both uploaded and sends the
                    // payload with both the banner and text entries.
                    uploadPayload = new JSONObject();
                    for (UploadItem item : uploadItems.values()) {
                        if (item.uploaded) {
                            // Any type other than BANNER_ID is written under the "text" key.
                            if (item.type == BANNER_ID) {
                                JSONObject payload = new JSONObject();
                                payload.put("fileName", item.fileName);
                                payload.put("screenshotTs", item.screenshotTs);
                                uploadPayload.put("banner", payload);
                            } else {
                                JSONObject payload = new JSONObject();
                                payload.put("fileName", item.fileName);
                                payload.put("screenshotTs", item.screenshotTs);
                                uploadPayload.put("text", payload);
                            }
                        } else {
                            // One item that has not been uploaded yet blocks the submit.
                            uploaded = false;
                        }
                    }

                    // submit once every selected file has been uploaded
                    if (uploaded && !submitted) {
                        hideProgress();
                        // submitted is set before the send, so a late success message in the same
                        // round cannot submit again.
                        submitted = true;
                        showProgress(getString(R.string.processing));
                        AnalyticsLogger.send(uploadPayload, "SUBMIT_WHATSAPP_SHARES");
                    }

                } else {
                    // A single failed upload hides progress and shows a toast. Its item stays not
                    // uploaded, so later success messages in this round never reach the submit
                    // step.
                    hideProgress();
                    Toast.makeText(this, getString(R.string.upload_file_error), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                hideProgress();
                ErrorLogger.log(e);
                Toast.makeText(this, getString(R.string.upload_file_error), Toast.LENGTH_LONG).show();
            }
        } else if (msg.what == 2784) {
            // submit result

            submitted = false;
            hideProgress();

            try {
                SubmitResponse submitResponse = ChallengeManager.gson.fromJson(msg.obj.toString(), SubmitResponse.class);
                if (submitResponse != null && submitResponse.isSuccess() && uploadDialog != null) {
                    // The submit outcome and its message are shown through slot index 0 of the
                    // dialog. Without a dialog instance nothing is shown.
                    uploadDialog.setSlotState(0, UploadDialog.STATE_SUBMIT_SUCCESS, submitResponse.message);
                } else if (submitResponse != null && !submitResponse.isSuccess() && uploadDialog != null) {
                    uploadDialog.setSlotState(0, UploadDialog.STATE_SUBMIT_ERROR, submitResponse.message);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // Codes handled here still return false. Only a message the base class consumed returns
        // true.
        return false;
    }

    /**
     * With share true and a saved file already present, it shares straight away. Otherwise it
     * downloads contest.imageUrl as a bitmap, saves it as a JPEG in app storage, sets shareUri,
     * shares if asked, and shows the bitmap in the banner view.
     */
    public final void loadBannerImage(final boolean share) {
        if (shareUri != null && share) {
            shareImage();
        } else {
            try {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();

                requestBuilder.load(contest.imageUrl);
                requestBuilder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            // The folder lives under the app's private files directory and is
                            // created on first use.
                            File folder = new File(getFilesDir(), "app-share");
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            // Named after contest.day, so reloading on the same day overwrites one
                            // file. Without a day, the current millisecond time makes a new file
                            // each load.
                            String name = contest.day != null ? contest.day : String.valueOf(System.currentTimeMillis());
                            File file = new File(folder, name + ".jpg");
                            FileOutputStream stream = new FileOutputStream(file);
                            // Quality 100 keeps the shared banner as close to the downloaded
                            // bitmap as JPEG allows.
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.close();

                            // FileProvider turns the private file into a content URI that another
                            // app can read through the grant flag in shareImage. The authority
                            // must match a provider declared for the app.
                            shareUri = FileProvider.getUriForFile(WhatsAppContestActivity.this, String.format("%s.provider", "in.ludo.supremegold"), file);
                            if (shareUri != null && share) {
                                shareImage();
                            }

                            // An IOException above skips this line, so the banner view stays empty
                            // and shareUri may stay unset.
                            bannerImage.setImageBitmap(resource);
                        } catch (IOException e) {
                            ErrorLogger.log(e);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Shows loading progress and sends the details request event. The 2782 branch hides the
     * progress and binds the parsed contest.
     */
    public void fetchShareDetails() {
        showProgress(getString(R.string.loading));
        AnalyticsLogger.send(new JSONObject(), "GET_WHATSAPP_SHARE_DETAILS");
    }

    @Instrumented
    public class UploadThread extends Thread {

        /**
         * Wraps the result in a Gson JsonObject such as {"success":true}. handleMessage parses
         * that back through toString.
         */
        public void reportUploadResult(boolean uploaded) {
            Message message = new Message();
            message.what = 2781;
            JsonObject js = new JsonObject();
            js.addProperty("success", uploaded);
            message.obj = js;
            GameSocket.handler.sendMessage(message);
        }

        @Override
        public void run() {
            super.run();

            // PUT each selected screenshot as JPEG to its signed url
            for (UploadItem item : uploadItems.values()) {
                String postURL = item.uploadUrl;
                HttpURLConnection connection = null;
                DataOutputStream request = null;
                try {
                    URL url = new URL(postURL);
                    connection = (HttpURLConnection) url.openConnection();
                    // Five-second connect timeout. No read timeout is set here.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setDoOutput(true);
                    // The body is a raw JPEG written with PUT, not a multipart form.
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Type", "image/jpeg");

                    request = new DataOutputStream(connection.getOutputStream());

                    // The picked image is decoded and re-encoded as JPEG at quality 90, so the
                    // uploaded bytes differ from the original file.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), item.fileUri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                    request.write(stream.toByteArray());
                    request.flush();
                    request.close();

                    int responseCode = connection.getResponseCode();
                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, is reported as a failure.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream responseStream = connection.getInputStream();

                        BufferedReader responseStreamReader =
                                new BufferedReader(new InputStreamReader(responseStream));

                        String line = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((line = responseStreamReader.readLine()) != null) {
                            stringBuilder.append(line).append("\r");
                        }
                        responseStreamReader.close();

                        // The flag is set before the report is posted, so the 2781 branch sees
                        // this item as uploaded when it counts.
                        item.uploaded = true;
                        reportUploadResult(true);
                    } else {
                        item.uploaded = false;
                        reportUploadResult(false);
                    }

                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    item.uploaded = false;
                    reportUploadResult(false);
                } finally {
                    // The finally block closes the stream and disconnects on the exception path as
                    // well.
                    if (request != null) {
                        try {
                            request.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }
    }

    /**
     * Checks the size limit, reads a timestamp, and stores the pick under pendingIndex; any
     * exception gives a toast. A null result, as GetContent returns on cancel, only resets
     * pendingIndex to 0.
     */
    public final void onFileSelected(Uri selectedImage) {
        try {
            if (selectedImage != null && selectedImage.getPath() != null) {
                // Integer division by 1,048,576 drops fractions. For example, 6,291,455 gives 5,
                // which passes a limit of 5, while 6,291,456 gives 6 and is rejected.
                long size = DeviceUtils.getFileSize(this, selectedImage) / (1024 * 1024);
                if (size > uploadSizeLimit) {
                    Toast.makeText(this, String.format(getString(R.string.file_size_error), uploadSizeLimit), Toast.LENGTH_SHORT).show();
                    return;
                }

                long timestamp = getFileTimestamp(selectedImage);

                if (uploadItems == null) {
                    uploadItems = new HashMap<>();
                }
                // HashMap.put replaces any earlier pick for the same slot, so each slot holds at
                // most one file.
                uploadItems.put(pendingIndex, new UploadItem(pendingIndex, timestamp, selectedImage));

                if (uploadDialog != null) {
                    // The dialog shows the URI's last path segment as the selected file's label.
                    uploadDialog.setSlotState(pendingIndex, UploadDialog.STATE_FILE_SELECTED, selectedImage.getLastPathSegment());
                }
            } else {
                pendingIndex = 0;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            Toast.makeText(getApplicationContext(), "Error while selecting file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the first row of the content query and takes the first column that exists: DATE_TAKEN,
     * then last_modified, then DATE_MODIFIED, then DATE_ADDED. A null or empty cursor returns 0,
     * and a query exception is logged and returns the value reached so far.
     */
    public long getFileTimestamp(Uri uri) {
        long timestamp = 0;

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                if (index == -1) {
                    index = cursor.getColumnIndex("last_modified");
                }
                if (index == -1) {
                    index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                }
                if (index == -1) {
                    index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                }

                // Example: a stored 1,700,000,000 is below 1,000,000,000,000, so it is treated as
                // seconds and becomes 1,700,000,000,000.
                if (index != -1) {
                    timestamp = cursor.getLong(index);
                    // values in seconds are converted to milliseconds
                    if (timestamp != 0 && timestamp < Long.parseLong("1000000000000"))
                        timestamp *= 1000;
                }

                // When no column exists or its value is 0, the current time from TimeUtils stands
                // in, so a row that was found always yields a nonzero timestamp.
                if (timestamp == 0) {
                    timestamp = TimeUtils.currentTime();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return timestamp;
    }
}
