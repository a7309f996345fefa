/*
 * Static helpers built on FacesContext.getCurrentInstance(), so they can be used only on a thread
 * that is handling a JSF request. They cover messages, EL bean lookup, request parameters, and
 * request or flash attributes.
 */
package com.ib.indexui.utils;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Помощни функции върху текущия FacesContext - съобщения, бийнове, параметри и обекти в request/flash.
 */
public final class JSFUtils {

	private JSFUtils() {
	}

	/** Общо съобщение за грешка */
	public static void addErrorMessage(String message) {
		// A global message is one added with a null clientId.
		addGlobalMessage(FacesMessage.SEVERITY_ERROR, message);
	}

	/** Общо съобщение за грешка с текста на изключението като детайл */
	public static void addErrorMessage(String message, Exception e) {
		// e must be non-null, because its message becomes the detail.
		addGlobalMessage(FacesMessage.SEVERITY_ERROR, message, e.getMessage());
	}

	public static void addInfoMessage(String message) {
		addGlobalMessage(FacesMessage.SEVERITY_INFO, message);
	}

	/** Съобщение към компонента с посочения clientId */
	public static void addMessage(String clientId, FacesMessage.Severity severity, String message) {
		// The same text is used as both the summary and the detail.
		FacesContext.getCurrentInstance().addMessage(clientId, new FacesMessage(severity, message, message));
	}

	public static void addGlobalMessage(FacesMessage.Severity severity, String summary) {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, summary, null));
	}

	public static void addGlobalMessage(FacesMessage.Severity severity, String summary, String detail) {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, summary, detail));
	}

	/** Бийнът с това EL име или null, ако няма такъв */
	public static Object getManagedBean(String name) {
		FacesContext context = FacesContext.getCurrentInstance();
		// The name is placed into "#{...}" as it stands, so it is evaluated as EL; "a.b" would
		// read property b of a, and session attributes such as userData resolve as well.
		return context.getApplication().evaluateExpressionGet(context, "#{" + name + "}", Object.class);
	}

	public static String getRequestParameter(String name) {
		// Only the first value of a parameter that has several values is returned.
		return getExternalContext().getRequestParameterMap().get(name);
	}

	public static void addFlashScopeValue(String key, Object value) {
		// Flash values survive one redirect into the next request.
		getExternalContext().getFlash().put(key, value);
	}

	public static Object getFlashScopeValue(String key) {
		return getExternalContext().getFlash().get(key);
	}

	public static Object getRequestObject(String key) {
		// The request map lives only for the current request.
		return getExternalContext().getRequestMap().get(key);
	}

	public static void setRequestObject(String key, Object value) {
		getExternalContext().getRequestMap().put(key, value);
	}

	public static ExternalContext getExternalContext() {
		return FacesContext.getCurrentInstance().getExternalContext();
	}

	public static boolean isPostback() {
		return FacesContext.getCurrentInstance().isPostback();
	}
}
