/*
 * Reads the URL list, the start index and the position flag from the extras that startForImages
 * writes. It feeds the list to a ViewPager2 whose adapter makes one full-page ImageView per image
 * and loads it with Glide. A page callback keeps the position label in step. startForTree builds
 * the list from a tree's detail.
 */
package cz.privotec.treecheck.activities.image_gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen pager of images (by URL), opened at a given one; with showPosition it tells which
 * image of how many is shown.
 */
public class ImageGalleryActivity extends BaseActivity {

    /**
     * Extra keys shared by startForImages, which writes them, and onCreate, which reads them.
     */
    private static final String IMAGES = "IMAGES";
    private static final String START = "START";
    private static final String SHOW_POSITION = "SHOW_POSITION";

    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_gallery);
        super.onCreate(savedInstanceState);

        // startForImages always puts this list. The adapter and the label both read its size.
        images = getIntent().getStringArrayListExtra(IMAGES);
        final TextView positionTV = findViewById(R.id.gallery_position_tv);
        // The label is hidden unless showPosition was true. The page callback still sets its text
        // either way.
        positionTV.setVisibility(getIntent().getBooleanExtra(SHOW_POSITION, false) ? View.VISIBLE : View.GONE);
        ViewPager2 pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Glide ties the request to the item view. When a recycled page is bound to a new
                // URL, the earlier load for that view is replaced.
                Glide.with(holder.itemView).load(images.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Shows a 1-based position. Page index 0 of five images reads "1 / 5".
                positionTV.setText((position + 1) + " / " + images.size());
            }
        });
        // Jumps to the start page without animation. A missing extra starts at 0.
        pager.setCurrentItem(getIntent().getIntExtra(START, 0), false);
    }

    /** The tree's photos: its own ones first, then the external ones. */
    public static void startForTree(Tree tree, Context context) {
        ArrayList<String> urls = new ArrayList<>();
        // A tree without detail opens an empty gallery.
        if (tree.detail != null) {
            if (tree.detail.internalImages != null) {
                for (int i = 0; i < tree.detail.internalImages.size(); i++) {
                    // Internal images are resolved to URLs by index through the detail. External
                    // ones are added as they are.
                    urls.add(tree.detail.getUrlOfInternalImage(i));
                }
            }
            if (tree.detail.externalImages != null) {
                urls.addAll(tree.detail.externalImages);
            }
        }
        // Opens at the first image with the position label shown.
        startForImages(urls, 0, true, context);
    }

    public static void startForImages(ArrayList<String> urls, int start, boolean showPosition, Context context) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putStringArrayListExtra(IMAGES, urls);
        intent.putExtra(START, start);
        intent.putExtra(SHOW_POSITION, showPosition);
        context.startActivity(intent);
    }
}
