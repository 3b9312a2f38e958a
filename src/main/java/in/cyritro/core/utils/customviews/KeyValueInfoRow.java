/*
 * A row view that inflates a two-text layout and fills it once, at construction, with a key and
 * its value. It has no setters, so showing a different pair means building a new row.
 */
package in.cyritro.core.utils.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bros.block.R;

public class KeyValueInfoRow extends FrameLayout {
    public KeyValueInfoRow(Context context, String key, String value) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_th_list, this, true);
        TextView keyTextView = findViewById(R.id.tv_key);
        TextView valueTextView = findViewById(R.id.tv_value);
        keyTextView.setText(key);
        valueTextView.setText(value);
    }
}
