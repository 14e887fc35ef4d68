/*
 * Looks up the banner container in the activity's view hierarchy and stores it in the activity's
 * field at construction, then clears that field on unbind.
 */
package com.jalbeza.lw.brokenglass;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrokenGlassCustomBackgroundActivity_ViewBinding implements Unbinder {
  private BrokenGlassCustomBackgroundActivity target;

  public BrokenGlassCustomBackgroundActivity_ViewBinding(
      BrokenGlassCustomBackgroundActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public BrokenGlassCustomBackgroundActivity_ViewBinding(BrokenGlassCustomBackgroundActivity target,
      View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BrokenGlassCustomBackgroundActivity target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerContainer = null;
  }
}
