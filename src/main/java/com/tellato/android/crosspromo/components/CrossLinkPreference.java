/*
 * Turns one LinkedAd into a preference row. The constructor sets the title. onCreateView inflates
 * the row and onBindView fills its icon and title each time the row is bound. onClick notifies the
 * listener, starts a view intent on the ad's link and records the click. The layout and both
 * listeners come from setters, so they must be set before the row is first created or bound to
 * affect it.
 */
package com.tellato.android.crosspromo.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.crosspromo.dto.LinkedAd;
import com.squareup.picasso.Picasso;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.crosspromo.ClickAdsRx;
import com.tellato.android.crosspromo.OnCrossClickListener;
import com.tellato.android.crosspromo.OnCrossViewListener;

/**
 * One cross-promo ad as a preference row (icon and title, from item_ad or the given layout). A tap
 * tells the click listener, opens the ad's link and records the click, like a row of AdAdapter.
 */
public class CrossLinkPreference extends Preference {

    private static final String TAG = "CrossPromo";

    /**
     * Required: the constructor calls getTitle on it at once, so a null ad fails there.
     */
    private final LinkedAd linkedAd;
    private OnCrossClickListener onCrossClickListener = null;
    private OnCrossViewListener onCrossViewListener = null;
    /**
     * Boxed so that null can mean "not set", which selects R.layout.item_ad.
     */
    private Integer adLayout = null;
    /**
     * onBindView runs on every rebind, for example when the list scrolls or refreshes, so this
     * flag limits onItemView to one call per preference instance.
     */
    private boolean viewSent = false;

    public CrossLinkPreference(Context context, LinkedAd linkedAd) {
        super(context);
        this.linkedAd = linkedAd;
        setTitle(linkedAd.getTitle());
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Whichever layout is used must contain imageAdIcon and textViewAdTitle, because
        // onBindView looks them up and uses them without null checks.
        return inflater.inflate(adLayout != null ? adLayout.intValue() : R.layout.item_ad, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView imageAdIcon = view.findViewById(R.id.imageAdIcon);
        // A bundled drawable id wins. Only when getResource is null is the image URL loaded
        // through Picasso, which fills the view asynchronously.
        if (linkedAd.getResource() != null) {
            imageAdIcon.setImageResource(linkedAd.getResource());
        } else {
            Picasso.get().load(linkedAd.getImgResource()).into(imageAdIcon);
        }
        TextView textViewAdTitle = view.findViewById(R.id.textViewAdTitle);
        textViewAdTitle.setText(linkedAd.getTitle());

        // The flag turns true only after a listener was called, so a listener set after the first
        // bind is still told on a later bind.
        if (!viewSent && onCrossViewListener != null) {
            onCrossViewListener.onItemView(linkedAd);
            viewSent = true;
        }
    }

    @Override
    protected void onClick() {
        try {
            // The listener runs before the link is opened, so it sees the tap even if starting the
            // activity then fails.
            if (onCrossClickListener != null)
                onCrossClickListener.onItemClick(linkedAd);
            // If no activity can handle the link, startActivity throws, the catch below takes
            // over, and ClickAdsRx is never created, so that click is not recorded.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkedAd.getLink())));
            // The object is created only for its constructor's effect; the reference is not kept.
            new ClickAdsRx(getContext(), linkedAd);
        } catch (Exception e) {
            // An exception from the listener, the launch or the recording is logged here and not
            // passed on to the preference framework.
            CMLog.e(TAG, "Failed to launch cross promo", e);
        }
    }

    public void setAdLayout(Integer adLayout) {
        this.adLayout = adLayout;
    }

    public void setOnCrossClickListener(OnCrossClickListener onCrossClickListener) {
        this.onCrossClickListener = onCrossClickListener;
    }

    public void setOnCrossViewListener(OnCrossViewListener onCrossViewListener) {
        this.onCrossViewListener = onCrossViewListener;
    }
}
