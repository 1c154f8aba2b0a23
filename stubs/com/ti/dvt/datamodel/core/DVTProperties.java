// Stand-in for the DVT framework's DVTProperties (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

/**
 * The properties of a processor: its JavaBeans properties, found by display name.
 */
public class DVTProperties {
	private final IDataProcessor m_dp;

	public DVTProperties(IDataProcessor dp) {
		m_dp = dp;
	}

	/**
	 * @return the processor's properties that can be read and written as text
	 */
	public ArrayList<PropertyDescriptor> getTextProperties() {
		ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
		try {
			if (m_dp != null) {
				for (PropertyDescriptor pd : Introspector.getBeanInfo(m_dp.getClass()).getPropertyDescriptors()) {
					Class<?> type = pd.getPropertyType();
					if (pd.getReadMethod() != null && pd.getWriteMethod() != null
							&& (type == String.class || type == int.class || type == long.class || type == double.class || type == boolean.class)) {
						list.add(pd);
					}
				}
			}
		} catch (IntrospectionException e) {
		}
		return list;
	}

	private PropertyDescriptor find(String display) {
		for (PropertyDescriptor pd : getTextProperties()) {
			if (pd.getDisplayName().equals(display)) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Sets a property from its text; an unknown property does nothing.
	 */
	public void setPropertyValueByDisplay(String display, String value) {
		PropertyDescriptor pd = find(display);
		if (pd == null) {
			return;
		}
		Class<?> type = pd.getPropertyType();
		try {
			Object v = type == int.class ? Integer.valueOf(value.trim()) : type == long.class ? Long.valueOf(value.trim())
					: type == double.class ? Double.valueOf(value.trim()) : type == boolean.class ? Boolean.valueOf(value.trim()) : value;
			pd.getWriteMethod().invoke(m_dp, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(display + ": " + value, e);
		}
	}

	/**
	 * @return the property's value, null for an unknown property
	 */
	public Object getPropertyValueByDisplay(String display) {
		PropertyDescriptor pd = find(display);
		try {
			return pd == null ? null : pd.getReadMethod().invoke(m_dp);
		} catch (Exception e) {
			return null;
		}
	}
}
