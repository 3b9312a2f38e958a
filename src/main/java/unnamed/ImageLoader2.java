/*
 * Loads a picture URL into an ImageView through Glide, falling back to the default avatar. The one
 * shared instance comes from getInstance or init, and every load and loadImage overload ends in
 * the four-argument load. When a progress bar is given, it is shown before the request starts and
 * hidden by whichever listener callback runs, or hidden at once when the URL is empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bros.block.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads avatar and profile pictures into image views (Glide): a progress bar, when given, shows
 * while the picture loads; an empty URL or a failed load shows the default avatar.
 */
public class ImageLoader2 {
    private static final int DEFAULT_AVATAR = R.drawable.ic_settings_profile;
    private static ImageLoader2 instance;

    protected ImageLoader2() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the first call
     * creates it and every later call returns that same object.
     */
    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) instance = new ImageLoader2();
        return instance;
    }

    public static ImageLoader2 init() { return getInstance(); }

    public void load(Context context, String url, ImageView target, @Nullable ProgressBar progress) {
        if (target == null || context == null) return;
        // A destroyed or finishing activity returns before Glide.with, which refuses to start a
        // load for a destroyed activity; other kinds of context are not checked.
        if (context instanceof Activity && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing())) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing first cancels any request still pending on this view, so an earlier load
            // cannot later replace the default avatar set next.
            Glide.with(context).clear(target);
            target.setImageResource(DEFAULT_AVATAR);
            if (progress != null) progress.setVisibility(View.GONE);
            return;
        }
        if (progress != null) progress.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .placeholder(DEFAULT_AVATAR)
                .error(DEFAULT_AVATAR)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t,
                                                boolean isFirstResource) {
                        if (progress != null) progress.setVisibility(View.GONE);
                        // Returning false here and in onResourceReady leaves Glide to set the
                        // error drawable or the loaded picture on the view; these callbacks only
                        // hide the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (progress != null) progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(target);
    }

    public void load(Context context, String url, ImageView target) { load(context, url, target, null); }

    public void loadImage(Context context, String url, ImageView target, @Nullable ProgressBar progress) {
        load(context, url, target, progress);
    }

    public void loadImage(Context context, String url, ImageView target) { load(context, url, target, null); }
}
