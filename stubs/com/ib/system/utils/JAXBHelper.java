/* Stand-in for the maker's framework class com.ib.system.utils.JAXBHelper (not available here). */
package com.ib.system.utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/** Преобразуване на JAXB обекти в XML и обратно. */
public final class JAXBHelper {

	private JAXBHelper() {
	}

	public static String objectToXml(Object obj, boolean formatted) throws JAXBException, IOException {
		Marshaller marshaller = JAXBContext.newInstance(obj.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
		try (StringWriter writer = new StringWriter()) {
			marshaller.marshal(obj, writer);
			return writer.toString();
		}
	}

	public static Object xmlToObject(Class<?> clazz, String xml) throws JAXBException, IOException {
		try (StringReader reader = new StringReader(xml)) {
			return JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(reader);
		}
	}
}
