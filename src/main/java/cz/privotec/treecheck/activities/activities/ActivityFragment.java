/*
 * One tab page of the activities screen. It lists the news or visits passed in its arguments and
 * has a map for showing a visited tree. Tapping a visit row highlights it, loads the tree detail
 * and puts a single marker on the map. Tapping that marker returns the tree to the host's caller
 * and finishes the host. Tapping a news row opens the news detail screen. A static article id lets
 * the first page that is created open one article directly. The map view receives its lifecycle
 * calls from this fragment by hand.
 */
package cz.privotec.treecheck.activities.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Activities.News;
import cz.privotec.treecheck.ApiManager.Objects.Activities.NewsVisitObject;
import cz.privotec.treecheck.ApiManager.Objects.Activities.Visit;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.activities.tree.TreeDetailActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * This is the key under which newInstance stores the list in the arguments bundle.
     */
    private final static String DATA_INSTANCE = "DATA_INSTANCE";

    /**
     * This is null when the fragment has no arguments, in which case the adapter reports zero
     * rows.
     */
    private List<NewsVisitObject> mList;

    private GoogleMap map;
    private RecyclerView recyclerView;
    private ActivitiesMapView mapView;
    private ActivitiesAdapter mAdapter;

    /**
     * This is the adapter position of the visit currently shown on the map; -1 means no row is
     * selected.
     */
    private int selectedVisitMapIndex = -1;

    // helper to store news id for open article detail
    public static Integer showNotificationArticleId;

    /**
     * The list is copied into an ArrayList because the Bundle stores parcelable lists only in that
     * form.
     */
    public static ActivityFragment newInstance(List<? extends NewsVisitObject> activities) {
        ActivityFragment fragment = new ActivityFragment();

        Bundle dataBundle = new Bundle();
        dataBundle.putParcelableArrayList(DATA_INSTANCE, new ArrayList<>(activities));
        fragment.setArguments(dataBundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null) {
            // Read data from arguments
            mList = getArguments().getParcelableArrayList(DATA_INSTANCE);
        }

        // Set up recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        if(recyclerView != null) {
            // Set up the adapter for the RecyclerView
            mAdapter = new ActivitiesAdapter((BaseActivity) getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(mAdapter);
        }

        // check if we show article detail from notification
        if(showNotificationArticleId != null) {
            // Only News entries are compared. The first one with a matching id opens its detail,
            // and the loop stops.
            for (NewsVisitObject object : mList) {
                if(object instanceof News) {
                    News news = (News) object;

                    // Both are Integers, so they are compared by value with equals.
                    if(showNotificationArticleId.equals(news.id)) {
                        ActivityNewsDetail.show(news, (BaseActivity) getContext());
                        break;
                    }
                }
            }

            // The id is cleared whether or not a match was found, so only the first page that
            // checks it can open the article.
            showNotificationArticleId = null;
        }

        // Set up map view
        mapView = view.findViewById(R.id.map_view);

        if(mapView != null) {
            // MapView does not follow the fragment by itself, so the saved state and the lifecycle
            // calls are forwarded to it here.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent = new Intent();
        // Markers are added only after selectedTreeInMap is set from a tree detail response, so
        // the tapped marker is this tree. The host finishes with RESULT_OK, so its caller receives
        // the tree under this key.
        intent.putExtra("TREE_EXTRA", selectedTreeInMap);
        if(getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

        // Returning true consumes the tap, so the map does not run its default marker behaviour.
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map stays null until this callback runs. Row taps check it before loading a tree.
        map = googleMap;

        // Use the normal map type
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Set up listeners
        map.setOnMarkerClickListener(this);

        // show map (first time)
        mapView.onResume();
    }

    @Override
    public void onDestroyView() {
        // The map view gets its lifecycle calls by hand, so it is released with the fragment's view.
        if(mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Binds each row from the outer mList. Visits and news set different parts of the same item
     * layout.
     */
    private class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ViewHolder> {
        private final BaseActivity mContext;

        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView titleTv;
            public TextView dateTv;

            public ViewHolder(View itemView) {
                super(itemView);


                this.dateTv = itemView.findViewById(R.id.date_tv);
                this.titleTv = itemView.findViewById(R.id.title_tv);
            }

        }

        public ActivitiesAdapter(BaseActivity context) {
            mContext = context;
        }

        @Override
        public ActivitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate the custom layout
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_activity, parent, false);

            // Return a new holder instance
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final NewsVisitObject item = mList.get(position);

            holder.titleTv.setText(item.getTitle());
            holder.dateTv.setText(item.getTimeCreated());

            final ImageView detailImage = holder.itemView.findViewById(R.id.detail_image_view);
            String imageLink = null;

            // News uses its imageUrl field when that field is set. Visits use their getter. With
            // no link, the image view is hidden.
            if(item instanceof News && ((News) item).imageUrl != null) {
                imageLink = ((News) item).imageUrl;
            } else if(item instanceof Visit) {
                imageLink = ((Visit) item).getImageUrl();
            }

            if(imageLink != null) {
                detailImage.setVisibility(View.VISIBLE);
                final String finalImageLink = imageLink;
                // Glide is asked to decode the image at the view's laid-out size and center-crop
                // it to fit.
                detailImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // using post for having imageView width and height
                        Glide.with(mContext).load(finalImageLink)
                                .override(detailImage.getWidth(), detailImage.getHeight())
                                .centerCrop().into(detailImage);
                    }
                });
            } else {
                // Views are recycled, so each branch sets the visibility that it needs.
                detailImage.setVisibility(View.GONE);
            }

            // set selected item
            if(item instanceof Visit) {
                // getAdapterPosition returns -1 for a holder that is not yet bound to a position.
                // The -1 check stops such a row from matching when nothing is selected.
                View selectedView = holder.itemView.findViewById(R.id.selected_visual_view);
                selectedView.setVisibility(selectedVisitMapIndex != -1 &&
                        selectedVisitMapIndex == holder.getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);

                Visit visit = (Visit) item;

                // The points text and the diamond icon are shown or hidden together. Setting both
                // in each branch stops a recycled row from keeping the values of an earlier row.
                if(visit.addPoints != null) {
                    TextView pointsTv = holder.itemView.findViewById(R.id.points_tv);
                    pointsTv.setText(String.valueOf(visit.addPoints));
                    pointsTv.setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.diamond_iv).setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.findViewById(R.id.points_tv).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.diamond_iv).setVisibility(View.GONE);

                }

                // water lvl
                if(visit.water != null && visit.water.value != 0) {
                    ImageView waterImageView = holder.itemView.findViewById(R.id.water_lvl_iv);
                    waterImageView.setImageResource(visit.water.getImageResource());
                    waterImageView.setVisibility(View.VISIBLE);
                } else {
                    // This branch runs when water is null or its value is 0; the icon is hidden in
                    // both cases.
                    holder.itemView.findViewById(R.id.water_lvl_iv).setVisibility(View.GONE);
                }

                // open detail if arrows is pressed
                holder.itemView.findViewById(R.id.arrow_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tree code of this visit is passed to the detail loader behind the
                        // arrow button.
                        showTreeDetailActivity(((Visit) item).acode);
                    }
                });
            } else if(item instanceof News) {
                // News rows never show the selection marker.
                View selectedView = holder.itemView.findViewById(R.id.selected_visual_view);
                selectedView.setVisibility(View.INVISIBLE);


                // hide visits labels
                holder.itemView.findViewById(R.id.added_points_ll).setVisibility(View.GONE);
            }

            // set on click for show item on map or news
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item instanceof Visit) {
                        // show map item
                        if(mapView.getVisibility() == View.GONE) {
                            mapView.setVisibility(View.VISIBLE);
                        }

                        // Tapping the row that is already selected does nothing, so the tree is
                        // not fetched again.
                        if(selectedVisitMapIndex == holder.getAdapterPosition()) {
                            return;
                        } else {
                            if(selectedVisitMapIndex != -1) {
                                // The old row is redrawn to drop its highlight, and then the new
                                // row is redrawn to show it.
                                notifyItemChanged(selectedVisitMapIndex);
                            }

                            selectedVisitMapIndex = holder.getAdapterPosition();
                            notifyItemChanged(selectedVisitMapIndex);

                            // If the map is not ready yet, the row is still highlighted but no
                            // tree is loaded.
                            if(map != null) {
                                if(((Visit) item).acode != null) {
                                    mContext.showProgress(false);
                                    // show on map
                                    ApiManager.getInstance().treeDetail(((Visit) item).acode, new Callback<TreeDetail>() {
                                        @Override
                                        public void onResponse(Call<TreeDetail> call, Response<TreeDetail> response) {
                                            mContext.hideProgress();
                                            if(response.body() != null) {

                                                // The tree is kept so that onMarkerClick can return
                                                // it.
                                                selectedTreeInMap = new Tree(response.body());
                                                // The previous marker is cleared, so the map holds
                                                // at most one tree.
                                                map.clear();
                                                final LatLng mapLatLng = new LatLng(response.body().getLat(),  response.body().getLon());

                                                // If this returns null, no marker is added and the
                                                // camera does not move. If the result is marked
                                                // async, the icon is fetched again on a background
                                                // thread. The first icon is used if that second call
                                                // returns null.
                                                final Tree.ReturnIconStruct<Bitmap, Boolean> itemIconBitmap = selectedTreeInMap.getItemIconBitmap(mContext, true);

                                                if(itemIconBitmap != null) {
                                                    if(itemIconBitmap.async) {
                                                        final Runnable runnable = () -> {
                                                            Tree.ReturnIconStruct<Bitmap, Boolean> asyncIconBitmap = selectedTreeInMap.getItemIconBitmap(mContext, true);
                                                            // Map calls must run on the main thread, so the
                                                            // marker and the camera move are posted back to it.
                                                            mContext.runOnUiThread(() -> {
                                                                map.addMarker(new MarkerOptions()
                                                                        .position(mapLatLng)
                                                                        .icon(BitmapDescriptorFactory.fromBitmap(asyncIconBitmap != null ? asyncIconBitmap.icon : itemIconBitmap.icon)));
                                                                // Zoom level 17 centres the map closely on the tree.
                                                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 17));

                                                            });
                                                        };

                                                        // AsyncTask.execute runs the runnable on AsyncTask's
                                                        // shared serial executor.
                                                        AsyncTask.execute(runnable);
                                                    } else {
                                                        // Add a marker in position and move the camera
                                                        map.addMarker(new MarkerOptions()
                                                                .position(mapLatLng)
                                                                .icon(BitmapDescriptorFactory.fromBitmap(itemIconBitmap.icon)));
                                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 17));
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<TreeDetail> call, Throwable t) {
                                            mContext.hideProgress();
                                            // On a failed request, the row stays highlighted and
                                            // the previous map contents have not been cleared.
                                            BaseActivity.showGlobalError(mContext, LocaleHelper.getString(R.string.api_error_tree_detail));
                                        }
                                    });
                                }
                            }
                        }

                    } else if(item instanceof News) {
                        ActivityNewsDetail.show((News) item, mContext);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // This returns 0 when no list was read from the arguments.
            return mList != null ? mList.size() : 0;
        }

        /**
         * Loads the full tree by its code with a progress indicator, and opens the tree detail
         * screen on success.
         */
        private void showTreeDetailActivity(String tree_acode) {
            mContext.showProgress(false);

            TreeDetailActivity.loadDetailData(tree_acode, mContext, false, new TreeDetailActivity.DetailLoadListener() {
                @Override
                public void onSuccess(Tree detailData) {
                    mContext.hideProgress();
                    TreeDetailActivity.startForTree(detailData, mContext, false);
                }

                @Override
                public void onError(@Nullable Throwable throwable) {
                    mContext.hideProgress();
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * This is null until a tree detail response arrives. After that it holds the tree whose marker
     * is on the map.
     */
    private Tree selectedTreeInMap;

}
