/* Stand-in for the maker's framework interface com.ib.system.db.PersistentEntity (not available here). */
package com.ib.system.db;

import com.ib.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;

/** Обект, който се записва в базата чрез {@link AbstractDAO}. */
public interface PersistentEntity extends Serializable {

	Integer getId();

	default void setUserReg(Integer userReg) {
		// по подразбиране не се пази
	}

	default void setUserLastMod(Integer userLastMod) {
		// по подразбиране не се пази
	}

	default void setDateReg(Date dateReg) {
		// по подразбиране не се пази
	}

	default void setDateLastMod(Date dateLastMod) {
		// по подразбиране не се пази
	}

	/** Дали записът и изтриването се журналират */
	default boolean isAuditable() {
		return false;
	}

	/** Код на обекта в журнала (класификация 2) */
	default Integer getCodeMainObject() {
		return null;
	}

	/** Обектът, чийто XML се пази в журнала */
	default PersistentEntity toAuditSerializeObject(String unitName) {
		return this;
	}

	/** Текст за идентификация в журнала: името на класа, id и полетата с {@link JournalAttr} */
	default String getIdentInfo() throws DbErrorException {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" id=").append(getId());
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				JournalAttr ja = f.getAnnotation(JournalAttr.class);
				if (ja == null || Iterable.class.isAssignableFrom(f.getType())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(this);
					if (value != null) {
						sb.append("; ").append(ja.defaultText()).append("=").append(value);
					}
				} catch (IllegalAccessException e) {
					throw new DbErrorException(e);
				}
			}
		}
		return sb.toString();
	}
}
