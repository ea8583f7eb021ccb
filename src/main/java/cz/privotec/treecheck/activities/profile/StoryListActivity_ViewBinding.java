/*
 * Binds StoryListActivity's recyclerView field to the recycler_view view, searching the activity's
 * window by default or a given root view, and clears the field in unbind. The lookup is required,
 * so a missing view fails at construction, and a second unbind call throws IllegalStateException.
 */
package cz.privotec.treecheck.activities.profile;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class StoryListActivity_ViewBinding implements Unbinder {
  private StoryListActivity target;

  @UiThread
  public StoryListActivity_ViewBinding(StoryListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryListActivity_ViewBinding(StoryListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
