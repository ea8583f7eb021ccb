/*
 * Lists herbarium entries fetched through ApiManager for the current MyHerbalFilter list, and
 * shows each filter as a removable chip above a RecyclerView. The filter list lives in the static
 * mFilters, which show() or the stored user filters in onCreate fill. Every change to it, from the
 * filter screen or from a chip's close icon, rebuilds or edits the chips and calls loadData again.
 * loadData derives two flags from the filters, and the adapter reads them back through its
 * listener to decide whether rows get favourite and remove buttons and whether unfavourited rows
 * drop out. Row actions go back to the activity, which sends a ManageHerbarium request and then
 * runs the row's done or failed callback.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.tree.TreeDetailActivity;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyHerbalActivity extends MyHerbalBaseActivity {
    /**
     * Static, so show() can fill it before the activity exists and onCreate can read it
     * afterwards; every instance of this screen shares it. onCreate replaces it with the stored
     * filters unless saving is prevented.
     */
    private static ArrayList<MyHerbalFilter> mFilters;

    private MyHerbalAdapter mAdapter;

    /**
     * Both flags are recomputed from mFilters at the start of each loadData and are read by the
     * adapter while binding rows.
     */
    private boolean isInHerbalFilterActive = false;     // true if user chose filter - my herbal
    private boolean isFavouriteFilterActive = false;    // true if user chose filter - favourite

    @BindView(R.id.recycler_view)       RecyclerView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_herbal);

        // A missing intent or missing extras leaves preventFilterSave false, so the stored filters
        // are loaded.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean(PREVENT_FILTER_SAVE)){
            preventFilterSave = true;
        }

        // Filters must be ready before super.onCreate, because MyHerbalBaseActivity.onCreate calls
        // prepareFilterChips, which this class overrides to build one chip per entry of mFilters.
        // With preventFilterSave set, the list handed to show() is kept instead.
        if (!preventFilterSave)
            mFilters = MyHerbalFilter.loadUserFilters();
        super.onCreate(savedInstanceState);

        // The adapter is created only when the list view is bound; loadData and its callback check
        // mAdapter for null.
        if (recycler_view != null) {
            mAdapter = new MyHerbalAdapter(new MyHerbalAdapter.MyHerbalAdapterListener() {
                @Override
                public void remove(UserHerbarium herbarium, Runnable done, Runnable failed) {
                    // Removal is confirmed first; choosing no only closes the dialog, and neither
                    // done nor failed runs.
                    new MaterialAlertDialogBuilder(MyHerbalActivity.this)
                            .setTitle(getString(R.string.my_herbal_confirm_title))
                            .setMessage(getString(R.string.my_herbal_confirm_message))
                            .setNegativeButton(getString(R.string.my_herbal_confirm_no), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setPositiveButton(getString(R.string.my_herbal_confirm_yes), (dialog, which) -> {
                                dialog.dismiss();
                                MyHerbalActivity.this.remove(herbarium, done, failed);
                            })
                            .show();
                }

                @Override
                public void updateFavourite(UserHerbarium herbarium, boolean favourite, Runnable done, Runnable failed) {
                    MyHerbalActivity.this.updateFavourite(herbarium, favourite, done, failed);
                }

                @Override
                public boolean canShowButtons() {
                    // Favourite and remove buttons appear only while the inHerbarium filter is
                    // active.
                    return isInHerbalFilterActive;
                }

                @Override
                public boolean isFavouriteFilterActive() {
                    return isFavouriteFilterActive;
                }

                @Override
                public void onItemClick(UserHerbarium item) {
                    // A tree already attached to the entry opens at once. Otherwise the detail is
                    // loaded by acode and stored on the entry, so a second tap skips the request.
                    if (item.tree != null) {
                        TreeDetailActivity.startForTree(item.tree, getContext(), false);
                    } else {
                        showProgress(false);
                        TreeDetailActivity.loadDetailData(item.acode, getContext(), false, new TreeDetailActivity.DetailLoadListener() {
                            @Override
                            public void onSuccess(Tree tree) {
                                item.tree = tree;
                                hideProgress();
                                TreeDetailActivity.startForTree(tree, getContext(), false);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // On error the progress is hidden and no screen opens.
                                hideProgress();
                                t.printStackTrace();
                            }
                        });
                    }
                }

                @Override
                public Context getContext() {
                    return MyHerbalActivity.this;
                }
            });
            recycler_view.setLayoutManager(new LinearLayoutManager(this));
            recycler_view.setAdapter(mAdapter);
        }

        loadData();
    }

    @Override
    protected void prepareAppBar(boolean backVisible) {
        super.prepareAppBar(backVisible);

        // The right toolbar button becomes the filter button; its clicks arrive in onClick below.
        if (appToolbarRightButton != null){
            int padding = dpToPx(10, this);
            appToolbarRightButton.setVisibility(View.VISIBLE);
            appToolbarRightButton.setImageResource(R.drawable.ic_baseline_filter_list_24);
            appToolbarRightButton.setPadding(padding, padding, padding, padding);
            appToolbarRightButton.setOnClickListener(this);
        }
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.profile_my_herbal);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        if (appToolbarRightButton != null && appToolbarRightButton.getId() == id){
            // Opens the filter screen with the current list and passes preventFilterSave on; the
            // new selection comes back through filterChanged.
            MyHerbalFilterActivity.show(this, mFilters, new MyHerbalFilterActivity.MyHerbalFilterActivityListener() {
                @Override
                public void filterChanged(List<MyHerbalFilter> filters) {
                    if (mFilters != null) {
                        // The list is emptied and refilled in place rather than replaced, so
                        // mFilters keeps the same object.
                        mFilters.removeAll(mFilters);
                        mFilters.addAll(filters);
                    }
                    prepareFilterChips();
                    loadData();
                }
            }, preventFilterSave);
        }
    }

    @Override
    protected void prepareFilterChips() {
        // Chips are rebuilt from scratch on every call, so repeated calls do not duplicate them.
        filter_cg.removeAllViews();
        if (mFilters != null)
            for (MyHerbalFilter filter:mFilters) {
                filter_cg.addView(createChipForFilter(filter));
            }
    }

    @Override
    protected Chip createChipForFilter(MyHerbalFilter filter) {
        // Inflated with attachToRoot false; the caller adds the chip to filter_cg.
        final Chip filterChip = (Chip) getLayoutInflater().inflate(
                R.layout.chip_my_herbal_filter_entry,
                filter_cg,
                false
        );

        filterChip.setText(filter.getTitle());
        filterChip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contains check makes a tap do nothing once the filter has left the list. The
                // listener is cleared before removal so the chip cannot act a second time.
                if (mFilters != null && mFilters.contains(filter)) {
                    filterChip.setOnCloseIconClickListener(null);
                    // The filter leaves the shared list and its chip leaves the group. The
                    // shortened list is stored unless saving is prevented, and then data reloads
                    // for the new filter set.
                    mFilters.remove(filter);
                    //Remove view from chip group
                    filter_cg.removeView(filterChip);
                    //Store
                    if (!preventFilterSave)
                        MyHerbalFilter.storeUserFilters(mFilters);
                    loadData();
                }
            }
        });
        return filterChip;
    }

    private void loadData(){
        // Flags are reset before the scan so a filter removed since the last load no longer
        // counts. Example: filters inHerbarium and favorite set both flags to true; after favorite
        // is removed, only isInHerbalFilterActive stays true.
        isInHerbalFilterActive = false;
        isFavouriteFilterActive = false;
        for (MyHerbalFilter filter:mFilters) {
            if (filter.equals(MyHerbalFilter.MyHerbalFilterType.inHerbarium))
                isInHerbalFilterActive = true;
            else if (filter.equals(MyHerbalFilter.MyHerbalFilterType.favorite))
                isFavouriteFilterActive = true;
        }

        if (mAdapter != null) {
            // Old rows are cleared at once, so entries from the previous filter set are not shown
            // while the request runs.
            mAdapter.data.clear();
            mAdapter.notifyDataSetChanged();
        }

        showProgress(false);
        // The current filters go with the request; a body in the answer replaces the adapter data.
        ApiManager.getInstance().getUserHerbarium(mFilters, new Callback<List<UserHerbarium>>() {
            @Override
            public void onResponse(Call<List<UserHerbarium>> call, Response<List<UserHerbarium>> response) {
                // A response without a body leaves the list empty, with no error shown. The list
                // shows the answer that arrived, even when an earlier request answers later.
                if (response != null && response.body() != null && mAdapter != null) {
                    mAdapter.data.clear();
                    mAdapter.data.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<List<UserHerbarium>> call, Throwable t) {
                // A failed request shows the global error, and the list stays empty as cleared
                // above.
                showGlobalError(LocaleHelper.getString(R.string.my_herbal_api_error), true);
            }
        });
    }

    /**
     * Sends an updateFavourite request for this entry's id with the new flag; the row's callbacks
     * run once the answer arrives.
     */
    protected void updateFavourite(UserHerbarium herbarium, boolean favourite, Runnable done, Runnable failed){
        ManageHerbarium request = new ManageHerbarium(herbarium.id, favourite, ManageHerbarium.Operation.updateFavourite);
        userHerbariumCall(request, done, failed);
    }

    protected void remove(UserHerbarium herbarium, Runnable done, Runnable failed){
        // Shares userHerbariumCall with updateFavourite; only the operation differs, with false
        // passed for the favourite value.
        ManageHerbarium request = new ManageHerbarium(herbarium.id, false, ManageHerbarium.Operation.remove);
        userHerbariumCall(request, done, failed);
    }

    private void userHerbariumCall(ManageHerbarium request, Runnable done, Runnable failed){
        // Progress stays up until an answer arrives. done runs on any response, because Retrofit
        // calls onResponse for HTTP error statuses too; failed runs only when the call itself
        // fails, for example with no connection. Either runnable may be null.
        showProgress(false);
        request.sendToAPI(this, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgress();
                if (done != null)
                    done.run();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                if (failed != null)
                    failed.run();
            }
        });
    }

    /**
     * A null context does nothing. Given filters are copied into a new static list, which onCreate
     * keeps only when preventFilterSave is true; otherwise the stored filters replace it. A null
     * list leaves mFilters as it was.
     */
    public static void show(Context ctx, boolean preventFilterSave, @Nullable List<MyHerbalFilter> filters){
        if (ctx == null)
            return;

        if (filters != null){
            mFilters = new ArrayList<>();
            mFilters.addAll(filters);
        }
        Intent intent = new Intent(ctx, MyHerbalActivity.class);
        intent.putExtra(PREVENT_FILTER_SAVE, preventFilterSave);
        ctx.startActivity(intent);
    }

    public static void show(Context ctx){
        // Opens with the stored filters, and changes to them are saved.
        show(ctx, false, null);
    }

    /**
     * Keeps the rows in data, which the activity fills and clears directly. Every action and
     * context lookup goes through the listener.
     */
    static class MyHerbalAdapter extends RecyclerView.Adapter<MyHerbalAdapter.ViewHolder> {
        public ArrayList<UserHerbarium> data = new ArrayList<>();
        private MyHerbalAdapterListener mListener;

        public MyHerbalAdapter(MyHerbalAdapterListener listener) {
            mListener = listener;
        }

        @Override //Create View holders for individual rows
        public MyHerbalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_herbarium, parent, false);
            return new MyHerbalAdapter.ViewHolder(view);
        }

        @Override //fill ViewHolder with data
        public void onBindViewHolder(final MyHerbalAdapter.ViewHolder holder, final int position) {
            final UserHerbarium item = data.get(position);

            // Falls back to the Latin name when the common name is null or empty.
            String commonName = "";
            if (item.commonName != null && !item.commonName.isEmpty())
                commonName = item.commonName;
            else
                commonName = item.latinName;
            holder.genusTv.setText(commonName);

            holder.placeTv.setText(item.approximateAddress);
            holder.favouriteBtn.setSelected(item.favourite);

            // The spinner shows until Glide reports success or failure. Both handlers return
            // false, so Glide still sets the result on the image view itself. skipMemoryCache
            // keeps these images out of Glide's memory cache.
            holder.imageViewProgress.setVisibility(View.VISIBLE);
            Glide.with(mListener.getContext())
                    .load(item.photoUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.imageViewProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.imageViewProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(holder.imageView);
            // Visibility and listeners are set on every bind, since a recycled row may still carry
            // another entry's state.
            if (mListener.canShowButtons()) {
                holder.favouriteBtn.setVisibility(View.VISIBLE);
                holder.removeBtn.setVisibility(View.VISIBLE);
                holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new value is the inverse of the button's current state. The button
                        // flips only after the request answers, and failed is null, so a failed
                        // call leaves it unchanged. Example: a selected button is tapped, false is
                        // sent, and on the answer both the button and item.favourite become false.
                        final boolean newFavourite = !view.isSelected();
                        mListener.updateFavourite(item, newFavourite, new Runnable() {
                            @Override
                            public void run() {
                                view.setSelected(!view.isSelected());
                                item.favourite = newFavourite;
                                // Under the favourite filter, an entry that is unfavourited no
                                // longer matches, so it is dropped, by object as the list may have
                                // changed since the row was bound.
                                if (mListener.isFavouriteFilterActive() && !newFavourite) {
                                    data.remove(item);
                                    notifyDataSetChanged();
                                }
                            }
                        }, null);
                    }
                });

                holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After confirmation and an answer, the entry is removed by object and the
                        // whole list is redrawn.
                        mListener.remove(item, new Runnable() {
                            @Override
                            public void run() {
                                data.remove(item);
                                notifyDataSetChanged();
                            }
                        }, null);
                    }
                });
            }
            else{
                holder.favouriteBtn.setVisibility(View.GONE);
                holder.removeBtn.setVisibility(View.GONE);
            }

            // Tapping the row opens the tree detail through the activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Lets the adapter ask its owner for a context, the filter state and the network actions
         * without depending on the activity class.
         */
        interface MyHerbalAdapterListener{
            void updateFavourite(UserHerbarium herbarium, boolean favourite, Runnable done, Runnable failed);
            void remove(UserHerbarium herbarium, Runnable done, Runnable failed);
            boolean canShowButtons();
            boolean isFavouriteFilterActive();
            Context getContext();
            void onItemClick(UserHerbarium item);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ProgressBar imageViewProgress;
            public TextView genusTv;
            public TextView placeTv;
            public ImageButton favouriteBtn;
            public ImageButton removeBtn;

            /**
             * Each child view is looked up once per holder, so binding only sets values.
             */
            public ViewHolder(View v) {
                super(v);
                this.imageView = v.findViewById(R.id.image_view);
                this.imageViewProgress = v.findViewById(R.id.image_view_pb);
                this.genusTv = v.findViewById(R.id.genus_tv);
                this.placeTv = v.findViewById(R.id.place_tv);
                this.favouriteBtn = v.findViewById(R.id.favourite_btn);
                this.removeBtn = v.findViewById(R.id.remove_btn);
            }
        }
    }
}
