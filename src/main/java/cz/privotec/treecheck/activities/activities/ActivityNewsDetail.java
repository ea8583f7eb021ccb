/*
 * Shows one news item. show() puts the item in a static field and starts this screen. onCreate
 * then fills in the image, date, content and link button, and hides each part whose value is null
 * or empty. The item is saved in instance state and read back on recreation. The toolbar shows the
 * item's title.
 */
package cz.privotec.treecheck.activities.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import cz.privotec.treecheck.ApiManager.Objects.Activities.News;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;

public class ActivityNewsDetail extends BaseActivity {

    @BindView(R.id.image_view)
    ImageView imageView;

    @BindView(R.id.date_tv)
    TextView dateTv;

    @BindView(R.id.content_tv)
    TextView contentTv;

    @BindView(R.id.link_button)
    Button linkButton;

    /**
     * This is static so show() can hand over the item without intent extras. It is set before the
     * start and read in onCreate.
     */
    private static News mNews;

    private final String NEWS = "NEWS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_detail);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mNews = savedInstanceState.getParcelable(NEWS);
        }

        // With no item, every view keeps its layout defaults.
        if(mNews != null) {
            String imageLink = mNews.imageUrl;
            if(imageLink != null && !imageLink.isEmpty()) {
                Glide.with(this).load(imageLink).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            String date = mNews.getTimeCreated();
            if(date != null && !date.isEmpty()) {
                dateTv.setText(date);
            } else {
                dateTv.setVisibility(View.GONE);
            }

            contentTv.setText(mNews.content);

            final String link = mNews.link;
            // The button appears only for a non-empty link and takes its text from the item's
            // label.
            if(link != null && !link.isEmpty()) {
                linkButton.setText(mNews.linkButtonLabel);
                linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrlInDeviceBrowser(link);
                    }
                });
            } else {
                linkButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(NEWS, mNews);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String toolbarTitle() {
        // Falls back to the base title when no item is set.
        return mNews != null ? mNews.getTitle() : super.toolbarTitle();
    }

    @Override
    protected void showAppBarSeparator(boolean show) {
        super.showAppBarSeparator(false);
    }

    public static void show(News news, Context context) {
        // This must be set before startActivity, because onCreate reads it. A later call replaces
        // it for every instance.
        mNews = news;

        // start activity
        Intent intent = new Intent(context, ActivityNewsDetail.class);
        context.startActivity(intent);
    }
}
