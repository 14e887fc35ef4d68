/*
 * Fills the activity's banner container field from a view root when constructed and clears it on
 * unbind; each binding may be unbound only once.
 */
package com.jalbeza.lw.brokenglass;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrokenGlassPreferenceActivity_ViewBinding implements Unbinder {
  private BrokenGlassPreferenceActivity target;

  public BrokenGlassPreferenceActivity_ViewBinding(BrokenGlassPreferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BrokenGlassPreferenceActivity_ViewBinding(BrokenGlassPreferenceActivity target,
      View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is absent or its view is not a
    // RelativeLayout.
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BrokenGlassPreferenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.bannerContainer = null;
  }
}
