/*
 * Settings row showing a text label with an optional left icon and an optional extra image, which
 * opens a URL when tapped. The constructors read the custom attributes into fields. onCreateView
 * resolves the resource ids, inflates link_preference, and installs a click listener that fires an
 * ACTION_VIEW intent for url. Setters change only the fields, so their values appear the next time
 * the view is created.
 */
package com.jalbeza.lw.brokenglass.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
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
public class IconLinkPreference extends Preference implements Const {

	/**
	 * Namespace for the custom attributes; attributes in other namespaces are not read.
	 */
	private final static String INFINZMEDIA = "http://infinzmedia.pl";
	private View layout;
	/**
	 * Label and url are plain strings from XML, defaulting to empty when absent.
	 */
	private String label = "";
	private String url = "";

	/**
	 * These four are resource ids; 0 means unset, and the layout's defaults are left in place.
	 */
	private int textColor;
	private int textSize;
	private int iconId;
	private int iconGpId;

	public IconLinkPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPreference(context, attrs);
	}

	@TargetApi(11)
	public IconLinkPreference(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initPreference(context, attrs);
	}

	/**
	 * Turns a missing attribute into defaultValue, so label and url never start as null.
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
	 * Resource-valued attributes must be references; a missing one stores 0.
	 */
	private void setValuesFromXml(final AttributeSet attrs) {

		url = getAttributeStringValue(attrs, INFINZMEDIA, "url",
				"");
		label = getAttributeStringValue(attrs, INFINZMEDIA, "label",
				"");
		iconId = attrs
				.getAttributeResourceValue(INFINZMEDIA, "icon", 0);
		iconGpId = attrs.getAttributeResourceValue(INFINZMEDIA, "iconGp",
				0);
		textSize = attrs
				.getAttributeResourceValue(INFINZMEDIA, "textSize", 0);
		textColor = attrs.getAttributeResourceValue(INFINZMEDIA,
				"textColor", 0);
	}

	public int getIconGpId() {
		return iconGpId;
	}

	public int getIconId() {
		return iconId;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void onBindView(final View view) {
		super.onBindView(view);
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		try {
			final LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = layoutInflater.inflate(R.layout.link_preference, parent,
					false);

			// The extra image is made visible only when iconGp is set; otherwise the layout's own
			// visibility stands.
			if (iconGpId > 0) {
				final ImageView iconGp = layout
						.findViewById(R.id.imageGPIcon);
				iconGp.setVisibility(View.VISIBLE);
				iconGp.setImageDrawable(getContext().getResources()
						.getDrawable(iconGpId));
			}

			final TextView linkDescriptionTextView = layout
					.findViewById(R.id.txvLinkDescription);
			// Concatenation turns a null label, possible only through setLabel, into the text
			// "null" rather than throwing.
			linkDescriptionTextView.setText(label + "");
			// Size and color are resource ids, applied only when set.
			if (textSize > 0)
				linkDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getContext().getResources().getDimension(textSize));
			if (textColor > 0)
				linkDescriptionTextView.setTextColor(getContext().getResources().getColor(textColor));

			// The icon is drawn at its intrinsic size to the left of the label text.
			if (iconId > 0)
				linkDescriptionTextView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
						iconId), null, null, null);

			// A null or empty url makes the tap do nothing; this listener runs after the try block
			// has finished, so an exception from startActivity is not caught by it.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if ((url != null) && (url.length() > 0)) {
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						getContext().startActivity(intent);
					}
				}
			});

		} catch (final Exception ex) {
			// Inflation or resource-lookup failures are logged, and whatever layout holds at that
			// point is returned.
			Log.e("broken-glass", "Error creating link preference", ex);
		}

		return layout;
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray ta, final int index) {
		// The android:defaultValue is read as a String.
		return ta.getString(index);
	}

	/**
	 * Setters only change fields; call them before the view is created for them to show.
	 */
	public void setIconGpId(final int iconGpId) {
		this.iconGpId = iconGpId;
	}

	public void setIconId(final int iconId) {
		this.iconId = iconId;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

}
