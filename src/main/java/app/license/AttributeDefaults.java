package app.license;

import android.content.res.Resources;

import math.layout.AttributeDictionary;

import us.evveno.android.arithm.R;

/**
 * The operator dictionary (layout attributes of the operators, xml operator_dictionary), loaded
 * once per process. Called as AppState.init(Resources)/AppState.attributeDictionary: a second
 * class under that name, kept apart from the app state.
 */
public class AttributeDefaults {
	public static AttributeDictionary attributeDictionary;

	public static synchronized void init(Resources resources) {
		if (attributeDictionary == null) {
			attributeDictionary = new AttributeDictionary(resources, resources.getXml(R.xml.operator_dictionary));
		}
	}
}
