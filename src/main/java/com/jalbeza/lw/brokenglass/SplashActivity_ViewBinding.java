/*
 * Finds the logo image view in the splash activity's hierarchy, stores it in the activity's field,
 * and clears it on unbind.
 */
package com.jalbeza.lw.brokenglass;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or its view is not an ImageView.
    target.imageViewCMLogo = Utils.findRequiredViewAsType(source, R.id.imageViewCMLogo, "field 'imageViewCMLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewCMLogo = null;
  }
}
