/*
 * Binds the map activity's map view, OK area, skip button and back button to views found by id,
 * failing at construction if one is missing or of another type. unbind clears them once and throws
 * if called again.
 */
package cz.privotec.treecheck.activities.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import cz.privotec.treecheck.R;

public class VisitMapActivity_ViewBinding implements Unbinder
{
	private VisitMapActivity target;

	public VisitMapActivity_ViewBinding(VisitMapActivity target)
	{
		// Without an explicit root, the lookups search the whole window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public VisitMapActivity_ViewBinding(VisitMapActivity target, View source)
	{
		this.target = target;

		target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
		target.okLl = Utils.findRequiredViewAsType(source, R.id.okLl, "field 'okLl'", LinearLayout.class);
		target.skipBtn = Utils.findRequiredViewAsType(source, R.id.skipBtn, "field 'skipBtn'", ImageView.class);
		target.backBtn = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backBtn'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		VisitMapActivity target = this.target;
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mapView = null;
		target.okLl = null;
		target.skipBtn = null;
		target.backBtn = null;
	}
}
