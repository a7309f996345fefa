/* Stand-in for the maker's framework annotation com.ib.system.db.JournalAttr (not available here). */
package com.ib.system.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Поле, което влиза в XML-а на обекта в журнала и в сравнението на промените. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JournalAttr {

	String label();

	String defaultText();

	/** Класификация за разкодиране на стойността */
	String classifID() default "";

	/** "true" за полето, по което се съпоставят елементите на списък */
	String isId() default "false";
}
