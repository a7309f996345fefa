package com.ib.indexui.customexporter;

import com.lowagie.text.FontFactory;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Observes;

/**
 * Регистрира при старта шрифта с кирилица под името, с което го търсят PDF експортите
 * ({@link CustomExpPreProcess#pdfOptions}).
 */
@ApplicationScoped
public class PdfFonts {

	/**
	 * Runs once when the application starts. The exporters find the font by this alias, so the two
	 * names must stay the same.
	 */
	void register(@Observes @Initialized(ApplicationScoped.class) Object event) {
		FontFactory.register("META-INF/resources/fonts/arialuni.ttf", "Arial Unicode MS");
	}
}
