/*
 * Connects GenusDetailActivity's view fields to views looked up by id, either in the activity's
 * decor view or in a given root view. Each lookup is required and typed, so a missing id or a view
 * of the wrong class fails at binding time rather than on first use.
 */
package cz.privotec.treecheck.activities.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.views.WikiDescriptionView;

public class GenusDetailActivity_ViewBinding implements Unbinder {
  private GenusDetailActivity target;

  public GenusDetailActivity_ViewBinding(GenusDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GenusDetailActivity_ViewBinding(GenusDetailActivity target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.genusTV = Utils.findRequiredViewAsType(source, R.id.genus_tv, "field 'genusTV'", TextView.class);
    target.kindsContent = Utils.findRequiredViewAsType(source, R.id.kinds_content_ll, "field 'kindsContent'", LinearLayout.class);
    target.kindsTV = Utils.findRequiredViewAsType(source, R.id.kinds_tv, "field 'kindsTV'", TextView.class);
    target.kindsLl = Utils.findRequiredViewAsType(source, R.id.kinds_ll, "field 'kindsLl'", LinearLayout.class);
    target.wiki = Utils.findRequiredViewAsType(source, R.id.wikiDescriptionView, "field 'wiki'", WikiDescriptionView.class);
  }

  @Override
  public void unbind() {
    GenusDetailActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity keeps no references to its views after unbinding.
    target.imageView = null;
    target.genusTV = null;
    target.kindsContent = null;
    target.kindsTV = null;
    target.kindsLl = null;
    target.wiki = null;
  }
}
