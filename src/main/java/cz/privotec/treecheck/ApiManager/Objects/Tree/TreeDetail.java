/*
 * Holds the detail of one tree as received in JSON and passed between Android components as a
 * Parcelable. Most getters read through to the nested TreeParams and yield null when it is absent.
 * The other methods pick an image URL, a localized info entry or the newest visit from the lists
 * held here. canUpdateLocation combines the tree's creator and creation time with the current user
 * from UserManager. writeToParcel and the Parcel constructor must keep the same field order, since
 * values are read back by position.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.classes.helpers.TCConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeDetail implements Parcelable
{

	@SerializedName("tree_attributes")
	public final TreeParams treeParams;

	@SerializedName("approximate_address")
	public final String approximateAddress;

	@SerializedName("web_url")
	public final String treeWebUrl;

	/**
	 * Collection of tree images
	 */
	@SerializedName("internal_imgs")
	public final List<String> internalImages;

	/**
	 * Collection of tree images
	 */
	@SerializedName("external_imgs")
	public final List<String> externalImages;


	@SerializedName("last_visits")
	public final List<Visit> lastVisits;

	@SerializedName("potencial_points_gain")
	public int potencialPointsGain = 100;

	@SerializedName("needs_water")
	public final boolean needsWater;


	@SerializedName("watered_percentage")
	final public Float wateredPercentage;

	public TreeDetail(TreeParams treeParams, List<String> internalImages, List<String> externalImages,
			List<Visit> lastVisits, int potencialPointsGain, boolean needsWater, Float wateredPercentage,
			String approximateAddress, String treeWebUrl)
	{
		this.treeParams = treeParams;
		this.internalImages = internalImages;
		this.externalImages = externalImages;
		this.lastVisits = lastVisits;
		this.potencialPointsGain = potencialPointsGain;
		this.needsWater = needsWater;
		this.wateredPercentage = wateredPercentage;
		this.approximateAddress = approximateAddress;
		this.treeWebUrl = treeWebUrl;
	}

	public String getNameFor(String language)
	{
		if (this.treeParams != null)
		{
			return this.treeParams.getName(language);
		}
		return null;
	}

	public Integer getId()
	{

		return (this.treeParams != null) ? this.treeParams.id : null;
	}

	public String getAcode()
	{
		return (this.treeParams != null) ? this.treeParams.acode : null;
	}

	public Double getLat()
	{
		return (this.treeParams != null) ? this.treeParams.lat : null;
	}

	public Double getLon()
	{
		return (this.treeParams != null) ? this.treeParams.lon : null;
	}

	public String getLatinName()
	{

		return (this.treeParams != null) ? this.treeParams.latinName : null;
	}

	public Float getSpread()
	{
		return (this.treeParams != null) ? this.treeParams.spread : null;
	}

	public Float getTrunkWidth()
	{
		return (this.treeParams != null) ? this.treeParams.trunkWidth : null;
	}

	public Integer getVitality()
	{
		return (this.treeParams != null) ? this.treeParams.vitality : null;
	}

	/**
	 * Unboxes the nullable percentage, so a tree with no watered_percentage gives the caller's
	 * fallback, e.g. getWateredPercentage(0f) returns 0.
	 */
	public float getWateredPercentage(float defaultValue)
	{
		if (this.wateredPercentage == null)
		{
			return defaultValue;
		}
		else
		{
			return this.wateredPercentage;
		}
	}

	public String getIcon()
	{
		return (this.treeParams != null) ? this.treeParams.icon : null;
	}

	public String getUrlOfInternalImage(int index)
	{
		// index must not be negative, because only the upper bound is checked; with two images,
		// index 2 gives null.
		if (this.internalImages == null || this.internalImages.size() <= index)
		{
			return null;
		}
		// The stored entry is appended to the base that TCConstants.serverUrl returns.
		return TCConstants.serverUrl("https://photos.example/test/") + this.internalImages.get(index);
	}

	public LocalizedTreeDetailInfo getTreeInfoForLang(String language)
	{
		// A missing treeParams, or a missing or empty treeInfo map, gives null.
		if (this.treeParams != null && this.treeParams.treeInfo != null && this.treeParams.treeInfo.size() > 0)
		{
			if (language !=null && this.treeParams.treeInfo.containsKey(language))
			{
				return this.treeParams.treeInfo.get(language);
			}
			else {
				//try first
				for(String str : this.treeParams.treeInfo.keySet())
				{
					// Without an exact match for language, the first key in HashMap iteration
					// order wins. That order is not defined, so which language stands in for a
					// missing one can differ between maps.
					return this.treeParams.treeInfo.get(str);
				}
			}
		}
		return null;
	}

	public Visit getLastVisitByDate()
	{
		if (lastVisits != null)
		{
			List<Visit> sortedList = new ArrayList<>(this.lastVisits);
			// Sorts a copy newest first so the caller's list keeps its order; visits without a
			// created date come after all dated ones.
			Collections.sort(sortedList, new Comparator<Visit>()
			{
				@Override
				public int compare(Visit lhs, Visit rhs)
				{
					// Example: visits created on day 3, unset and day 5 sort as day 5, day 3,
					// unset, and the day 5 visit is returned.
					if (lhs.created != null && rhs.created != null)
					{
						return rhs.created.compareTo(lhs.created);
					}
					return lhs.created == null ? (rhs.created == null ? 0 : 1) : -1;
				}
			});
			// An empty lastVisits list gives null, just like a null one.
			if (!sortedList.isEmpty())
			{
				return sortedList.get(0);
			}
		}

		return null;
	}

	public boolean canUpdateLocation()
	{

		if (treeParams == null)
		{
			return false;
		}
		// Only the tree's creator may move it, and only within five minutes of creation. 1000 * 60
		// * 5 = 300000 ms, so a tree created 240000 ms ago passes and one created 360000 ms ago
		// does not.
		if (treeParams.createdBy != null &&
				UserManager.getInstance().getUserId(false).equals(treeParams.createdBy))
		{
			// A missing created_at gives false even for the creator.
			if (treeParams.getCreatedAt() != null)
			{
				return treeParams.getCreatedAt().getTime() + (1000 * 60 * 5) >= System.currentTimeMillis(); //check if tree is at most 5 minutes old
			}

		}
		return false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Written in the order the Parcel constructor reads, so a new field must go at the same
		// position in both.
		dest.writeParcelable(this.treeParams, flags);
		dest.writeStringList(this.internalImages);
		dest.writeStringList(this.externalImages);
		dest.writeList(this.lastVisits);
		dest.writeInt(this.potencialPointsGain);
		dest.writeByte((byte) (this.needsWater ? 1 : 0));
		// writeValue lets a null percentage survive the round trip, which writeFloat could not.
		dest.writeValue(this.wateredPercentage);
		dest.writeString(this.approximateAddress);
		dest.writeString(this.treeWebUrl);
	}

	protected TreeDetail(Parcel in)
	{
		this.treeParams = in.readParcelable(TreeParams.class.getClassLoader());
		this.internalImages = in.createStringArrayList();
		this.externalImages = in.createStringArrayList();
		// The list is created before readList fills it, so lastVisits is never null after
		// unparcelling.
		this.lastVisits = new ArrayList<Visit>();
		in.readList(this.lastVisits, Visit.class.getClassLoader());
		this.potencialPointsGain = in.readInt();
		this.needsWater = in.readByte() != 0;
		this.wateredPercentage = (Float) in.readValue(Float.class.getClassLoader());
		this.approximateAddress = in.readString();
		this.treeWebUrl = in.readString();
	}

	public static final Parcelable.Creator<TreeDetail> CREATOR = new Parcelable.Creator<TreeDetail>()
	{
		@Override
		public TreeDetail createFromParcel(Parcel source)
		{
			return new TreeDetail(source);
		}

		@Override
		public TreeDetail[] newArray(int size)
		{
			return new TreeDetail[size];
		}
	};
}
