/*
 * Backs a list widget with a mutable list of LinkedAd items, inflating either a caller-supplied
 * layout or the default item layout and filling in each row's icon and title. An icon comes from a
 * local resource id when the ad has one; otherwise Picasso loads it from getImgResource. The
 * layout, typeface and listeners live in fields that are read on every getView call, so setters
 * affect rows bound after they are called. On the first getView call that finds a view listener
 * set, every item then in the list is reported once; items added later are never reported.
 */
package com.tellato.android.crosspromo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellato.android.cm_libs.R;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for a list of ads
 */
public class AdAdapter extends BaseAdapter implements CrossPromoConst {

    /**
     * Held by reference from the constructor, so addAll and addItem change the caller's list too.
     */
    private List<LinkedAd> items;
    private final Context context;
    /**
     * Turns true after the view listener has received the whole list and is never reset, so views
     * are reported at most once per adapter.
     */
    private boolean viewSent = false;
    Typeface typeFace = null;
    /**
     * Null selects the default item layout; a custom layout must still contain the imageAdIcon and
     * textViewAdTitle views looked up in getView.
     */
    Integer adLayout = null;
    OnCrossClickListener onCrossClickListener = null;
    OnCrossViewListener onCrossViewListener = null;
    public AdAdapter(Context context, List<LinkedAd> items) {
        this.items = items;
        this.context = context;
    }

    public void addAll(List<LinkedAd> items) {
        this.items.addAll(items);
    }

    public void addItem(LinkedAd item) {
        this.items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId().intValue();
    }

    public OnCrossClickListener getOnCrossClickListener() {
        return onCrossClickListener;
    }

    public OnCrossViewListener getOnCrossViewListener() {
        return onCrossViewListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so the icon and title are rewritten below for each
        // position.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate((adLayout != null ? adLayout.intValue() : R.layout.item_ad), null);
        }

        LinkedAd ad = items.get(position);
        ImageView imageAdIcon = v.findViewById(R.id.imageAdIcon);
        // A non-null local resource id takes priority over the remote image.
        if (ad.getResource() != null) {
            imageAdIcon.setImageResource(ad.getResource());
        } else {
            // The tag records the image source this view was asked to load.
            imageAdIcon.setTag(ad.getImgResource());
            Picasso.get().
                    load(ad.getImgResource()).
                    into(imageAdIcon);
        }

        TextView textViewAdTitle = v.findViewById(R.id.textViewAdTitle);
        textViewAdTitle.setText(ad.getTitle());
        // The typeface is applied only when set; otherwise the row keeps whatever typeface its
        // layout or earlier binding gave it.
        if (typeFace != null)
            textViewAdTitle.setTypeface(typeFace);

        // report views of all items once, as soon as a listener is present
        if (!viewSent && onCrossViewListener != null) {
            // Reports the whole list, not just the row being bound, because this runs only once.
            for(LinkedAd adCross : items)
                onCrossViewListener.onItemView(adCross);
            viewSent = true;
        }

        return v;
    }

    public void setAdLayout(Integer adLayout) {
        this.adLayout = adLayout;
    }

    public void setOnCrossClickListener(OnCrossClickListener l) {
        onCrossClickListener = l;
    }

    public void setOnCrossViewListener(OnCrossViewListener l) {
        onCrossViewListener = l;
    }

    public void setTypeFace(Typeface typeFace) {
        this.typeFace = typeFace;

    }
}
