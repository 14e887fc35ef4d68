/*
 * Binds the free-apps list field and attaches a click handler on the close-ads button that calls
 * the activity's buttonCloseAds; unbind nulls the field and detaches the handler. The button view
 * is kept in a field only so unbind can reach it again.
 */
package com.jalbeza.lw.brokenglass;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CrosspromoActivity_ViewBinding implements Unbinder {
  private CrosspromoActivity target;

  private View buttonCloseAdsView;

  public CrosspromoActivity_ViewBinding(CrosspromoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CrosspromoActivity_ViewBinding(final CrosspromoActivity target, View source) {
    this.target = target;

    View view;
    target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", ListView.class);
    view = Utils.findRequiredView(source, R.id.buttonCloseAds, "method 'buttonCloseAds'");
    buttonCloseAdsView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables, so a burst of
    // taps does not call buttonCloseAds several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonCloseAds();
      }
    });
  }

  @Override
  public void unbind() {
    CrosspromoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewFreeApps = null;

    // Removing the listener drops its captured reference to the target activity.
    buttonCloseAdsView.setOnClickListener(null);
    buttonCloseAdsView = null;
  }
}
