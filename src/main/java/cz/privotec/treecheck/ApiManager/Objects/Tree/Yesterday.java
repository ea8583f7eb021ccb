/*
 * Holds one past day's water evaporation amount with its unit string and carries both through a
 * Parcel.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
	 * Water evaporation of the past day with its unit
	 */
	public class Yesterday implements Parcelable
	{
		@SerializedName("water_evaporation")
		public final double value;

		@SerializedName("water_evaporation_unit")
		public final String unit;

		/**
		 * Parameters come unit first and value second, the reverse of the field declarations.
		 */
		public Yesterday(String unit, double value){
			this.unit = unit;
			this.value = value;
		}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Unit is written before value, and the Parcel constructor reads them in that order.
			// value is a primitive double, so it cannot be null.
			dest.writeString(this.unit);
			dest.writeDouble(this.value);
		}

		protected Yesterday(Parcel in) {
			this.unit = in.readString();
			this.value = in.readDouble();
		}

		public static final Parcelable.Creator<Yesterday> CREATOR = new Parcelable.Creator<Yesterday>() {
			@Override
			public Yesterday createFromParcel(Parcel source) {
				return new Yesterday(source);
			}

			@Override
			public Yesterday[] newArray(int size) {
				return new Yesterday[size];
			}
		};
	}
