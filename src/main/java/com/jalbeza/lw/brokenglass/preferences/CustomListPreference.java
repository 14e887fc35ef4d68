/*
 * List preference whose dialog rows each carry an icon taken from an array resource named by a
 * custom attribute. The constructor resolves the icon ids once; onPrepareDialogBuilder pairs them
 * with the entries and the stored value in a CustomArrayAdapter.
 */
package com.jalbeza.lw.brokenglass.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.jalbeza.lw.brokenglass.Const;
import com.jalbeza.lw.brokenglass.CustomArrayAdapter;
import com.jalbeza.lw.brokenglass.R;

public class CustomListPreference extends ListPreference implements Const {

	private int[] resourceIds = null;

	public CustomListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final Resources res = context.getResources();

		final TypedArray ids = context.obtainStyledAttributes(attrs,
				R.styleable.CustomListPreference);

		// Index 0 of the styleable refers to an array resource; each element is read as an icon
		// id, or -1 if it is not a resource.
		final TypedArray icons = res.obtainTypedArray(ids.getResourceId(0, 0));

		resourceIds = new int[icons.length()];
		for (int i = 0; i < icons.length(); i++)
			// collect the icon resource id for each list entry
			resourceIds[i] = icons.getResourceId(i, -1);
		// Both arrays are recycled once the ids are copied into resourceIds.
		icons.recycle();
		ids.recycle();
	}

	@Override
	public CharSequence getEntry() {
		return super.getEntry();
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {

		// The stored value defaults to "1", and findIndexOfValue gives -1 when it matches no entry
		// value.
		final int checkedEntry = findIndexOfValue(getSharedPreferences()
				.getString(getKey(), "1")); // get the currently checked entry
											// for this preference
		builder.setAdapter(
				new CustomArrayAdapter(getContext(), R.layout.listitem,
						getEntries(), resourceIds, checkedEntry), this);
		super.onPrepareDialogBuilder(builder);
	}
}
