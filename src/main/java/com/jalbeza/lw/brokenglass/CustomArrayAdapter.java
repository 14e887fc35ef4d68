/*
 * Adapter that shows a list preference's entries with optional icons and a check mark on the
 * stored choice; icons come by position from a parallel array of drawable ids.
 */
package com.jalbeza.lw.brokenglass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Rows of a CustomListPreference dialog: the entry's icon, its title and whether it is the stored
 * choice.
 */
public class CustomArrayAdapter extends ArrayAdapter<CharSequence> {

	private final int layout;
	private final int[] resourceIds;
	private final int checkedEntry;

	public CustomArrayAdapter(Context context, int layout, CharSequence[] entries, int[] resourceIds, int checkedEntry) {
		super(context, layout, entries);
		this.layout = layout;
		this.resourceIds = resourceIds;
		this.checkedEntry = checkedEntry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the code below sets both the icon and the check state each time,
		// clearing what the previous entry left.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		ImageView icon = row.findViewById(R.id.listItemIcon);
		// Entries without an icon (-1) show none.
		if (position < resourceIds.length && resourceIds[position] != -1) {
			icon.setImageResource(resourceIds[position]);
			icon.setVisibility(View.VISIBLE);
		} else {
			// Reached for -1 and for positions past the end of resourceIds, e.g. 3 ids for 5
			// entries leave positions 3 and 4 without an icon.
			icon.setVisibility(View.GONE);
		}
		CheckedTextView title = row.findViewById(R.id.listItemTitle);
		title.setText(getItem(position));
		// A checkedEntry outside the entries, such as -1, leaves every row unchecked.
		title.setChecked(position == checkedEntry);
		return row;
	}
}
