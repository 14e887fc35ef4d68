/*
 * Builds a scrollable list of cross-promotion rows from ads stored on the device. The ads are
 * loaded once, when the view is constructed. Each ad becomes an 80dp black row holding an icon
 * that Picasso loads, the ad title, and a fixed right-aligned drawable. A 1dp white line separates
 * each row from the next. Tapping a row constructs a ClickAdsRx for that ad and then starts an
 * ACTION_VIEW intent on the ad's link, so the Context passed in must be able to start activities.
 */
package com.jalbeza.lw.brokenglass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.ClickAdsRx;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.jalbeza.lw.brokenglass.helpers.Preferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InitializeListViewAds extends ScrollView {

	/**
	 * Used to create every child view, to resolve display density in dpToPx and to start the link
	 * intent.
	 */
	Context context;
	/**
	 * Read once from preferences at construction, defaulting to false when nothing is stored.
	 */
	boolean isPremium;
	
	public InitializeListViewAds(Context c) {
		super(c);
		context = c;
		isPremium = Preferences.getBoolean(context,Preferences.Keys.Premium,false);
		// Must run after context is assigned, because every view builder and dpToPx call reads
		// that field.
		initListView();
	}
	
	private ImageView createImageViewAppIcon(List<LinkedAd> cross, int i) {
		ImageView imageViewAppIcon = new ImageView(context);
		// The 80dp square matches the 80dp row height set in initListView, so the icon fills the
		// row vertically.
		RelativeLayout.LayoutParams imageViewAppIconLayoutParams = new RelativeLayout.LayoutParams(dpToPx(context,80), dpToPx(context,80));
		imageViewAppIcon.setLayoutParams(imageViewAppIconLayoutParams);
		imageViewAppIcon.setPadding(dpToPx(context,5), dpToPx(context,5), 0, dpToPx(context,5));
		
		// Picasso loads the image asynchronously, so the icon stays blank until the load
		// completes.
		Picasso.get().load(cross.get(i).getImgResource()).into(imageViewAppIcon);
		return imageViewAppIcon;
	}
	
	private ImageView createImageViewGooglePlayIcon() {
		ImageView imageViewGooglePlayIcon = new ImageView(context);
		RelativeLayout.LayoutParams imageViewGooglePlayIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageViewGooglePlayIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The icon sits 20dp down from the row top and 10dp in from the right edge.
		imageViewGooglePlayIconLayoutParams.setMargins(0, dpToPx(context,20), dpToPx(context,10), 0);
		imageViewGooglePlayIcon.setLayoutParams(imageViewGooglePlayIconLayoutParams);
		imageViewGooglePlayIcon.setBackgroundResource(R.drawable.gp2_icon);
		return imageViewGooglePlayIcon;
	}
	
	private LinearLayout createLinearLayoutNativeAd() {
		return new LinearLayout(context);
	}
	
	private TextView createTextViewTitle(List<LinkedAd> cross, int i) {
		TextView textViewTitle = new TextView(context);
		RelativeLayout.LayoutParams textViewTitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewTitle.setLayoutParams(textViewTitleLayoutParams);
		// The 90dp left padding clears the 80dp icon with a 10dp gap, since the icon's own padding
		// lies inside its 80dp. The 60dp right padding keeps long titles off the right-aligned
		// icon.
		textViewTitle.setPadding(dpToPx(context,90), dpToPx(context,25), dpToPx(context,60), 0);
		textViewTitle.setTextColor(getResources().getColor(R.color.text_list_view));
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		textViewTitle.setText(cross.get(i).getTitle());
		return textViewTitle;
	}
	
	private View createViewLine() {
		View viewLine = new View(context);
		RelativeLayout.LayoutParams viewLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(context,1));
		viewLine.setLayoutParams(viewLineLayoutParams);
		viewLine.setBackgroundColor(Color.WHITE);
		return viewLine;			
	}
	
	private void initListView() {
		// If no ads are stored, the loop below adds nothing and the scroll view shows an empty
		// vertical layout.
		final List<LinkedAd> cross = new DownloadAdsRx(context,AdLocations.launcher).loadLocalAds();
		
		// This LayoutParams is the FrameLayout type that ScrollView inherits, making the list fill
		// its parent.
		LayoutParams scrollviewLayoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	    setLayoutParams(scrollviewLayoutParams);
		
		LinearLayout main_layout = new LinearLayout(context);
		main_layout.setOrientation(LinearLayout.VERTICAL);
	    for(int i=0; i<cross.size(); i++) {
	    	
			RelativeLayout relativeLayoutBox = new RelativeLayout(context);
			RelativeLayout.LayoutParams relativelayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(context,80));
			relativeLayoutBox.setLayoutParams(relativelayoutLayoutParams);
			relativeLayoutBox.setBackgroundColor(Color.BLACK);
			
			relativeLayoutBox.addView(createImageViewAppIcon(cross,i));
			relativeLayoutBox.addView(createTextViewTitle(cross,i));
			relativeLayoutBox.addView(createImageViewGooglePlayIcon());
			
	    	// The anonymous listener can only capture effectively final locals, so the loop index
	    	// is copied. cross is final for the same reason.
	    	final int finalI = i;
	    	relativeLayoutBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cross.get(finalI).getLink()));
					// The ClickAdsRx is constructed before the browser activity starts.
					new ClickAdsRx(context, cross.get(finalI));
					context.startActivity(browserIntent);
				}
			});
	    	main_layout.addView(relativeLayoutBox);
	    	
	    	// The line is added only between rows, so three ads give five children: row, line,
	    	// row, line, row.
	    	if(i!=cross.size()-1) {
	    		main_layout.addView(createViewLine());
	    	}
	    	
	    }
	    // A ScrollView accepts one direct child, so all rows and separators go inside main_layout.
	    addView(main_layout);
	}
	
	/**
	 * Scales by the screen density and rounds. For example, 5dp at density 2.75 gives 13.75, which
	 * rounds to 14px.
	 */
	public int dpToPx(Context c, int dp) {
		float val = dp;
	    float d = c.getResources().getDisplayMetrics().density;
	    return Math.round(val * d);
	}

	/**
	 * Inverts dpToPx, but rounding makes round trips inexact: 14px at density 2.75 gives 5.09,
	 * which rounds back to 5dp.
	 */
	public int pxToDp(Context c, int px) {
		float val = px;
	    float d = c.getResources().getDisplayMetrics().density;
	    return Math.round(val / d);
	}
	
}
