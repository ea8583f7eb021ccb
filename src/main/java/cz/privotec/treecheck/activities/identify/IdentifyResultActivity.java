/*
 * Shows the species suggestions from a plant identification as a list. Each row can open a
 * full-screen detail dialog, and tapping a thumbnail opens an image gallery. A clickable banner is
 * added for one app language only. The suggestions arrive as a parcelable list extra built by
 * getIntent and are kept in the static suggestions field across recreation through
 * onSaveInstanceState. That same list object goes to IdentifyResultAdapter, which calls the
 * anonymous listener back with row positions; the listener maps them to entries and either runs
 * showDetail or starts ImageGalleryActivity. The toolbar's Done button deletes the stored images
 * and finishes with RESULT_OK.
 */
package cz.privotec.treecheck.activities.identify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import cz.privotec.treecheck.ApiManager.Objects.Identification.Identification;
import cz.privotec.treecheck.ApiManager.Objects.Identification.IdentificationSuggestions;
import cz.privotec.treecheck.ApiManager.Objects.Identification.SimilarImages;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.image_gallery.ImageGalleryActivity;
import cz.privotec.treecheck.activities.visit.BaseVisitActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class IdentifyResultActivity extends BaseVisitActivity {

    /**
     * Opened in the device browser when the banner view is tapped; see onClick.
     */
    private static final String AFFILIATE_LINK = "https://www.affiliate.example?utm_source=treecheckapp&utm_medium=banner";
    /**
     * Loaded by Glide in onCreate; the banner view only becomes visible once this image has
     * loaded.
     */
    private static final String AFFILIATE_IMAGE = "https://www.affiliate.example/images/images/image/treecheck_banner.png";

    /**
     * Static, so one list is shared by every instance of this screen. onCreate replaces it on each
     * creation, and identificationFor reads the field at tap time.
     */
    private static List<Identification> suggestions = new ArrayList<>();

    /**
     * These views are assigned by IdentifyResultActivity_ViewBinding and set back to null when it
     * unbinds.
     */
    @BindView(R.id.listRV)
    protected RecyclerView listView;
    @BindView(R.id.dialogContainer)
    protected LinearLayout dialogContainer;
    @BindView(R.id.bannerImageView)
    protected ImageView bannerImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist by the time the base
        // setup runs.
        setContentView(R.layout.activity_identify_result);
        super.onCreate(savedInstanceState);

        // On recreation, both the identification-or-visit object and the list come from the bundle
        // written by onSaveInstanceState. The intent extra is read only on a first start.
        if (savedInstanceState != null) {
            mIdentificationOrVisit = savedInstanceState.getParcelable(IDENTIFICATION_OR_VISIT);
            suggestions = savedInstanceState.getParcelableArrayList(IDENTIFICATION_SUGGESTIONS);
        } else {
            // Started without a response, the screen shows an empty list.
            suggestions = getIntent().getParcelableArrayListExtra(IDENTIFICATION_SUGGESTIONS);
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            }
        }
        if (listView != null) {
            // The adapter reports taps by row position only; this listener turns positions back
            // into suggestions and decides what to open.
            IdentifyResultAdapter adapter = new IdentifyResultAdapter(suggestions, new IdentifyResultAdapter.IdentifyResultItemAdapterListener() {
                @Override
                public void showDetail(int position) {
                    Identification suggestion = identificationFor(position);
                    if (suggestion != null) {
                        IdentifyResultActivity.this.showDetail(suggestion);
                    }
                }

                @Override
                public void showGallery(int position, int imageIndex) {
                    Identification suggestion = identificationFor(position);
                    if (suggestion != null) {
                        // Each image contributes its full-size url, or its small url when url is
                        // null; an image with neither is skipped, so the gallery list can be
                        // shorter than suggestion.images.
                        ArrayList<String> images = new ArrayList<>();
                        for (SimilarImages img : suggestion.images) {
                            if (img.url != null) {
                                images.add(img.url);
                            } else if (img.urlSmall != null) {
                                images.add(img.urlSmall);
                            }
                        }
                        // imageIndex is the thumbnail's tag set by the adapter and is passed on
                        // unchanged as the gallery's start position.
                        ImageGalleryActivity.startForImages(images, imageIndex, true, getContext());
                    }
                }

                @Override
                public Context getContext() {
                    return IdentifyResultActivity.this;
                }

                // Returns null for a position at or past the end of the list, and both callbacks
                // above then do nothing.
                private Identification identificationFor(int position) {
                    if (position < suggestions.size()) {
                        return suggestions.get(position);
                    } else {
                        return null;
                    }
                }
            });
            // Rows are stacked vertically by a LinearLayoutManager.
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);
        }

        // The banner is requested only when the app language equals CZECH_LANG; for any other
        // language the banner view is left as the layout defines it.
        if (bannerImageView != null && TCApplication.CZECH_LANG.equals(TCApplication.mInstance.defaultTCLanguage())) {
            // submit() loads into a future rather than into a view, so the listener is the only
            // place the drawable is used. skipMemoryCache keeps the banner out of Glide's memory
            // cache.
            Glide.with(this).load(AFFILIATE_IMAGE).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide finish its own failure handling; the banner then
                    // simply never becomes visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // With submit(), Glide can deliver this callback off the main thread, so the
                    // view changes are posted to the UI thread.
                    runOnUiThread(() -> setBannerImage(resource));
                    return false;
                }
            }).centerCrop().skipMemoryCache(true).submit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(IDENTIFICATION_OR_VISIT, mIdentificationOrVisit);
        // The list is copied into an ArrayList because putParcelableArrayList needs one while the
        // field is typed as List.
        savedInstanceState.putParcelableArrayList(IDENTIFICATION_SUGGESTIONS, new ArrayList<>(suggestions));
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void prepareAppBar(boolean backVisible) {
        // Always passes false to the base class, whatever the caller asked for. The screen is then
        // completed through the Done text button set up below.
        super.prepareAppBar(false);
        if (appToolbarRightTextButton != null) {
            appToolbarRightTextButton.setVisibility(View.VISIBLE);
            appToolbarRightTextButton.setText(LocaleHelper.getString(R.string.done));
            appToolbarRightTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored images are deleted before the result is set and the activity
                    // finishes.
                    removeImagesFromDeviceStorage();

                    // The starting intent itself is returned as the result data.
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    @Override
    protected void willBeFinished() {
        // The whole-type image is removed before the base class runs its own finishing steps.
        removeWholeTypeImage();
        super.willBeFinished();
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.identify_title);
    }

    @Override
    protected boolean canShowStepInfo() {
        return false;
    }

    /**
     * Builds a full-screen dialog for one suggestion each time it is called, filling the title,
     * the first image, a names line and a sectioned text. Only fields that are non-null are shown.
     */
    private void showDetail(Identification suggestion) {
        View view = getLayoutInflater().inflate(R.layout.identify_result_detail_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.setContentView(view);
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title_tv)).setText(suggestion.getName());
        // Only the first image is used, and only its full-size url; when that is missing the image
        // view is hidden instead of loading urlSmall.
        if (suggestion.images != null && suggestion.images.size() > 0 && suggestion.images.get(0).url != null) {
            Glide.with(this).load(suggestion.images.get(0).url).into((ImageView) view.findViewById(R.id.imageView));
        } else {
            view.findViewById(R.id.imageView).setVisibility(View.GONE);
        }
        TextView detailTitleTV = view.findViewById(R.id.detail_title_tv);
        // For example, plantName "Oak" with scientific name "Quercus robur" gives two lines; if
        // both are null the text is empty.
        detailTitleTV.setText((suggestion.plantName != null ? suggestion.plantName + "\n" : "") + (suggestion.detail != null && suggestion.detail.scientificName != null ? suggestion.detail.scientificName : ""));
        // The text is built as up to three sections (common names, description, taxonomy), each
        // started by a localized heading.
        String detailText = "";
        if (suggestion.detail != null && suggestion.detail.commonNames != null) {
            detailText += LocaleHelper.getString(R.string.identification_result_common_names) + "\n";
            // Each common name gets its own bullet line; for example, names "Oak" and "Ash" add
            // "•Oak" and "•Ash" lines, followed by a blank line.
            for (String commonName : suggestion.detail.commonNames) {
                detailText += "•" + commonName + "\n";
            }
            detailText += "\n";
        }

        if (suggestion.detail != null && suggestion.detail.wiki != null) {

            if (suggestion.detail.wiki.value != null) {
                detailText += LocaleHelper.getString(R.string.identification_result_description) + "\n" + suggestion.detail.wiki.value + "\n";
            }
            // The license name follows the description. The section still ends with a blank line
            // when value and licenseName are both null.
            if (suggestion.detail.wiki.licenseName != null) {
                detailText += suggestion.detail.wiki.licenseName + "\n";
            }
            detailText += "\n";
        }

        // Ranks are listed from kingdom down to genus, and a rank that is null is left out.
        if (suggestion.detail != null && suggestion.detail.taxonomy != null) {
            detailText += LocaleHelper.getString(R.string.identification_result_taxonomy) + "\n";
            if (suggestion.detail.taxonomy.taxKingdom != null) {
                detailText += "• " + LocaleHelper.getString(R.string.identification_result_kingdom) + ": " + suggestion.detail.taxonomy.taxKingdom + "\n";
            }
            if (suggestion.detail.taxonomy.taxPhylum != null) {
                detailText += "• " + LocaleHelper.getString(R.string.identification_result_phylum) + ": " + suggestion.detail.taxonomy.taxPhylum + "\n";
            }
            if (suggestion.detail.taxonomy.taxClass != null) {
                detailText += "• " + LocaleHelper.getString(R.string.identification_result_class) + ": " + suggestion.detail.taxonomy.taxClass + "\n";
            }
            if (suggestion.detail.taxonomy.taxOrder != null) {
                detailText += "• " + LocaleHelper.getString(R.string.identification_result_order) + ": " + suggestion.detail.taxonomy.taxOrder + "\n";
            }
            if (suggestion.detail.taxonomy.taxFamily != null) {
                detailText += "• " + LocaleHelper.getString(R.string.identification_result_family) + ": " + suggestion.detail.taxonomy.taxFamily + "\n";
            }
            if (suggestion.detail.taxonomy.taxGenus != null) {
                detailText += "• " + LocaleHelper.getString(R.string.identification_result_genus) + ":" + suggestion.detail.taxonomy.taxGenus + "\n";
            }
        }
        ((TextView) view.findViewById(R.id.textView)).setText(detailText);

        // dialog.findViewById searches the same view tree as view, because view is the dialog's
        // content. The tap does nothing when the detail or its url is missing.
        dialog.findViewById(R.id.wiki_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suggestion.detail != null && suggestion.detail.url != null) {
                    openUrlInDeviceBrowser(suggestion.detail.url);
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the loaded banner and makes room for it under the list. It is run on the UI thread
     * from the Glide callback.
     */
    private void setBannerImage(Drawable resource) {
        bannerImageView.setVisibility(View.VISIBLE);
        bannerImageView.setImageDrawable(resource);
        if (listView != null) {
            // The banner's height is only known after layout, so the list padding is adjusted in a
            // one-shot global layout listener.
            bannerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the padding is added only once for
                    // this call.
                    bannerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // extra bottom padding so the banner doesn't cover the last list items
                    listView.setPadding(listView.getPaddingLeft(),
                            listView.getPaddingTop(),
                            listView.getPaddingRight(),
                            listView.getPaddingBottom() + bannerImageView.getMeasuredHeight());
                }
            });
        }

        // Banner taps go to the activity's own onClick, which matches the banner by view id.
        bannerImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, for every view.
        super.onClick(v);

        // The banner is matched by id, and a tap on it opens AFFILIATE_LINK.
        if (bannerImageView != null && bannerImageView.getId() == v.getId()) {
            openUrlInDeviceBrowser(AFFILIATE_LINK);
        }
    }

    /**
     * Builds the intent that starts this screen. When response is null no extra is added, and
     * onCreate then shows an empty list.
     */
    public static Intent getIntent(Context context, IdentificationSuggestions response) {
        Intent intent = new Intent(context, IdentifyResultActivity.class);
        if (response != null) {
            intent.putParcelableArrayListExtra(IDENTIFICATION_SUGGESTIONS, new ArrayList<>(response.getSuggestions()));
        }
        return intent;
    }
}
