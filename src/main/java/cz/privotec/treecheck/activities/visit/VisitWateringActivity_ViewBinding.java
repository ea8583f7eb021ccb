/*
 * Butter Knife binding that fills the @BindView fields of VisitWateringActivity. Each view is
 * looked up by id in the source view, the window's decor view by default, and cast to the field's
 * type. unbind clears the fields again.
 */
package cz.privotec.treecheck.activities.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class VisitWateringActivity_ViewBinding implements Unbinder {
  private VisitWateringActivity target;

  public VisitWateringActivity_ViewBinding(VisitWateringActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitWateringActivity_ViewBinding(VisitWateringActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or has another type; the quoted name
    // appears in that error.
    target.level1 = Utils.findRequiredViewAsType(source, R.id.level_1, "field 'level1'", LinearLayout.class);
    target.level2 = Utils.findRequiredViewAsType(source, R.id.level_2, "field 'level2'", LinearLayout.class);
    target.level3 = Utils.findRequiredViewAsType(source, R.id.level_3, "field 'level3'", LinearLayout.class);
    target.level4 = Utils.findRequiredViewAsType(source, R.id.level_4, "field 'level4'", LinearLayout.class);
    target.level5 = Utils.findRequiredViewAsType(source, R.id.level_5, "field 'level5'", LinearLayout.class);
    target.continueIV = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'continueIV'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTV'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitWateringActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.level1 = null;
    target.level2 = null;
    target.level3 = null;
    target.level4 = null;
    target.level5 = null;
    target.continueIV = null;
    target.titleTV = null;
  }
}
