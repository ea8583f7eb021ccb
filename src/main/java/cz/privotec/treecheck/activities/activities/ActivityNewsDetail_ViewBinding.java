/*
 * Wires the news detail screen's four views into the activity's fields and clears them again. The
 * one-argument constructor searches the activity's whole window. unbind nulls its own target
 * before clearing the fields, so a second unbind throws instead of touching the activity.
 */
package cz.privotec.treecheck.activities.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

/**
 * Binds the news detail's required views; lookup fails with an exception if an id is missing from
 * the layout.
 */
public class ActivityNewsDetail_ViewBinding implements Unbinder {
  private ActivityNewsDetail target;

  @UiThread
  public ActivityNewsDetail_ViewBinding(ActivityNewsDetail target) {
    // The window's decor view is the search root, so the views are found anywhere in the content
    // view. setContentView must already have been called, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityNewsDetail_ViewBinding(ActivityNewsDetail target, View source) {
    this.target = target;

    // Each lookup both finds the view and checks its class. The quoted field name appears in the
    // exception message when the id or the type does not match.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTv'", TextView.class);
    target.linkButton = Utils.findRequiredViewAsType(source, R.id.link_button, "field 'linkButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityNewsDetail target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the activity with no references to its views once unbinding is
    // done.
    target.imageView = null;
    target.dateTv = null;
    target.contentTv = null;
    target.linkButton = null;
  }
}
