/*
 * Binds the activity's annotated view fields to the views with the matching ids, and unbind sets
 * all of those fields back to null.
 */
package cz.privotec.treecheck.activities.tree;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.views.TreeInfoView;

public class TreeDetailActivity_ViewBinding implements Unbinder {
  private TreeDetailActivity target;

  public TreeDetailActivity_ViewBinding(TreeDetailActivity target) {
    // Looks the views up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public TreeDetailActivity_ViewBinding(TreeDetailActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the given type; the quoted field name is
    // used in the error message.
    target.dismissImageView = Utils.findRequiredViewAsType(source, R.id.dismiss_iv, "field 'dismissImageView'", ImageView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.tree_info_view, "field 'infoView'", TreeInfoView.class);
    target.allInfoBtn = Utils.findRequiredViewAsType(source, R.id.all_info_btn, "field 'allInfoBtn'", Button.class);
    target.allImpressionsBtn = Utils.findRequiredViewAsType(source, R.id.all_impressions_btn, "field 'allImpressionsBtn'", Button.class);
    target.visitMeBtn = Utils.findRequiredViewAsType(source, R.id.visit_me_btn, "field 'visitMeBtn'", Button.class);
    target.reportIssueBtn = Utils.findRequiredViewAsType(source, R.id.report_issue_btn, "field 'reportIssueBtn'", ImageButton.class);
    target.significantLl = Utils.findRequiredViewAsType(source, R.id.significant_Ll, "field 'significantLl'", LinearLayout.class);
    target.significantInfoTv = Utils.findRequiredViewAsType(source, R.id.significant_info_tv, "field 'significantInfoTv'", TextView.class);
  }

  @Override
  public void unbind() {
    TreeDetailActivity target = this.target;
    // A second unbind call throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dismissImageView = null;
    target.infoView = null;
    target.allInfoBtn = null;
    target.allImpressionsBtn = null;
    target.visitMeBtn = null;
    target.reportIssueBtn = null;
    target.significantLl = null;
    target.significantInfoTv = null;
  }
}
