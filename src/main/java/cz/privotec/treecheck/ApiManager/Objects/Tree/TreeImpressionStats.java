/*
 * Holds two Impressions aggregates for a tree, one for the last year and one for all time, and
 * carries them through a Parcel.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class that contains aggregated info about given tree.
 */
public class TreeImpressionStats implements Parcelable {

	/**
	 * impressions within the last year
	 */
	@SerializedName("last_year_impressions")
	public final Impressions lastYear;

	/**
	 * impressions of all time
	 */
	@SerializedName("since_always_impressions")
	public final Impressions all;

	/**
	 * The first argument becomes lastYear and the second becomes all, matching the order in which
	 * the Parcel methods write and read them.
	 */
	public TreeImpressionStats(Impressions lastYearImpressionsCount, Impressions since_creation)
	{
		this.lastYear = lastYearImpressionsCount;
		this.all = since_creation;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both are written and read back by position, lastYear first; swapping either side would
		// exchange the two aggregates.
		dest.writeParcelable(this.lastYear, flags);
		dest.writeParcelable(this.all, flags);
	}

	protected TreeImpressionStats(Parcel in) {
		this.lastYear = in.readParcelable(Impressions.class.getClassLoader());
		this.all = in.readParcelable(Impressions.class.getClassLoader());
	}

	public static final Parcelable.Creator<TreeImpressionStats> CREATOR = new Parcelable.Creator<TreeImpressionStats>() {
		@Override
		public TreeImpressionStats createFromParcel(Parcel source) {
			return new TreeImpressionStats(source);
		}

		@Override
		public TreeImpressionStats[] newArray(int size) {
			return new TreeImpressionStats[size];
		}
	};
}
