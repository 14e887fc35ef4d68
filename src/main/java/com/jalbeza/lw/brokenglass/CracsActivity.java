package com.jalbeza.lw.brokenglass;

import android.app.Activity;
import android.os.Bundle;

import com.jalbeza.lw.brokenglass.view.CrackView;

/**
 * Opened by the home-screen widget: a full-screen CrackView in a see-through window, where a tap
 * adds a crack and a double tap removes one.
 */
public class CracsActivity extends Activity implements Const {
	private CrackView crackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		crackView = new CrackView(this);
		// Built as in the overlay service, so the widget screen and the overlay look alike.
		crackView.setBaseBackground(CrackedScreenService.prankBackground(this, crackView));
		setContentView(crackView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The view is paused whenever the activity leaves the foreground.
		crackView.onPause();
	}
}
