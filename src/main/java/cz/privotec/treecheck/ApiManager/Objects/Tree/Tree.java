/*
 * Represents one tree both as a marker item for the map clustering library and as a Parcelable
 * handed between Android components. A tree starts from list data (position, names, icon key,
 * significance flag) and can later gain detail, evapotranspiration and impression data through its
 * public mutable fields. The name, leaf-area and URL getters fall back or return null when those
 * parts are missing. getItemIconBitmap builds the marker bitmap from the species pin drawable and,
 * for significant trees, overlays a remote badge image loaded through Glide. With the bitmap it
 * returns a flag that is true when async work was allowed or when a badge still has to be loaded.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import cz.privotec.treecheck.R;

/**
 * Strom zobrazovaný jako položka na mapě
 */
public class Tree implements ClusterItem, Parcelable {
    /**
     * lat and lon are boxed Doubles that getPosition unboxes, so both must be set before the tree
     * is placed on the map.
     */
    public final Integer id;
    public final String acode;
    public final Double lat;
    public final Double lon;

    /**
     * Kept private; callers reach the names through getName and tryGetCommonName, which fall back
     * to the Latin name.
     */
    @SerializedName("latin_name")
    private final String latinName;

    @SerializedName("common_name")
    private final String commonName;

    /**
     * Set only from list data; the TreeDetail constructor passes null.
     */
    @SerializedName("spk_id")
    public final Integer spkId;

    /**
     * Key for the species icon; the drawable lookups below build resource names from it.
     */
    public final String icon;

    public final boolean significant;

    /**
     * Not set by the list constructor; these are filled in later by callers and carried through
     * the parcel, and hasCompleteDetailData checks the first two.
     */
    public TreeDetail detail;
    public TreeEvapotranspiration evapotranspiration;
    public TreeImpressionStats impressionStats;

    /**
     * Cache for getPosition, created on first use and written into the parcel so a restored tree
     * keeps it.
     */
    private LatLng mPosition;

    @SerializedName("significant_icon_url")
    public final String significantIconUrl;

    public Tree(
            Integer id,
            String acode,
            Double lat,
            Double lon,
            String latinName,
            String commonName,
            Integer spkId,
            String icon,
            boolean significant,
            String significantIconUrl
    ) {
        this.id = id;
        this.acode = acode;
        this.lat = lat;
        this.lon = lon;
        this.latinName = latinName;
        this.commonName = commonName;
        this.spkId = spkId;
        this.icon = icon;
        this.significant = significant;
        this.significantIconUrl = significantIconUrl;
    }

    /**
     * Builds a tree from already loaded detail data, copying its id, position, names and icons,
     * and keeps the detail so getName can use it; spkId is left null.
     */
    public Tree(TreeDetail detail) {
        this(
                detail.getId(), detail.getAcode(),
                detail.getLat(), detail.getLon(),
                detail.getLatinName(),
                detail.getNameFor(null),
                null,
                detail.getIcon(), detail.treeParams.significant,
                detail.treeParams.significantIconUrl);
        this.detail = detail;
    }

    public String getName() {
        return getName(null);
    }

    /**
     * Prefers the detail's name for the given language, and falls back to the Latin name when no
     * detail is loaded or the detail returns null for that language.
     */
    public String getName(String acceptLanguage) {
        if (detail != null) {
            String localName = detail.getNameFor(acceptLanguage);
            if (localName != null) {
                return localName;
            }
        }

        return latinName;
    }

    /**
     * Uses only the list-level common name, never the detail, and falls back to the Latin name.
     */
    public String tryGetCommonName() {
        if (commonName != null) {
            return commonName;
        } else {
            return latinName;
        }
    }

    /**
     * Vrátí resid druhu stromu, popřípadě pro strom empty placeholder
     *
     * @return resid druhu stromu. Vždy vrací validní drawable
     */
    public int getPinIconDrawable(Context context) {
        // Looks up the drawable named map_ic_ plus the lowercased icon key, so icon Quercus gives
        // map_ic_quercus. getIdentifier returns 0 when no such resource exists, which selects the
        // blank pin.
        int id = context.getResources().getIdentifier(("map_ic_" + this.icon).toLowerCase(), "drawable", context.getPackageName());

        if (id == 0) {
            id = R.drawable.map_ic_blank;
        }

        return id;
    }

    /**
     * @return resid kulaté ikony druhu stromu. Vždy vrací validní drawable (placeholder)
     */
    public Integer getRoundIconDrawable(Context context) {
        // Same lookup with the ic_round_ prefix, using the round blank icon as the fallback.
        int id = context.getResources().getIdentifier(("ic_round_" + this.icon).toLowerCase(), "drawable", context.getPackageName());

        if (id == 0) {
            id = R.drawable.ic_round_blank;
        }

        return id;
    }

    /**
     * Impression stats are not required here; only detail and evapotranspiration must both be
     * present.
     */
    public boolean hasCompleteDetailData() {
        return detail != null && evapotranspiration != null;
    }

    /**
     * Walks the nullable chain evapotranspiration, transevaporation, leaf area, and returns null
     * at the first missing link.
     */
    public Float getSurfaceOfTheLeaves() {
        if (evapotranspiration != null && evapotranspiration.transevaporation != null && evapotranspiration.transevaporation.surfaceAreaOfLeaves != null) {
            return evapotranspiration.transevaporation.surfaceAreaOfLeaves;
        }
        return null;
    }

    /**
     * Same null-safe walk, through calculatedValues, for the area expressed in flats.
     */
    public Float getSurfaceOfTheLeavesInFlats() {
        if (evapotranspiration != null && evapotranspiration.calculatedValues != null && evapotranspiration.calculatedValues.surfaceAreaOfLeavesInFlats != null) {
            return evapotranspiration.calculatedValues.surfaceAreaOfLeavesInFlats;
        }
        return null;
    }

    /**
     * Prefers the detail's significantUrl and falls back to the list-level significantIconUrl when
     * the detail or its params lack it.
     */
    public String getTreeSignificantUrl() {
        if (detail != null && detail.treeParams != null && detail.treeParams.significantUrl != null) {
            return detail.treeParams.significantUrl;
        }
        return significantIconUrl;
    }

    @Override
    public LatLng getPosition() {
        // Lazy creation returns the same LatLng instance on every repeated call from the
        // clustering library.
        if (mPosition == null) {
            mPosition = new LatLng(lat, lon);
        }
        return mPosition;
    }

    /**
     * No title or snippet is given to the clustering library; both getters return null.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Pairs an icon with a second value; getItemIconBitmap uses it with a Bitmap and a Boolean
     * telling whether asynchronous drawing applies.
     */
    public class ReturnIconStruct<B, A> {
        public B icon;
        public A async;

        public ReturnIconStruct(B icon, A async) {
            this.icon = icon;
            this.async = async;
        }
    }

    /**
     * Returns null if anything throws or no pin bitmap could be made. Otherwise the flag starts as
     * allowAsync and is forced true when async work is not allowed but a significant tree has a
     * badge URL.
     */
    public ReturnIconStruct<Bitmap, Boolean> getItemIconBitmap(Context context, boolean allowAsync) {
        boolean useAsyncIconDrawing = allowAsync;

        try {
            // getPinIconDrawable substitutes the blank pin for unknown icon keys, so this lookup
            // does not depend on the icon key matching a resource.
            Drawable mainTreeCategoryDrawable = ResourcesCompat.getDrawable(
                    context.getResources(),
                    getPinIconDrawable(context),
                    null
            );

            if (significant && significantIconUrl != null) {
                if (allowAsync) {
                    // submit().get() blocks the calling thread until Glide has fetched and decoded
                    // the image, which is why this branch runs only when the caller allows async
                    // work.
                    try {
                        Drawable significantIconDrawable =
                                Glide.with(context)
                                        .asDrawable()
                                        .load(significantIconUrl)
                                        .submit().get();
                        // Scale 2.6 makes the badge 1/2.6 of the pin height, drawn at the
                        // bottom-left corner; a 104 px pin gives a 40 px tall badge.
                        BitmapCanvasStruct mergedBitmapStruct = mergeWithDrawable(
                                context,
                                mainTreeCategoryDrawable,
                                significantIconDrawable,
                                2.6,
                                0,
                                0,
                                0,
                                0
                        );
                        if (mergedBitmapStruct != null && mergedBitmapStruct.bitmap != null) {
                            return new ReturnIconStruct<>(mergedBitmapStruct.bitmap, useAsyncIconDrawing);
                        }
                    } catch (Exception smallerException) {
                        smallerException.printStackTrace();
                    }
                } else {
                    // the significant icon still has to be loaded asynchronously
                    useAsyncIconDrawing = true;
                }
            }

            // Reached for ordinary trees, for significant trees when async work is not allowed,
            // and when the badge merge failed.
            BitmapCanvasStruct mainBitmapStruct = createMainBitmap(context, mainTreeCategoryDrawable);

            if (mainBitmapStruct != null && mainBitmapStruct.bitmap != null) {
                return new ReturnIconStruct<>(mainBitmapStruct.bitmap, useAsyncIconDrawing);
            }
        } catch (Throwable hugeException) {
            hugeException.printStackTrace();
        }

        return null;
    }

    /**
     * Draws only the pin: with a null resource id no overlay is drawn, so the zero scale is never
     * used as a divisor.
     */
    private BitmapCanvasStruct createMainBitmap(Context context, Drawable bitmapDrawable) {
        return mergeWith(
                context,
                bitmapDrawable,
                null,
                0,
                0,
                0,
                0,
                0
        );
    }

    /**
     * Resolves an optional overlay resource id to a drawable and hands everything on to
     * mergeWithDrawable.
     */
    private BitmapCanvasStruct mergeWith(Context context, Drawable bitmapDrawable, final Integer drawableResId, double drawableSizeScale, int drawableAlign, int drawableXOffset, int drawableYOffset, int initialXOffset) {
        Drawable icon = null;

        if (drawableResId != null) {
            icon = ResourcesCompat.getDrawable(
                    context.getResources(),
                    drawableResId,
                    null
            );
        }

        return mergeWithDrawable(context, bitmapDrawable, icon, drawableSizeScale, drawableAlign, drawableXOffset, drawableYOffset, initialXOffset);

    }

    /**
     * Renders bitmapDrawable into a new ARGB_8888 bitmap of its intrinsic size. When icon is
     * given, it draws the icon on top at height divided by drawableSizeScale, keeping its aspect
     * ratio, drawableXOffset from the left and drawableYOffset above the bottom. Returns null when
     * bitmapDrawable is null, even if an icon is supplied.
     */
    private BitmapCanvasStruct mergeWithDrawable(Context context, Drawable bitmapDrawable, Drawable icon, double drawableSizeScale, int drawableAlign, int drawableXOffset, int drawableYOffset, int initialXOffset) {
        BitmapCanvasStruct struct = null;

        if (bitmapDrawable != null) {
            int width = bitmapDrawable.getIntrinsicWidth();
            // Intrinsic sizes must be positive; a drawable reporting -1 makes createBitmap throw,
            // which the catch in getItemIconBitmap turns into null.
            int height = bitmapDrawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            // The left bound is initialXOffset while the right stays at width, so a positive
            // offset narrows the drawn area rather than shifting it; both call paths pass 0.
            bitmapDrawable.setBounds(initialXOffset, 0, width, height);
            bitmapDrawable.draw(canvas);

            struct =
                    new BitmapCanvasStruct(
                            bitmap,
                            canvas
                    );

            // Without an overlay the base bitmap is returned at once.
            if (icon == null) {
                return struct;
            }
        }

        if (icon != null &&
                struct != null &&
                struct.bitmap != null && struct.canvas != null
        ) {

            int iconWidth = icon.getIntrinsicWidth();
            int iconHeight = icon.getIntrinsicHeight();

            // Worked example: a 50x40 badge on a 104 px pin with scale 2.6 gives ratio 1.25,
            // height 40 and width 50, so with zero offsets the bounds are (0, 64, 50, 104).
            double ratio = ((double) iconWidth / (double) iconHeight);

            int secondHeight = (int) (struct.bitmap.getHeight() / drawableSizeScale);
            int secondWidth = (int) (secondHeight * ratio);
            icon.setBounds(
                    drawableXOffset,
                    struct.bitmap.getHeight() - secondHeight - drawableYOffset,
                    secondWidth + drawableXOffset,
                    struct.bitmap.getHeight() - drawableYOffset
            );
            icon.draw(struct.canvas);
        }

        return struct;
    }

    /**
     * Keeps the canvas with its bitmap so the overlay step draws onto the same pixels the base
     * drawable was drawn on.
     */
    private class BitmapCanvasStruct {
        public Bitmap bitmap;
        public Canvas canvas;

        public BitmapCanvasStruct(Bitmap bitmap, Canvas canvas) {
            this.bitmap = bitmap;
            this.canvas = canvas;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable boxed fields go through writeValue so null survives, and the boolean is packed
        // into a byte; the Parcel constructor reads the same fourteen values in this order.
        dest.writeValue(this.id);
        dest.writeString(this.acode);
        dest.writeValue(this.lat);
        dest.writeValue(this.lon);
        dest.writeString(this.latinName);
        dest.writeString(this.commonName);
        dest.writeValue(this.spkId);
        dest.writeString(this.icon);
        dest.writeByte(this.significant ? (byte) 1 : (byte) 0);
        // The three optional parts are nested Parcelables and may be null.
        dest.writeParcelable(this.detail, flags);
        dest.writeParcelable(this.evapotranspiration, flags);
        dest.writeParcelable(this.impressionStats, flags);
        dest.writeParcelable(this.mPosition, flags);
        dest.writeString(this.significantIconUrl);
    }

    public static final Parcelable.Creator<Tree> CREATOR = new Parcelable.Creator<Tree>() {
        public Tree createFromParcel(Parcel source) {
            return new Tree(source);
        }

        public Tree[] newArray(int size) {
            return new Tree[size];
        }
    };

    /**
     * Reads in writeToParcel's order; any nonzero byte restores significant as true.
     */
    protected Tree(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.acode = in.readString();
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lon = (Double) in.readValue(Double.class.getClassLoader());
        this.latinName = in.readString();
        this.commonName = in.readString();
        this.spkId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.icon = in.readString();
        this.significant = in.readByte() != 0;
        this.detail = in.readParcelable(TreeDetail.class.getClassLoader());
        this.evapotranspiration = in.readParcelable(TreeEvapotranspiration.class.getClassLoader());
        this.impressionStats = in.readParcelable(TreeImpressionStats.class.getClassLoader());
        this.mPosition = in.readParcelable(LatLng.class.getClassLoader());
        this.significantIconUrl = in.readString();
    }
}
