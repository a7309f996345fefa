/* Stand-in for the maker's framework class com.ib.system.utils.Serializator (not available here). */
package com.ib.system.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java сериализация към и от масив от байтове (тялото на REST заявките). */
public final class Serializator {

	private Serializator() {
	}

	public static byte[] serialize2BArray(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(o);
		}
		return bos.toByteArray();
	}

	public static Object deSerializeFromBArray(byte[] b) throws IOException, ClassNotFoundException {
		return deSerializeFromBArray(b, null);
	}

	/** Десериализира само класовете, които filter пропуска (null - всички). */
	public static Object deSerializeFromBArray(byte[] b, ObjectInputFilter filter) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
			if (filter != null) {
				in.setObjectInputFilter(filter);
			}
			return in.readObject();
		}
	}
}
