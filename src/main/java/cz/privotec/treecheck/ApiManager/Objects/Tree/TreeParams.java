/*
 * Carries a tree's core attributes as mapped from JSON and makes them Parcelable. getName picks a
 * localized common name, with the Latin name as fallback. The significant-label getters look only
 * at the first label. getCreatedAt turns the raw created_at number into a Date on first use and
 * keeps it. writeToParcel stores treeInfo by hand as a count followed by key and value pairs, and
 * the Parcel constructor reads every field back in the same order.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.ApiManager.Objects.SignificantLabel;
import cz.privotec.treecheck.TCApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeParams implements Parcelable
{
	public final Integer id;
	public final String acode;
	public final Double lat;
	public final Double lon;

	@SerializedName("latin_name")
	public final String latinName;

	public final Float spread;

	public final Integer vitality;


	@SerializedName("common_names")
	public final List<HashMap<String, String>> commonNames;

	@SerializedName("tree_details")
	public final HashMap<String, LocalizedTreeDetailInfo> treeInfo;

	public final String icon;

	@SerializedName("trunk_width")
	public final Float trunkWidth;

	public final boolean significant;

	/**
	 * url of significant tree info
	 */
	@SerializedName("significant_url")
	public final String significantUrl;

	@SerializedName("significant_icon")
	public final String significantIconUrl;

	@SerializedName("significant_labels")
	public final List<SignificantLabel> significantLabels;

	@SerializedName("created_at")
	private final Double _createdAt;

	@SerializedName("created_by")
	public final String createdBy;

	/**
	 * Cache filled by getCreatedAt. It is not parcelled, so after unparcelling it is rebuilt from
	 * _createdAt on the first call.
	 */
	private Date createdAt;

	public String getName()
	{
		return getName(null);
	}

	public String getName(String language)
	{
		// Maps in commonNames are scanned in list order, and the first one holding the language
		// key wins. E.g. [{en: Oak}, {cs: Dub}] with "cs" gives "Dub"; with "de", or with no
		// common names, latinName is returned.
		if (commonNames != null && commonNames.size() > 0)
		{
			if (language == null)
			{
				// A null language falls back to the application's default language, which is how
				// getName() with no argument works.
				language = TCApplication.mInstance.defaultTCLanguage();
			}

			for (HashMap<String, String> map : commonNames)
			{

				if (map.containsKey(language))
				{
					return map.get(language);
				}
			}
		}
		return latinName;
	}

	public TreeParams(
			Integer id,
			String acode,
			Double lat,
			Double lon,
			String latinName,
			Float spread,

			Integer vitality,

			List<HashMap<String, String>> commonNames,
			HashMap<String, LocalizedTreeDetailInfo> treeInfo,
			String icon,

			Float trunkWidth,
			boolean significant,
			List<SignificantLabel> labels,

			String significantUrl,
			String significantIconUrl,

			String createdBy,
			Double createdAt)
	{
		this.id = id;
		this.acode = acode;
		this.lat = lat;
		this.lon = lon;
		this.latinName = latinName;
		this.spread = spread;
		this.vitality = vitality;

		this.commonNames = commonNames;
		this.treeInfo = treeInfo;

		this.icon = icon;

		this.trunkWidth = trunkWidth;

		this.significant = significant;
		this.significantLabels = labels;
		this.significantUrl = significantUrl;
		this.significantIconUrl = significantIconUrl;

		this.createdBy = createdBy;
		this._createdAt = createdAt;

	}

	public List<SignificantLabel> getSignificantLabels()
	{
		return this.significantLabels;
	}

	public String getSignificantText()
	{
		// Only the first label is used; further labels are reachable through getSignificantLabels.
		if (this.significantLabels != null && !this.significantLabels.isEmpty())
		{
			return this.significantLabels.get(0).getSignificantText();
		}
		return null;
	}

	public String getSignificantIcon()
	{
		if (this.significantLabels != null && !this.significantLabels.isEmpty())
		{
			return this.significantLabels.get(0).getIconUrl();
		}
		return null;
	}

	public Date getCreatedAt()
	{
		// Converts once and caches the result. While _createdAt is null, nothing is cached and
		// null is returned on each call. Example: 1.5E12 becomes the Date 1500000000000 ms after
		// the epoch.
		if (this.createdAt == null && this._createdAt != null)
		{
			this.createdAt = new Date(this._createdAt.longValue());
		}
		return this.createdAt;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here must match the Parcel constructor field for field, including icon before
		// commonNames. writeValue keeps null boxed numbers distinct from zero.
		dest.writeValue(this.id);
		dest.writeString(this.acode);
		dest.writeValue(this.lat);
		dest.writeValue(this.lon);
		dest.writeString(this.latinName);
		dest.writeValue(this.spread);
		dest.writeValue(this.vitality);
		dest.writeString(this.icon);
		dest.writeList(this.commonNames);
		dest.writeValue(this.trunkWidth);
		dest.writeByte((byte) (this.significant ? 1 : 0));
		dest.writeString(this.significantUrl);
		dest.writeString(this.significantIconUrl);
		dest.writeTypedList(this.significantLabels);
		dest.writeValue(this._createdAt);
		dest.writeString(this.createdBy);
		// A null treeInfo is written as an empty map, since the Parcel constructor always reads the
		// count.
		dest.writeInt(this.treeInfo != null ? this.treeInfo.size() : 0);
		if (this.treeInfo != null)
		{
			for (Map.Entry<String, LocalizedTreeDetailInfo> entry : this.treeInfo.entrySet())
			{
				// Each entry is a key followed by its value, the pairing the constructor's loop
				// reads back.
				dest.writeString(entry.getKey());
				dest.writeParcelable(entry.getValue(), flags);
			}
		}

	}

	protected TreeParams(Parcel in)
	{
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.acode = in.readString();
		this.lat = (Double) in.readValue(Double.class.getClassLoader());
		this.lon = (Double) in.readValue(Double.class.getClassLoader());
		this.latinName = in.readString();
		this.spread = (Float) in.readValue(Float.class.getClassLoader());
		this.vitality = (Integer) in.readValue(Integer.class.getClassLoader());
		this.icon = in.readString();
		this.commonNames = new ArrayList<HashMap<String, String>>();
		// commonNames is created before readList fills it, so it is never null after unparcelling.
		in.readList(this.commonNames, HashMap.class.getClassLoader());
		this.trunkWidth = (Float) in.readValue(Float.class.getClassLoader());
		this.significant = in.readByte() != 0;
		this.significantUrl = in.readString();
		this.significantIconUrl = in.readString();
		this.significantLabels = in.createTypedArrayList(SignificantLabel.CREATOR);
		this._createdAt = (Double) in.readValue(Double.class.getClassLoader());
		this.createdBy = in.readString();
		// The count written by writeToParcel drives the loop. A null treeInfo comes back as an
		// empty map, which getTreeInfoForLang in TreeDetail treats like null through its size
		// check.
		int treeInfoSize = in.readInt();
		this.treeInfo = new HashMap<String, LocalizedTreeDetailInfo>();
		for (int i = 0; i < treeInfoSize; i++)
		{
			String key = in.readString();
			LocalizedTreeDetailInfo value = in.readParcelable(LocalizedTreeDetailInfo.class.getClassLoader());
			this.treeInfo.put(key, value);
		}
	}

	public static final Parcelable.Creator<TreeParams> CREATOR = new Parcelable.Creator<TreeParams>()
	{
		@Override
		public TreeParams createFromParcel(Parcel source)
		{
			return new TreeParams(source);
		}

		@Override
		public TreeParams[] newArray(int size)
		{
			return new TreeParams[size];
		}
	};
}
