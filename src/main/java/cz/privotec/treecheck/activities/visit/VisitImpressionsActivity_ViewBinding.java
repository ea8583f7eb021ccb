/*
 * Wires the impressions activity's eleven layout fields to views found by id under a root view and
 * clears them again on unbind. The one-argument constructor uses the activity window's decor view
 * as that root. Each lookup is required, so a missing or wrongly typed view fails during
 * construction rather than later when the field is used.
 */
package cz.privotec.treecheck.activities.visit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class VisitImpressionsActivity_ViewBinding implements Unbinder
{
	private VisitImpressionsActivity target;

	public VisitImpressionsActivity_ViewBinding(VisitImpressionsActivity target)
	{
		this(target, target.getWindow().getDecorView());
	}

	public VisitImpressionsActivity_ViewBinding(VisitImpressionsActivity target, View source)
	{
		this.target = target;

		target.level1 = Utils.findRequiredViewAsType(source, R.id.level_1, "field 'level1'", LinearLayout.class);
		target.level2 = Utils.findRequiredViewAsType(source, R.id.level_2, "field 'level2'", LinearLayout.class);
		target.level3 = Utils.findRequiredViewAsType(source, R.id.level_3, "field 'level3'", LinearLayout.class);
		target.level4 = Utils.findRequiredViewAsType(source, R.id.level_4, "field 'level4'", LinearLayout.class);
		target.level5 = Utils.findRequiredViewAsType(source, R.id.level_5, "field 'level5'", LinearLayout.class);
		target.level6 = Utils.findRequiredViewAsType(source, R.id.level_6, "field 'level6'", LinearLayout.class);
		target.thankRL = Utils.findRequiredViewAsType(source, R.id.thank_rl, "field 'thankRL'", RelativeLayout.class);
		target.thankTV = Utils.findRequiredViewAsType(source, R.id.thank_tv, "field 'thankTV'", TextView.class);
		target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'continueBtn'", LinearLayout.class);
		target.continueTV = Utils.findRequiredViewAsType(source, R.id.continue_tv, "field 'continueTV'", TextView.class);
		target.titleTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTV'", TextView.class);
	}

	@Override
	public void unbind()
	{
		VisitImpressionsActivity target = this.target;
		// A second unbind finds the target already null and throws, so each binding can be cleared
		// only once.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		// The target is dropped before the fields are nulled, so any later call sees the cleared
		// state.
		this.target = null;

		target.level1 = null;
		target.level2 = null;
		target.level3 = null;
		target.level4 = null;
		target.level5 = null;
		target.level6 = null;
		target.thankRL = null;
		target.thankTV = null;
		target.continueBtn = null;
		target.continueTV = null;
		target.titleTV = null;
	}
}
