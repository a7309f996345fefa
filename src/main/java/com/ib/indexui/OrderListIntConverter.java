/*
 * Converts between request strings and Integer values for components that use the
 * orderListIntConverter converter, passing null through unchanged in both directions.
 */
package com.ib.indexui;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("orderListIntConverter")
public class OrderListIntConverter implements Converter<Object> {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
		if (value != null) {
			// A string that is not a number makes Integer.valueOf throw NumberFormatException.
			return Integer.valueOf(value);
		}
		return null;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component,
			Object object) {
		if (object != null) {
			return object.toString();
		}
		return null;
	}
}
