/*
 * Looks up seven views in the launcher activity's hierarchy, assigns each to a field on the
 * activity, and nulls all seven on unbind. Each lookup throws if its id is missing or the view has
 * the wrong widget type, so the layout must contain all of them.
 */
package com.jalbeza.lw.brokenglass;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
    target.buttonSetWallpaper = Utils.findRequiredViewAsType(source, R.id.buttonSetWallpaper, "field 'buttonSetWallpaper'", Button.class);
    // The buttonSettings field is bound to the view with id buttonCrackedScreenPrank; field name
    // and id differ.
    target.buttonSettings = Utils.findRequiredViewAsType(source, R.id.buttonCrackedScreenPrank, "field 'buttonSettings'", Button.class);
    target.buttonRemoveAds = Utils.findRequiredViewAsType(source, R.id.buttonRemoveAds, "field 'buttonRemoveAds'", Button.class);
    // This field is cast to RelativeLayout, so the layout must declare this id as a RelativeLayout
    // or a subclass.
    target.textViewRecommendedAppsHelper = Utils.findRequiredViewAsType(source, R.id.textViewRecommendedAppsHelper, "field 'textViewRecommendedAppsHelper'", RelativeLayout.class);
    target.list_view_box = Utils.findRequiredViewAsType(source, R.id.list_view_box, "field 'list_view_box'", RelativeLayout.class);
    target.testButton = Utils.findRequiredViewAsType(source, R.id.testButton, "field 'testButton'", Button.class);
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind throws here.
    this.target = null;

    target.bannerContainer = null;
    target.buttonSetWallpaper = null;
    target.buttonSettings = null;
    target.buttonRemoveAds = null;
    target.textViewRecommendedAppsHelper = null;
    target.list_view_box = null;
    target.testButton = null;
  }
}
