/*
 * Settings row that shows a color swatch beside a label, configured from custom XML attributes
 * read once in the constructors. setValuesFromXml stores resource ids in fields, and onCreateView
 * later resolves them against the context's resources while inflating the row. Setter changes
 * therefore show up only when the view is next created. A click on the row goes straight to the
 * preference's OnPreferenceClickListener, if one is set.
 */
package com.jalbeza.lw.brokenglass.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.lw.brokenglass.Const;
import com.jalbeza.lw.brokenglass.R;

@SuppressLint("InflateParams")
public class ColorPreference extends Preference implements Const {

	/**
	 * Most recently inflated row; onCreateView returns it even when an exception interrupts
	 * building it.
	 */
	private View layout;
	/**
	 * String resource id of the label; -1 means unset, and the layout's own text is kept.
	 */
	private int label = -1;
	/**
	 * Color resource id for the label text; 0 when the attribute is absent.
	 */
	private int textColor;
	/**
	 * Dimension resource id for the label text size; 0 when the attribute is absent.
	 */
	private int textSize;
	/**
	 * Plain string from XML, empty when the attribute is absent.
	 */
	private String url = "";
	private int selectedColor;

	/**
	 * Namespace the custom attributes are read from; attributes under any other namespace are
	 * ignored.
	 */
	private final static String NAMESPACE = "http://tellato.com";

	public ColorPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPreference(context, attrs);

	}

	@TargetApi(11)
	public ColorPreference(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initPreference(context, attrs);
	}

	/**
	 * Wraps getAttributeValue so that an absent attribute yields defaultValue instead of null.
	 */
	private String getAttributeStringValue(final AttributeSet attrs,
			final String namespace, final String name, final String defaultValue) {
		final String attributeValue = attrs.getAttributeValue(namespace, name);
		if (attributeValue == null)
			return defaultValue;
		return attributeValue;
	}

	private void initPreference(final Context context,
			final AttributeSet attrs) {
		setValuesFromXml(attrs);
	}

	/**
	 * Resource-valued attributes must be given as references; an absent one stores its default,
	 * which is -1 for label and 0 for the rest.
	 */
	private void setValuesFromXml(final AttributeSet attrs) {
		url = getAttributeStringValue(attrs, NAMESPACE, "url",
				"");
		label = attrs.getAttributeResourceValue(NAMESPACE,
				"label", -1);
		textSize = attrs
				.getAttributeResourceValue(NAMESPACE, "textSize", 0);
		textColor = attrs
				.getAttributeResourceValue(NAMESPACE, "textColor", 0);
		selectedColor = attrs
				.getAttributeResourceValue(NAMESPACE, "selectedColor", 0);
	}

	public int getLabel() {
		return label;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected void onClick() {
		super.onClick();
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		try {

			// Inflating against parent with attachToRoot false applies the parent's layout params
			// but leaves attaching the row to the list.
			final LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = layoutInflater.inflate(R.layout.color_preference, parent,
					false);
			final ImageView imageColor = layout
					.findViewById(R.id.imageColor);
			// selectedColor is a color resource id; 0 (unset) gives a fully transparent background.
			imageColor.setBackgroundColor(selectedColor == 0 ? Color.TRANSPARENT
					: getContext().getResources().getColor(selectedColor));
			final TextView linkDescriptionTextView = layout
					.findViewById(R.id.txvLinkDescription);
			if (label != -1)
				linkDescriptionTextView.setText(getContext().getString(label));
			// Size and color are resource ids; unset (0) keeps the layout's text size and color.
			if (textSize > 0)
				linkDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getContext().getResources().getDimension(textSize));
			if (textColor > 0)
				linkDescriptionTextView.setTextColor(getContext().getResources().getColor(textColor));

			// Replaces the default row handling: a click calls only the OnPreferenceClickListener
			// and does nothing when none is set.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (getOnPreferenceClickListener() != null)
						getOnPreferenceClickListener().onPreferenceClick(
								ColorPreference.this);
				}
			});

		} catch (final Exception ex) {
			// Failures from inflation or resource lookup are logged and swallowed, so the row can
			// be returned without some of its settings applied.
			Log.e("broken-glass", "Error creating link preference", ex);
		}

		return layout;
	}

	/**
	 * The android:defaultValue is returned as a String.
	 */
	@Override
	protected Object onGetDefaultValue(final TypedArray ta, final int index) {
		return ta.getString(index);
	}

	/**
	 * Setters only update fields; they affect the row only if called before onCreateView builds
	 * it.
	 */
	public void setLabel(final int label) {
		this.label = label;
	}

	public void setSelectedColor(final int selectedColor) {
		this.selectedColor = selectedColor;

	}

	public void setUrl(final String url) {
		this.url = url;
	}

}
