/*
 * Connects ProfileActivity's six view fields to the views with matching ids and releases them
 * again. The one-argument constructor searches the activity's window decor view; the two-argument
 * one searches any given root. Each lookup is required, so a missing or wrongly typed view fails
 * at construction. unbind nulls the fields and may run only once; a second call throws
 * IllegalStateException.
 */
package cz.privotec.treecheck.activities.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Uses the whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    target.trophiesLl = Utils.findRequiredViewAsType(source, R.id.trophies_ll, "field 'trophiesLl'", LinearLayout.class);
    target.username_tv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'username_tv'", TextView.class);
    target.level_tv = Utils.findRequiredViewAsType(source, R.id.level_tv, "field 'level_tv'", TextView.class);
    target.catalog_tv = Utils.findRequiredViewAsType(source, R.id.catalog_tv, "field 'catalog_tv'", TextView.class);
    target.my_herbal_tv = Utils.findRequiredViewAsType(source, R.id.my_herbal_tv, "field 'my_herbal_tv'", TextView.class);
    target.lock_story_tv = Utils.findRequiredViewAsType(source, R.id.lock_story_tv, "field 'lock_story_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trophiesLl = null;
    target.username_tv = null;
    target.level_tv = null;
    target.catalog_tv = null;
    target.my_herbal_tv = null;
    target.lock_story_tv = null;
  }
}
