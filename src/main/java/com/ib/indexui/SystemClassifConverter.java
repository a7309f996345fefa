/*
 * JSF converter that maps classification values to and from the text "codeClassif:code". A string
 * is resolved through system data in the current user's language. An object that is not a
 * SystemClassif becomes "".
 */
package com.ib.indexui;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

/**
 * Стойност на класификация в autoComplete на компонентите за избор: текстът е "код на класификация:код".
 */
@FacesConverter("systemClassifConverter")
public class SystemClassifConverter implements Converter<Object> {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// Null or colon-free input returns null without any lookup.
		if (value == null || !value.contains(":")) {
			return null;
		}
		// For "5:12" this looks up value 12 of classification 5; segments after the second are
		// ignored.
		String[] codes = value.split(":");
		try {
			BaseSystemData systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
			BaseUserData userData = (BaseUserData) JSFUtils.getManagedBean("userData");
			return systemData.decodeItemLite(Integer.valueOf(codes[0]), Integer.valueOf(codes[1]), userData.getCurrentLang(), null, false);
		} catch (DbErrorException | NumberFormatException e) {
			// A bad number or a database error becomes a ConverterException, so JSF reports a
			// conversion error for the component.
			throw new ConverterException(e.getMessage(), e);
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		if (!(value instanceof SystemClassif)) {
			return "";
		}
		SystemClassif item = (SystemClassif) value;
		return item.getCodeClassif() + ":" + item.getCode();
	}
}
