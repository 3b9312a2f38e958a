/*
 * A row that inflates a layout, shows a HelpdeskLink's text underlined, and reports clicks on that
 * text to a LinkClickListener set with setCallback.
 */
package in.cyritro.core.utils.customviews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bros.block.R;

import unnamed.HelpdeskLink;

public class HelpdeskLinkRow extends FrameLayout {
    public TextView linkTextView;
    public HelpdeskLinkRow(Context context, HelpdeskLink linkObject) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_helpdesk_link_row, this, true);
        linkTextView = findViewById(R.id.stringTextView);
        linkTextView.setText(buildUnderlinedText(linkObject.getText()));
        // The callback is read at click time, so one set after construction still works. With none
        // set, clicks do nothing.
        linkTextView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onLinkClick(linkObject);
            }
        });
    }

    public SpannableString buildUnderlinedText(String text) {
        SpannableString spanString = new SpannableString(text);
        // The span covers the whole string. Its inclusive flags mean text later inserted at either
        // end is underlined too.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanString;
    }

    public interface LinkClickListener {
        void onLinkClick(HelpdeskLink linkObject);
    }

    /**
     * Null until setCallback is called.
     */
    public LinkClickListener callback;

    public void setCallback(LinkClickListener callback) {
        this.callback = callback;
    }
}
