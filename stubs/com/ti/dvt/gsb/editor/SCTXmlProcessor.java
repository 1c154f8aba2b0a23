// Stand-in for the DVT graphical solution builder's SCTXmlProcessor (the DVT framework cannot be had).
package com.ti.dvt.gsb.editor;

import com.ti.dvt.gsb.model.IElementDescriptor;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the component types of SCTConfiguration.xml: each element with a "name" and a "class" attribute.
 */
public class SCTXmlProcessor extends DefaultHandler {
	private final ArrayList<IElementDescriptor> m_items = new ArrayList<IElementDescriptor>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		final String name = attributes.getValue("name");
		final String className = attributes.getValue("class");
		if (name != null && className != null) {
			m_items.add(new IElementDescriptor() {
				public String getName() {
					return name;
				}

				public String getClassName() {
					return className;
				}
			});
		}
	}

	public ArrayList<IElementDescriptor> getSCTXmlItems() {
		return m_items;
	}
}
