/*
 * Builds each carousel page in code as a full-size image view, loads the banner's image into it
 * with Glide when bound, and on tap hands the banner's call to action to GenericCTAHandler. The
 * list given to the constructor is kept as the same object, so its size is the page count.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import in.cyritro.core.utils.GenericCTAHandler;

/**
 * Pages of the promo banner carousel (dashboard and wallet, a ViewPager2): each page shows the
 * banner's image, and a tap runs the banner's call to action.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    private final Context context;
    private final List<BannerResponse.Banner> banners;

    public BannerAdapter(Context context, List<BannerResponse.Banner> banners) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.banners = banners != null ? banners : new ArrayList<>();
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        return new BannerHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        BannerResponse.Banner banner = banners.get(position);
        Glide.with(context).load(banner.getImageUrl()).into(holder.image);
        // The listener is set on every bind, replacing the one left from the page's previous
        // banner when a view is recycled.
        holder.image.setOnClickListener(v -> {
            // A banner without a call to action does nothing when tapped.
            if (banner.getGenericCTA() != null) {
                new GenericCTAHandler(context, banner.getGenericCTA()).handleCta();
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static final class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
