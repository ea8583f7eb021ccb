/*
 * Binds a TreeDetailAllInfoActivity to the views of its layout using ButterKnife. The constructor
 * looks up each required view by id and stores it in the activity's fields, and unbind() later
 * clears the same fields. The one-argument constructor searches the activity's whole window, and a
 * binding can be unbound only once.
 */
package cz.privotec.treecheck.activities.tree;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.views.WikiDescriptionView;

public class TreeDetailAllInfoActivity_ViewBinding implements Unbinder {
  private TreeDetailAllInfoActivity target;

  public TreeDetailAllInfoActivity_ViewBinding(TreeDetailAllInfoActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be found
    // by id.
    this(target, target.getWindow().getDecorView());
  }

  public TreeDetailAllInfoActivity_ViewBinding(TreeDetailAllInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a finished binding never leaves a null or mistyped view in the activity.
    target.locationItem = Utils.findRequiredViewAsType(source, R.id.location_item, "field 'locationItem'", LinearLayout.class);
    target.treeDiameterItem = Utils.findRequiredViewAsType(source, R.id.treeDiameter_item, "field 'treeDiameterItem'", LinearLayout.class);
    target.crownDiameter_item = Utils.findRequiredViewAsType(source, R.id.crownDiameter_item, "field 'crownDiameter_item'", LinearLayout.class);
    target.leafAreaItem = Utils.findRequiredViewAsType(source, R.id.leafArea_item, "field 'leafAreaItem'", LinearLayout.class);
    target.coolingEffectTv = Utils.findRequiredViewAsType(source, R.id.cooling_effect_tv, "field 'coolingEffectTv'", TextView.class);
    target.coolingSubtitleEffectTv = Utils.findRequiredViewAsType(source, R.id.cooling_effect_subtitle_tv, "field 'coolingSubtitleEffectTv'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager2.class);
    target.wiki = Utils.findRequiredViewAsType(source, R.id.wikiDescriptionView, "field 'wiki'", WikiDescriptionView.class);
  }

  @Override
  public void unbind() {
    TreeDetailAllInfoActivity target = this.target;
    // Clearing target first marks this binding as spent, so a second call finds null and throws
    // instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationItem = null;
    target.treeDiameterItem = null;
    target.crownDiameter_item = null;
    target.leafAreaItem = null;
    target.coolingEffectTv = null;
    target.coolingSubtitleEffectTv = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.wiki = null;
  }
}
