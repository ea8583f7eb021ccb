/*
 * Binds each identification suggestion to a row showing its probability as a percentage, its name,
 * a strip of up to two or four thumbnails, and an info button. Taps on thumbnails and on the info
 * button are passed back by row position (plus thumbnail index) to the
 * IdentifyResultItemAdapterListener. That listener also supplies the Context used to create views,
 * convert sizes and load images.
 */
package cz.privotec.treecheck.activities.identify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.privotec.treecheck.ApiManager.Objects.Identification.Identification;
import cz.privotec.treecheck.ApiManager.Objects.Identification.SimilarImages;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;

import java.util.List;

public class IdentifyResultAdapter extends RecyclerView.Adapter<IdentifyResultAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so the rows reflect whatever list object the caller passed
     * in.
     */
    private final List<Identification> suggestions;
    private final IdentifyResultItemAdapterListener listener;
    /**
     * Static cache of the thumbnail limit, shared by all adapters and filled on first use by
     * getMaxImagesCount.
     */
    private static Integer mMaxImagesCount;

    public IdentifyResultAdapter(List<Identification> suggestions, IdentifyResultItemAdapterListener listener) {
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public IdentifyResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_identify_sugestion, parent, false);
        return new IdentifyResultAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IdentifyResultAdapter.ViewHolder holder, final int position) {
        final Identification suggestion = suggestions.get(position);

        // Probability is a fraction; for example, 0.8734 becomes "87.3%". String.format uses the
        // default locale, so the decimal separator can differ.
        holder.percentTV.setText(String.format("%.1f%%", suggestion.probability*100));
        holder.nameTV.setText(suggestion.getName());

        // Holders are recycled, so thumbnails from an earlier row are removed before new ones are
        // added.
        holder.imagesLL.removeAllViews();

        int dp5 = BaseActivity.dpToPx(5, listener.getContext());
        // One params instance is shared by every child in the row. With width 0 and weight 1, each
        // slot gets an equal share of the row, with 5dp margins on both sides.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.setMargins(dp5, 0, dp5, 0);
        int viewsCount = 0;
        if (suggestion.images != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showGallery(position, (Integer) view.getTag());
                }
            };
            int imageNum = 0;
            for (SimilarImages img : suggestion.images) {
                // The loop stops once the limit is reached. Images whose urlSmall is null or empty
                // are skipped and do not count toward it.
                if (imageNum < getMaxImagesCount()) {
                    if (img.urlSmall != null && !img.urlSmall.equals("")) {
                        ImageView imageView = new ImageView(listener.getContext());
                        imageView.setLayoutParams(params);
                        imageView.setBackgroundColor(Color.TRANSPARENT);
                        holder.imagesLL.addView(imageView);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(listener.getContext()).load(img.urlSmall).into(imageView);
                        // The tag is the index among the thumbnails actually shown, and
                        // clickListener reads it back for showGallery.
                        imageView.setTag(imageNum);
                        imageView.setOnClickListener(clickListener);
                        imageNum++;
                    }
                } else {
                    break;
                }
            }
            // For example, with a limit of 4 and one thumbnail, the loop below adds three empty
            // views, so the thumbnail takes a quarter of the row; a row with no thumbnails gets no
            // fillers.
            viewsCount = imageNum;
        }
        // fill the remaining slots with empty views so the images keep their width
        while (viewsCount > 0 && viewsCount < getMaxImagesCount()) {
            View view = new View(listener.getContext());
            view.setLayoutParams(params);
            view.setBackgroundColor(Color.TRANSPARENT);
            holder.imagesLL.addView(view);
            viewsCount++;
        }
        // position is captured at bind time and passed to showDetail.
        holder.detailInfoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.showDetail(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView percentTV;

        public TextView nameTV;
        public LinearLayout imagesLL;
        public ImageView detailInfoIV;

        public ViewHolder(View view) {
            super(view);
            percentTV = view.findViewById(R.id.percentTV);
            nameTV = view.findViewById(R.id.nameTV);
            imagesLL = view.findViewById(R.id.imagesLL);
            detailInfoIV = view.findViewById(R.id.info_detail_iv);
        }

    }

    /**
     * The limit is 4 when the isTablet resource is true and 2 otherwise. Because the cache is
     * static, the first context used decides the limit for all later adapters.
     */
    private int getMaxImagesCount() {
        if (mMaxImagesCount == null) {
            mMaxImagesCount = listener.getContext().getResources().getBoolean(R.bool.isTablet) ? 4 : 2;
        }
        return mMaxImagesCount;
    }

    /**
     * Callbacks into the hosting screen; getContext is used for inflation-free view creation, dp
     * conversion, Glide and the tablet check.
     */
    public interface IdentifyResultItemAdapterListener {

        void showDetail(int position);
        void showGallery(int position, int index);

        Context getContext();
    }
}
