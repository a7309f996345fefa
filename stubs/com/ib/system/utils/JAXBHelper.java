/* Stand-in for the maker's framework class com.ib.system.utils.JAXBHelper (not available here). */
package com.ib.system.utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/** Превръщане на обект с JAXB анотации в XML текст и обратно. */
public final class JAXBHelper {

	private JAXBHelper() {
	}

	/** XML на обекта (кодировка UTF-8); formatted - с нови редове и отстъпи */
	public static String objectToXml(Object obj, boolean formatted) throws JAXBException, IOException {
		Marshaller marshaller = JAXBContext.newInstance(obj.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
		StringWriter writer = new StringWriter();
		marshaller.marshal(obj, writer);
		return writer.toString();
	}

	/** Обектът от клас clazz, описан в XML текста */
	public static Object xmlToObject(Class<?> clazz, String xml) throws JAXBException, IOException {
		return JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
