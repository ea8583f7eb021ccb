/*
 * Binds StoryTextActivity's textView field to the view with id textView, searching the activity's
 * window unless a root view is given. The lookup is required, so a missing view fails at
 * construction. unbind clears the field and throws IllegalStateException on a second call.
 */
package cz.privotec.treecheck.activities.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class StoryTextActivity_ViewBinding implements Unbinder {
  private StoryTextActivity target;

  @UiThread
  public StoryTextActivity_ViewBinding(StoryTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryTextActivity_ViewBinding(StoryTextActivity target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
