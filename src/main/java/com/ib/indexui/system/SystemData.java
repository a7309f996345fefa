package com.ib.indexui.system;

import com.ib.system.BaseSystemData;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Observes;
import javax.inject.Named;
import javax.servlet.ServletContext;

/**
 * Системните данни на приложението. Създават се при старта му и се слагат и в servlet context-а под същото
 * име - там ги търсят слушателят на сесиите и REST услугата.
 */
@Named("systemData")
@ApplicationScoped
public class SystemData extends BaseSystemData {

	/**
	 * Observing the application scope's start with the ServletContext creates this bean eagerly.
	 * The attribute name must match the one the session listener and REST service look up.
	 */
	void start(@Observes @Initialized(ApplicationScoped.class) ServletContext context) {
		context.setAttribute("systemData", this);
	}
}
