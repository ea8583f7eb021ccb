/*
 * Pairs calculated values with transevaporation data for a tree and parcels both in order.
 * getUnitString formats a number with its unit for display.
 */
package cz.privotec.treecheck.ApiManager.Objects.Tree;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCHelper;

public class TreeEvapotranspiration implements Parcelable {

	@SerializedName("calculated_values")
	public final CalculatedValues calculatedValues;

	@SerializedName("transevaporation")
	public final Transevaporation transevaporation;

	public String getUnitString(double value, String valueUnit, String defaultUnit)
	{
		if (valueUnit != null)
		{
			Integer pluralId = null;

			// Only "liters" and "l" map to a plural resource. The count that picks the plural form
			// is the value cut to an int, e.g. 2.7 liters selects the form for 2.
			if (valueUnit.equals("liters") || valueUnit.equals("l"))
			{
				pluralId = R.plurals.plural_liters;
			}
			if (pluralId != null)
			{
				return String.format(LocaleHelper.getQuantityString(pluralId, (int)value), TCHelper.doubleToStringNoDecimal(value));
			} else
			{
				// Any other unit keeps one decimal, e.g. 3.14 with "mm" gives "3.1 mm".
				// String.format uses the default locale, so the decimal mark may be a comma.
				return String.format("%.1f %s", value, valueUnit);
			}
		} else
		{
			// With no unit, the value is rounded to a whole number and defaultUnit is used, e.g.
			// 12.6 and "mm" give "13 mm".
			return String.format("%.0f %s", value, defaultUnit);
		}
	}

	public TreeEvapotranspiration(CalculatedValues calculatedValues, Transevaporation transevaporation)
	{
		this.calculatedValues = calculatedValues;
		this.transevaporation = transevaporation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.calculatedValues, flags);
		dest.writeParcelable(this.transevaporation, flags);
	}

	protected TreeEvapotranspiration(Parcel in) {
		this.calculatedValues = in.readParcelable(CalculatedValues.class.getClassLoader());
		this.transevaporation = in.readParcelable(Transevaporation.class.getClassLoader());
	}

	public static final Creator<TreeEvapotranspiration> CREATOR = new Creator<TreeEvapotranspiration>() {
		@Override
		public TreeEvapotranspiration createFromParcel(Parcel source) {
			return new TreeEvapotranspiration(source);
		}

		@Override
		public TreeEvapotranspiration[] newArray(int size) {
			return new TreeEvapotranspiration[size];
		}
	};
}
