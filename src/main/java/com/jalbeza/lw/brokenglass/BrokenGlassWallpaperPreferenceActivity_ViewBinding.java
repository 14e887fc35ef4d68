/*
 * Fills the activity's banner container field from a view root at construction and nulls it on
 * unbind. The one-argument constructor searches the window's decor view, while the two-argument
 * one accepts any root view.
 */
package com.jalbeza.lw.brokenglass;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrokenGlassWallpaperPreferenceActivity_ViewBinding implements Unbinder {
  private BrokenGlassWallpaperPreferenceActivity target;

  public BrokenGlassWallpaperPreferenceActivity_ViewBinding(
      BrokenGlassWallpaperPreferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BrokenGlassWallpaperPreferenceActivity_ViewBinding(
      BrokenGlassWallpaperPreferenceActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BrokenGlassWallpaperPreferenceActivity target = this.target;
    // A null target means this binding was already unbound, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerContainer = null;
  }
}
