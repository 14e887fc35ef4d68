/*
 * Turns a list of CrossPromoApp entries into item views, each with a thumbnail loaded from the
 * app's URL, a badge shown once that image loads, and a check mark for apps that CrossPromoUtils
 * records as rewarded. getView reuses a passed-in view through the ViewHolder kept in its tag, and
 * inflates a new one otherwise.
 */
package com.tellato.android.sb.cross_promo;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellato.android.cm_libs.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CrossPromoSBAdapter extends BaseAdapter {

    private static final int Item_Resource = R.layout.crosspromo_sb_item;
    private LayoutInflater inflater;
    private List<CrossPromoApp> content;
    private Activity context;

    public CrossPromoSBAdapter(Activity context, List<CrossPromoApp> content) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.content = content;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public CrossPromoApp getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with no parent leaves the item's root layout params unapplied; the holder
            // is built once here and kept in the view's tag, so later calls with this view skip
            // the findViewById lookups.
            convertView = inflater.inflate(Item_Resource, null);
            holder = new ViewHolder();
            holder.thumbNail = convertView
                    .findViewById(R.id.thumbnail);
            holder.badge = convertView.findViewById(R.id.badge);
            holder.checked = convertView.findViewById(R.id.checked);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final String url = content.get(position).getUrl();
        holder.thumbNail.setVisibility(View.VISIBLE);

        // The check mark shows for a rewarded app and is hidden again on a recycled view.
        if (CrossPromoUtils.isAppRewarded(context, getItem(position).getPackageName())) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.INVISIBLE);
        }
        // Picasso loads the image asynchronously, and the callback sets the badge: shown on
        // success and hidden on failure, so the badge only appears over a loaded image.
        Picasso.get().load(url).fit().into(holder.thumbNail, new Callback() {
            @Override
            public void onSuccess() {
                Log.d("Picasso", "onSuccess");
                holder.badge.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                Log.d("Picasso", "onError");
                holder.badge.setVisibility(View.INVISIBLE);
                // Each failed image raises its own toast, so several failures in one list show
                // several toasts.
                Toast.makeText(context, "Error. Check internet connection", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbNail;
        ImageView badge;
        ImageView checked;
    }
}
