/*
 * Shows a contest info screen with a toolbar, a footer text whose "Privacy Policy" part opens the
 * privacy URL, and a button that opens a chat with a given number in a messaging app. onCreate
 * replaces the built-in texts with intent extras whenever the intent has any extras. It then calls
 * initViews, which builds the footer and routes both buttons to onClick.
 */
package in.cyritro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bros.block.R;

import in.cyritro.core.utils.ZupeeApplication;

import unnamed.ErrorLogger;
import unnamed.SoundPlayer;

public class ContestActivity extends BaseActivityCompat implements View.OnClickListener {

    public String submissionDate = "9 September 2020";
    public String resultsDate = "11 September 2020";
    public String whatsappNumber = "+91-1234567890";
    public TextView bottomTextView;
    public LinearLayout whatsappLayout;
    public ImageView backButton;
    public TextView titleView;

    /**
     * The span runs from the first occurrence of linkPart to the end of its last occurrence. With
     * "read our Privacy Policy" it covers 9 to 23. linkPart must occur in fullLink; otherwise the
     * start index is -1 and setSpan throws. LinkMovementMethod is what makes the span respond to
     * taps.
     */
    public static TextView setClickableLinkText(TextView textView, String fullLink, String linkPart, ClickableSpan clickableSpan) {
        SpannableString spannableString = new SpannableString(fullLink);
        int indexOfLink = fullLink.indexOf(linkPart);
        spannableString.setSpan(
                clickableSpan,
                indexOfLink,
                fullLink.lastIndexOf(linkPart) + linkPart.length(),
                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), indexOfLink,
                fullLink.lastIndexOf(linkPart) + linkPart.length(), 0);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When any extras exist, all three fields are read from them, so a key that is absent sets
        // its field to null.
        if (getIntent().getExtras() != null) {
            submissionDate = getIntent().getStringExtra("submissionDate");
            resultsDate = getIntent().getStringExtra("resultsDate");
            whatsappNumber = getIntent().getStringExtra("whatsappNumber");
        }
        initViews();
    }

    public final void initViews() {
        try {
            bottomTextView = (TextView) findViewById(R.id.bottomText);
            whatsappLayout = (LinearLayout) findViewById(R.id.sendWhatsappVideo);
            backButton = (ImageView) findViewById(R.id.backBtn);
            titleView = (TextView) findViewById(R.id.titleToolbar);
            titleView.setText("Contest");
            String msg = "Video bhjene ki last date " + submissionDate + ".\n" +
                    "Results " + resultsDate + " ko app pe declare honge.\n" +
                    "For more info read our Privacy Policy";
            setClickableLinkText(bottomTextView, msg, "Privacy Policy", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SoundPlayer.playClick();
                    ZupeeApplication zupeeApplication = (ZupeeApplication) getApplicationContext();
                    // Nothing opens when the application object or its analyticsHelper is missing.
                    // A device with no handler for the URL is caught by the try block around
                    // startActivity, so the tap does not crash.
                    if (zupeeApplication == null || zupeeApplication.analyticsHelper == null) {
                        return;
                    }
                    String url = zupeeApplication.analyticsHelper.privacy;
                    Intent interstitialActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    interstitialActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(interstitialActivity);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Draws the link in white and turns off underlining for this span.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(ContestActivity.this, R.color.white));
                    ds.setUnderlineText(false);
                }
            });

            backButton.setOnClickListener(this);
            whatsappLayout.setOnClickListener(this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void openWhatsapp() {
        PackageManager pm = getPackageManager();
        Intent waIntent = new Intent(Intent.ACTION_VIEW);

        try {
            // The intent is limited to one app package through setPackage. It is started only if
            // resolveActivity finds a handler, so nothing happens when that app is not installed.
            String text = "https://api.whatsapp.com/send?phone=" + whatsappNumber;
            waIntent.setPackage("com.whatsapp");
            waIntent.setData(Uri.parse(text));
            if (waIntent.resolveActivity(pm) != null) {
                startActivity(waIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contest;
    }

    @Override
    public void onClick(View v) {
        SoundPlayer.playClick();
        // Both the back button and the send-video layout use this one listener; the view id picks
        // the action.
        switch (v.getId()) {
            case R.id.backBtn:
                goBack();
                break;
            case R.id.sendWhatsappVideo:
                openWhatsapp();
                break;
        }
    }
}
