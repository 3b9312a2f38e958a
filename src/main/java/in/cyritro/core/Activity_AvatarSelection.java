/*
 * Lets the user pick a profile avatar, either from a server-supplied grid or from a photo taken
 * with the camera or chosen from the gallery. The avatar list arrives as a JSON string in the
 * launching intent, is parsed into AvatarModel objects and shown three per row by the inner
 * adapter. Camera and gallery results are cropped to a square with UCrop, and the cropped file's
 * path is passed to AnalyticsLogger under "UPLOAD_IMAGE". The upload outcome returns through
 * handleMessage, which updates GameManager's profilePicture, notifies other screens' static
 * handlers and closes the screen.
 */
package in.cyritro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsLogger;
import unnamed.AvatarModel;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameManager;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import unnamed.ImageLoader2;
import unnamed.SoundPlayer;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class Activity_AvatarSelection extends BaseActivityCompat implements View.OnClickListener {
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public final ArrayList<AvatarModel> avatars = new ArrayList<>();
    public final GameManager userData = GameManager.getInstance();
    public Button cameraButton;
    public Button galleryButton;
    /**
     * Both launchers are created in onCreate, so they are null until then; the buttons that use
     * them are wired in the same onCreate call, before any click can occur.
     */
    public ActivityResultLauncher<Uri> cameraLauncher;
    public ActivityResultLauncher<String> galleryLauncher;
    /**
     * Plain file Uri of the shared photo file, set by launchCamera and onPickPhotoResult;
     * onTakePhotoResult reads it as both the crop source and the crop destination.
     */
    public Uri photoUri;
    public RecyclerView recyclerView;
    /**
     * Debounce timestamp shared by the camera and gallery buttons and by every avatar tile, so a
     * tap on any of them blocks the others for one second.
     */
    public long lastClickTime = 0L;

    /**
     * Only the views are looked up here; the recycler view's layout manager and adapter are
     * attached later by loadAvatars.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.recycler_view);

        ImageView backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            closeActivity();
        });

        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getString(R.string.edit_avatar));

        cameraButton = findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.btnGallery);
        galleryButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) return;

        // Handle cropped image result
        if (requestCode == UCrop.REQUEST_CROP && intent != null) {
            final Uri resultUri = UCrop.getOutput(intent);
            if (resultUri != null && resultUri.getPath() != null) {
                logDebug("UCrop Result Uri" + resultUri.getPath());
                try {
                    JSONObject imagePathObject = new JSONObject();
                    imagePathObject.put("filePath", resultUri.getPath());
                    // The progress indicator stays up until handleMessage receives code 71 or 2781
                    // and hides it.
                    showProgress(getString(R.string.please_wait));
                    AnalyticsLogger.send(imagePathObject, "UPLOAD_IMAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.playClick();
        // Taps less than 1000 ms after the previous accepted tap are dropped; for example, taps at
        // 5000 ms and 5600 ms leave only the first one acting.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        if (view == cameraButton) {
            launchCamera();
        } else if (view == galleryButton) {
            pickFromGallery();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before loadAvatars, because loadAvatars attaches the adapter to the
        // recycler view that initViews looks up.
        initViews();

        final Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // If the extra holds no avatar array, loadAvatars shows a toast and leaves the grid empty,
        // but the camera and gallery buttons still work.
        loadAvatars(data);

        cameraLauncher = registerForActivityResult(new TakePicture(), this::onTakePhotoResult);
        galleryLauncher = registerForActivityResult(new GetContent(), this::onPickPhotoResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StartAppAd.showAd(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.avatarselection_activity;
    }

    /**
     * Scales a size given for a 1280-pixel-high reference screen to the real screen height; for
     * example, 10 on a 1920-pixel-high screen gives 19200 / 1280 = 15. Integer division drops any
     * remainder.
     */
    public final int scaleHeight(int i) {
        int j = userData.screenHeight;
        return (j * i) / 1280;
    }

    /**
     * Scales a size given for a 720-pixel-wide reference screen to the real screen width; for
     * example, 24 on a 1080-pixel-wide screen gives 25920 / 720 = 36.
     */
    public final int scaleWidth(int i) {
        int j = userData.screenWidth;
        return (j * i) / 720;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) return true;

        // Code 70 expects msg.obj to hold JSON text with a "message" field for the progress label;
        // if the text does not parse, the error is logged and nothing is shown.
        if (msg.what == 70) {
            JSONObject messageJson;
            try {
                messageJson = new JSONObject(msg.obj.toString());
            } catch (JSONException e) {
                ErrorLogger.logException(e);
                return false;
            }
            showProgress(messageJson.optString("message"));
        } else {
            if (msg.what == 71) {
                hideProgress();
            } else if (msg.what == 1063) {
                if (BaseProfileActivity.activeHandler != null) {
                    Message profileMessage = new Message();
                    profileMessage.what = 1063;
                    BaseProfileActivity.activeHandler.sendMessage(profileMessage);
                }
            } else if (GamePlaySuperActivity.gameHandler != null) {
                Message forwarded = new Message();
                forwarded.copyFrom(msg);
                GamePlaySuperActivity.gameHandler.sendMessage(forwarded);
            } else if (msg.what == 2781) {
                hideProgress();
                try {
                    JSONObject resultJson = new JSONObject(msg.obj.toString());
                    if (resultJson.getBoolean("isUploaded")) {
                        // The image URL comes from DeviceUtils.resolveImageUrl, given the
                        // "imageV1" and "image" fields in that order, the same pair order that
                        // loadAvatars uses.
                        String imageUrl = DeviceUtils.resolveImageUrl(resultJson.optString("imageV1"), resultJson.optString("image"));
                        userData.profilePicture = imageUrl;

                        // Avatar payload, built but not sent
                        JSONObject photoUriObject = new JSONObject();
                        photoUriObject.put("AvatarImage", imageUrl);

                        // The dashboard is notified with 10590 and the profile screen with 1010,
                        // each only if its static handler exists, and then this screen closes.
                        if (BaseDashboard.mainHandler != null) {
                            Message dashboardMessage = new Message();
                            dashboardMessage.what = 10590;
                            BaseDashboard.mainHandler.sendMessage(dashboardMessage);
                        }
                        if (BaseProfileActivity.activeHandler != null) {
                            Message profileMessage = new Message();
                            profileMessage.what = 1010;
                            BaseProfileActivity.activeHandler.sendMessage(profileMessage);
                        }
                        closeActivity();
                    } else if (resultJson.has("externalMessage")) {
                        Toast.makeText(getApplicationContext(), resultJson.getString("externalMessage"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
        return false;
    }

    /**
     * Receives the gallery pick. The picked content Uri is cropped into the same private file the
     * camera uses, so a gallery pick overwrites any earlier camera photo.
     */
    public final void onPickPhotoResult(Uri imageUri) {
        if (imageUri != null) {
            try {
                File shareDir = new File(getFilesDir(), "app-share");
                // mkdirs returning false is treated as a failure only when the directory still
                // does not exist; the failure is logged and no crop starts.
                if (!shareDir.exists()) {
                    if (!shareDir.mkdirs()) {
                        throw new IOException("Failed to create share directory");
                    }
                }
                File photoFile = new File(shareDir, "ludo_photo.jpg");
                Uri destinationUri = Uri.fromFile(photoFile);
                this.photoUri = destinationUri;

                startCrop(imageUri, destinationUri);
            } catch (IOException e) {
                ErrorLogger.logException(e);
            }
        } else {
            ErrorLogger.log("Pick Photo Failure, Action Cancelled");
        }
    }

    public final void onTakePhotoResult(boolean success) {
        // The photoUri check covers the case where launchCamera never stored a file Uri;
        // cancelling the camera gives success false and only logs.
        if (success && this.photoUri != null) {
            // The photo is cropped in place, with the same file as source and destination.
            startCrop(this.photoUri, this.photoUri);
        } else {
            ErrorLogger.log("Take Photo Failure, Action Cancelled");
        }
    }

    /**
     * Two Uris point to one file: the plain file Uri is kept for cropping, while the camera app
     * gets a FileProvider content Uri it can write through.
     */
    public final void launchCamera() {
        try {
            File shareDir = new File(getFilesDir(), "app-share");
            if (!shareDir.exists()) {
                if (!shareDir.mkdirs()) {
                    throw new IOException("Failed to create share directory");
                }
            }
            File photoFile = new File(shareDir, "ludo_photo.jpg");
            Uri photoUri = Uri.fromFile(photoFile);
            this.photoUri = photoUri;
            final Uri contentUri = FileProvider.getUriForFile(this, "in.ludo.supremegold.provider", photoFile);
            cameraLauncher.launch(contentUri);

        } catch (IOException e) {
            ErrorLogger.logException(e);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getApplicationContext(), "No App found to perform action.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With media permission already held, the system content picker opens filtered to images;
     * without it, a READ_EXTERNAL_STORAGE request runs first.
     */
    public final void pickFromGallery() {
        if (DeviceUtils.hasMediaPermission(this)) {
            // Launch the activity here
            try {
                galleryLauncher.launch("image/*");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No App found to perform action.",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Dexter.withContext(this)
                    .withPermission("android.permission.READ_EXTERNAL_STORAGE")
                    .withListener(new PermissionListener() {

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // A denial that is not permanent shows nothing; a permanent one offers
                            // the app settings page, because the system will not ask again.
                            if (response.isPermanentlyDenied()) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(Activity_AvatarSelection.this, 3);
                                builder.setTitle(getString(R.string.error));
                                builder.setMessage(getString(R.string.select_media_message_settings));
                                builder.setPositiveButton(getString(R.string.goto_settings), dialog -> {
                                    DeviceUtils.openAppSettings(Activity_AvatarSelection.this);
                                    dialog.dismiss();
                                });
                                builder.setNegativeButton(getString(R.string.cancel), AlertDialogBuilder::dismiss);
                                builder.show();
                            }
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // Calling pickFromGallery again after the grant re-runs the permission
                            // check and now reaches the picker.
                            pickFromGallery();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(Activity_AvatarSelection.this, 3);
                            builder.setTitle(getString(R.string.error));
                            builder.setMessage(getString(R.string.select_media_message));
                            builder.setPositiveButton(getString(R.string.ok), dialog -> {
                                token.continuePermissionRequest();
                                // pickFromGallery runs again straight after the request continues,
                                // so it re-checks the permission before the user has answered the
                                // system dialog.
                                pickFromGallery();
                                dialog.dismiss();
                            });
                            builder.setNegativeButton(getString(R.string.cancel), dialog -> {
                                token.cancelPermissionRequest();
                                dialog.dismiss();
                            });
                            builder.show();
                        }
                    }).onSameThread().check();
        }
    }

    /**
     * Expects the avatar array at data.allAvatarData.newArray2 in the intent JSON; a missing level
     * at any depth leads to the error toast and no adapter. Array entries that are not JSON
     * objects are skipped.
     */
    public final void loadAvatars(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                dataObject = dataObject.optJSONObject("allAvatarData");
            }
            JSONArray jsonArray = null;
            if (dataObject != null) {
                jsonArray = dataObject.optJSONArray("newArray2");
            }
            if (jsonArray != null) {
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject avatarJson = jsonArray.optJSONObject(x);
                    if (avatarJson != null) {
                        AvatarModel avatar = new AvatarModel();
                        avatar.setAvatarId(avatarJson.optString("_id"));
                        // The URL comes from DeviceUtils.resolveImageUrl, given "AvatarImageV1"
                        // and "AvatarImage" in that order; optString gives an empty string when a
                        // field is missing.
                        String avatarPath = DeviceUtils.resolveImageUrl(avatarJson.optString("AvatarImageV1"), avatarJson.optString("AvatarImage"));
                        avatar.setAvatarPath(avatarPath);
                        avatar.setAvatarPrice(avatarJson.optLong("AvatarPrice"));
                        avatar.setIsPurchased(avatarJson.optInt("IsPurchase"));
                        avatar.setIsPurchased(avatarJson.optInt("IsPurchase"));
                        // The selected flag depends only on whether the "ispro" key is present,
                        // not on its value; the adapter shows it as a check mark.
                        avatar.setSelected(avatarJson.has("ispro"));
                        avatars.add(avatar);
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.some_error_occured), Toast.LENGTH_SHORT).show();
                return;
            }

            // Sorting uses AvatarModel's natural ordering and runs before the adapter copies the
            // list, so the grid shows the sorted order.
            Collections.sort(avatars);
            AvatarAdapter avatarAdapter = new AvatarAdapter(avatars);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(avatarAdapter);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Both Uris must be non-null; otherwise a toast appears and no crop starts. The crop is fixed
     * to a 1:1 ratio and at most 600 by 600 pixels, and its result comes back to onActivityResult.
     */
    public final void startCrop(Uri sourceUri, Uri destinationUri) {
        try {
            if (sourceUri == null || destinationUri == null) {
                Toast.makeText(Activity_AvatarSelection.this,
                        getResources().getString(R.string.file_select_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            UCrop.of(sourceUri, destinationUri)
                    .withAspectRatio(1.0f, 1.0f)
                    .withMaxResultSize(600, 600)
                    .start(this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Inner, non-static adapter: it reads the activity's lastClickTime, userData and imageLoader,
     * and can finish the activity from a tile click.
     */
    public class AvatarAdapter extends RecyclerView.Adapter<Activity_AvatarSelection.AvatarAdapter.AvatarViewHolder> {
        public final ArrayList<AvatarModel> avatars = new ArrayList<>();

        public AvatarAdapter(ArrayList<AvatarModel> avatars) {
            // The adapter keeps its own copy of the list, so later changes to the activity's
            // avatars list are not shown unless a new adapter is set.
            this.avatars.addAll(avatars);
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder holder, int position) {
            final AvatarModel avatar = avatars.get(position);
            String avatarPath = avatar.getAvatarPath();

            // Views are recycled, so every branch sets visibility both ways; a selected avatar
            // hides the price with INVISIBLE, keeping its space so tiles stay the same size.
            if (avatar.isSelected()) {
                holder.priceLayout.setVisibility(View.INVISIBLE);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.checkIcon.setVisibility(View.GONE);
            }

            // Only an IsPurchase value of exactly 1 counts as owned and shows the "free" label;
            // any other value shows the price formatted by GameManager with the chip icon.
            if (avatar.getIsPurchased() == 1) {
                holder.purchasedText.setText(R.string.free);
                holder.chipIcon.setVisibility(View.GONE);
            } else {
                holder.purchasedText.setText(userData.formatAmount(avatar.getAvatarPrice()));
                holder.chipIcon.setVisibility(View.VISIBLE);
            }

            // The progress bar is made visible before each load and handed to the image loader
            // with the image view, since a recycled holder may have hidden it earlier.
            holder.progressBar.setVisibility(View.VISIBLE);
            imageLoader.loadImage(Activity_AvatarSelection.this, avatarPath,
                    holder.avatarImage, holder.progressBar);

            holder.imageContainer.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundPlayer.playClick();

                JSONObject jsonObject = new JSONObject();
                // Only a free avatar (price 0) or an owned one (IsPurchase 1) can be chosen; a tap
                // on any other tile passes the debounce and plays the sound but does nothing more.
                if (avatar.getAvatarPrice() == 0L || avatar.getIsPurchased() == 1) {
                    try {
                        jsonObject.put("AvatarImage", avatar.getAvatarPath());
                    } catch (JSONException e) {
                        ErrorLogger.logException(e);
                    }
                    AnalyticsLogger.send(jsonObject, "UA");
                    // The choice is stored locally and sent under "UA", and the profile screen
                    // gets 10590, whereas an uploaded photo sends 1010 to the profile screen.
                    userData.profilePicture = avatar.getAvatarPath();

                    if (BaseProfileActivity.activeHandler != null) {
                        Message message3 = new Message();
                        message3.what = 10590;
                        BaseProfileActivity.activeHandler.sendMessage(message3);
                    }
                    finish();
                    // Replaces the default exit animation with a slide to the right and no entry
                    // animation.
                    overridePendingTransition(0, android.R.anim.slide_out_right);
                }
            });
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_item,
                    parent, false);
            return new AvatarViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return avatars.size();
        }

        public class AvatarViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatarImage;
            public ImageView checkIcon;
            public ImageView chipIcon;
            public Button selectButton;
            public TextView purchasedText;
            public ProgressBar progressBar;
            public LinearLayout priceLayout;
            public FrameLayout imageContainer;
            public FrameLayout topFrame;

            /**
             * All sizes are set in raw pixels scaled from the 720 by 1280 reference layout, so
             * text and padding keep their proportions on different screens.
             */
            public AvatarViewHolder(View view) {
                super(view);

                selectButton = view.findViewById(R.id.btnSelectAvatar);
                selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                selectButton.setTypeface(userData.typeface);
                avatarImage = view.findViewById(R.id.ivAvatar);
                progressBar = view.findViewById(R.id.prgAvatar);
                purchasedText = view.findViewById(R.id.txt_purchased);
                checkIcon = view.findViewById(R.id.ic_check);
                chipIcon = view.findViewById(R.id.ic_chips);
                priceLayout = view.findViewById(R.id.price_linear);
                imageContainer = view.findViewById(R.id.frmImageContainer);
                topFrame = view.findViewById(R.id.frmTopFrame);

                topFrame.setPadding(scaleWidth(30), scaleHeight(10), scaleWidth(30), scaleHeight(10));

                purchasedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
                purchasedText.setTypeface(userData.typeface);
            }
        }
    }
}
