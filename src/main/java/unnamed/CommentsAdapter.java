/*
 * Each bind turns the comment at that position into a JSON tree with the shared
 * ChallengeManager.gson and reads it by key, so any comment class works if its fields serialize
 * under those names. Rows are built in code as an avatar beside a text column. Binding fills the
 * text with the description plus one line per attachment, formats the date, aligns the row and
 * shows the avatar only for the user's own comments.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a helpdesk ticket, oldest first: each shows its text ("description"), its
 * attached images ("attachmentIds") and date ("createdAt"); the user's own comments ("fromUser")
 * show the user's picture, which the screen loads (UserImageListener). Comments are read through
 * their JSON form, whatever their class.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {
    private final Context context;
    private final List<?> comments;
    private final UserImageListener listener;

    public CommentsAdapter(Context context, List<?> comments, UserImageListener listener) {
        this.context = context;
        // The caller's list is kept as is; null becomes empty and gives zero rows.
        this.comments = comments != null ? comments : new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are dp times density: at 2.0 the padding is 16 px and the avatar is 72 px square.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(parent.getContext());
        row.addView(avatar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
        LinearLayout texts = new LinearLayout(parent.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.BLACK);
        TextView date = new TextView(parent.getContext());
        date.setTextColor(Color.GRAY);
        date.setTextSize(12);
        texts.addView(text);
        texts.addView(date);
        // Width 0 with weight 1 gives the text column all the row width left after the avatar.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return new CommentHolder(row, avatar, text, date);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        JsonElement tree = ChallengeManager.gson.toJsonTree(comments.get(position));
        // A comment that does not serialize to an object, such as a plain string, is read as an
        // empty object, so it shows blank text, no attachments and no avatar.
        JsonObject comment = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        StringBuilder text = new StringBuilder(string(comment, "description"));
        if (comment.has("attachmentIds") && comment.get("attachmentIds").isJsonArray()) {
            // Each attachment id adds a line formatted through the file_name_placeholder string,
            // so two ids give the description plus two more lines.
            for (JsonElement id : comment.getAsJsonArray("attachmentIds")) {
                text.append("\n").append(context.getString(R.string.file_name_placeholder, id.getAsString()));
            }
        }
        holder.text.setText(text);
        holder.date.setText(DeviceUtils.formatDate(string(comment, "createdAt")));
        // Only a primitive "fromUser" that reads true counts as the user's own comment; a missing
        // or non-primitive value does not.
        boolean fromUser = comment.has("fromUser") && comment.get("fromUser").isJsonPrimitive()
                && comment.get("fromUser").getAsBoolean();
        ((LinearLayout) holder.itemView).setGravity(fromUser ? Gravity.END : Gravity.START);
        // The avatar needs both a user comment and a listener; otherwise it is hidden, which also
        // resets a recycled row that last showed one.
        if (fromUser && listener != null) {
            holder.avatar.setVisibility(View.VISIBLE);
            listener.refreshUserImage(holder.avatar);
        } else {
            holder.avatar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for a missing key, a JSON null, an object or an array, so callers never get null.
     */
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static final class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;
        final TextView date;

        CommentHolder(View itemView, ImageView avatar, TextView text, TextView date) {
            super(itemView);
            this.avatar = avatar;
            this.text = text;
            this.date = date;
        }
    }
}
