/*
 * Binds UserNameActivity's seven view fields to the views with matching ids in a given root, and
 * clears them again in unbind.
 */
package cz.privotec.treecheck.activities.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.privotec.treecheck.R;

public class UserNameActivity_ViewBinding implements Unbinder {
  private UserNameActivity target;

  public UserNameActivity_ViewBinding(UserNameActivity target) {
    // Without an explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UserNameActivity_ViewBinding(UserNameActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type, so
    // the layout must contain all seven views.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTV'", TextView.class);
    target.usernameET = Utils.findRequiredViewAsType(source, R.id.username_et, "field 'usernameET'", EditText.class);
    target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'continueBtn'", Button.class);
    target.infoTV = Utils.findRequiredViewAsType(source, R.id.info_tv, "field 'infoTV'", TextView.class);
    target.anonymLl = Utils.findRequiredViewAsType(source, R.id.anonym_ll, "field 'anonymLl'", LinearLayout.class);
    target.anonymIV = Utils.findRequiredViewAsType(source, R.id.anonym_iv, "field 'anonymIV'", ImageView.class);
    target.anonymTv = Utils.findRequiredViewAsType(source, R.id.anonym_tv, "field 'anonymTv'", TextView.class);
  }

  /**
   * This can run only once: a second call throws because target is already null. Nulling the
   * fields drops the activity's references to its views.
   */
  @Override
  public void unbind() {
    UserNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.usernameET = null;
    target.continueBtn = null;
    target.infoTV = null;
    target.anonymLl = null;
    target.anonymIV = null;
    target.anonymTv = null;
  }
}
