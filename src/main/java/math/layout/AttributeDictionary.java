/*
 * Loads per-operator layout attributes from an XML resource and serves copies of them by operator
 * name and form. The constructor walks the parser and hands each "Attributes" start tag to
 * loadAttributes. loadAttributes reads that tag's MathOperator styleable values into a
 * LayoutAttributes and stores it in a three-slot array kept per name, indexed by the form's
 * ordinal. lookup picks the entry for the requested form, falls back to other forms and then to
 * defaults, and returns a copy.
 */
package math.layout;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import math.layout.OperatorBox.OperatorForm;
import us.evveno.android.arithm.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttributeDictionary {

  protected Map<String, LayoutAttributes[]> attributesByName = new HashMap<>();
  protected LayoutAttributes defaultAttributes = new LayoutAttributes();

  // Parse XML into map
  public AttributeDictionary(Resources resources, XmlResourceParser xpp) {
    int entries = 0;
    try {
      int eventType;
      // Pulls events until the document ends and acts only on "Attributes" start tags, so any
      // other element is skipped.
      while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG && "Attributes".equals(xpp.getName())) {
          loadAttributes(resources, xpp);
          entries++;
        }
      }
    } catch (XmlPullParserException e) {
      // A parse or read error ends the loop early; entries stored before it stay in the map, and
      // the logged count covers only those.
      Log.e("MDictionary", e.getMessage(), e);
    } catch (IOException e) {
      Log.e("MDictionary", e.getMessage(), e);
    }
    Log.i("MDictionary", "Loaded " + entries + " ops");
  }

  private void loadAttributes(Resources resources, XmlResourceParser xpp) {
    AttributeSet attributes = Xml.asAttributeSet(xpp);
    TypedArray parsedAttributes =
        resources.obtainAttributes(attributes, R.styleable.MathOperator);

    String name = parsedAttributes.getString(R.styleable.MathOperator_moName);

    OperatorForm form = OperatorForm.values()[parsedAttributes.getInt(R.styleable.MathOperator_moForm,
        -1)];

    LayoutAttributes ats = new LayoutAttributes(parsedAttributes);
    // The first entry for a name creates its slot array; a later entry with the same name and form
    // replaces the earlier one.
    LayoutAttributes[] byForm = attributesByName.get(name);
    if (byForm == null) {
      byForm = new LayoutAttributes[3];
      attributesByName.put(name, byForm);
    }

    byForm[form.ordinal()] = ats;
    // Recycled only after every value has been read, because the TypedArray must not be used once
    // it is returned.
    parsedAttributes.recycle();
  }

  public LayoutAttributes lookup(String name, OperatorForm form) {
    Attributes attributes = null;
    LayoutAttributes formAttributes[] = attributesByName.get(name);
    if (formAttributes != null) {
      // A missing requested form falls back to Infix, then Postfix, then Prefix; asking for Prefix
      // when only a Postfix entry exists returns the Postfix one.
      attributes = formAttributes[form.ordinal()];
      if (attributes == null) {
        attributes = formAttributes[OperatorForm.Infix.ordinal()];
        if (attributes == null) {
          attributes = formAttributes[OperatorForm.Postfix.ordinal()];
          if (attributes == null) {
            attributes = formAttributes[OperatorForm.Prefix.ordinal()];
          }
        }
      }
    }
    if (attributes == null) {
      attributes = defaultAttributes;
    }
    // Returns a clone, so callers can change the result without altering the stored entry or the
    // shared defaults.
    return ((LayoutAttributes) attributes.copy());
  }
}
