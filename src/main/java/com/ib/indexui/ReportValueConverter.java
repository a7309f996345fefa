/*
 * JSF converter for the cells of a universal report. On input the string passes through unchanged.
 * On output null becomes "", a Date is formatted, and brace-wrapped text with four parts is
 * decoded against a classification valid on the given date. Any other text, and any decoding
 * failure, is shown as it is.
 */
package com.ib.indexui;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Стойност от резултата на универсална справка за показване. Класификационна колона идва като
 * "{код на класификация,код,дата dd.MM.yyyy,INT|EXT}" (вж. UniSearchBuilder) и се разкодира към датата -
 * по вътрешния (INT) или външния (EXT) код; датите се показват като dd.MM.yyyy HH:mm:ss.
 */
@FacesConverter("reportValueConverter")
public class ReportValueConverter implements Converter<Object> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ReportValueConverter.class);

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		return value;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			// A new SimpleDateFormat is created on each call because the class is not thread-safe.
			return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(value);
		}
		String text = value.toString();
		if (!text.startsWith("{") || !text.endsWith("}")) {
			return text;
		}
		// For "{5,12,<date>,INT}" this gives four parts; a comma inside any part changes the
		// count, and the raw text is returned.
		String[] parts = text.substring(1, text.length() - 1).split(",");
		if (parts.length != 4) {
			return text;
		}
		try {
			BaseSystemData systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
			Integer lang = ((BaseUserData) JSFUtils.getManagedBean("userData")).getCurrentLang();
			Integer codeClassif = Integer.valueOf(parts[0].trim());
			Date date = new SimpleDateFormat("dd.MM.yyyy").parse(parts[2].trim());
			// For EXT, the values valid on the date are scanned for a matching external code; if
			// none matches, the untrimmed code part is returned.
			if ("EXT".equals(parts[3].trim())) {
				for (SystemClassif item : systemData.getSysClassification(codeClassif, date, lang)) {
					if (parts[1].trim().equals(item.getCodeExt())) {
						return item.getTekst();
					}
				}
				return parts[1];
			}
			// Any fourth part other than EXT, including INT, is decoded as an internal numeric
			// code.
			return systemData.decodeItem(codeClassif, Integer.valueOf(parts[1].trim()), lang, date);
		} catch (ParseException | RuntimeException | DbErrorException e) {
			LOGGER.debug("Стойността {} не се разкодира: {}", text, e.getMessage());
			return text;
		}
	}
}
