/*
 * Builds a list row entirely in code. The row is a horizontal layout with a 32dp icon that starts
 * hidden, a column holding a bold title over a smaller subtitle, and an end text. Adapters create
 * one RowView per view holder through Holder. While binding, they set the public child fields
 * directly, with no view lookups.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain list row the app's adapters build in code: an optional icon, a title with a subtitle
 * under it, and a text at the end.
 */
final class RowView extends LinearLayout {
    final ImageView icon;
    final TextView title;
    final TextView subtitle;
    final TextView end;

    RowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 16dp at the sides and half that above and below; at density 2 that gives
        // 32px sides and 16px top and bottom.
        int pad = dp(context, 16);
        setPadding(pad, pad / 2, pad, pad / 2);
        // RecyclerView.LayoutParams with a matching width make the row span the whole list width
        // as an item.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(dp(context, 56));

        icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(context, 32), dp(context, 32));
        iconParams.setMarginEnd(pad);
        // The icon starts GONE, so a row without one gives up both the icon's width and its end
        // margin.
        icon.setVisibility(GONE);
        addView(icon, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(title);
        texts.addView(subtitle);
        // Zero width with weight 1 gives the text column all width left over after the icon and
        // end text, so a long title wraps instead of pushing the end text out.
        addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        end = new TextView(context);
        end.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        end.setGravity(Gravity.END);
        addView(end, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels by the display density and truncates the result; for example, 13dp at
     * density 2.625 is 34.125, which becomes 34.
     */
    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A holder of one RowView. */
    static final class Holder extends RecyclerView.ViewHolder {
        final RowView row;

        Holder(RowView row) {
            super(row);
            this.row = row;
        }
    }
}
