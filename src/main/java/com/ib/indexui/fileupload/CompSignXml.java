/*
 * Backs a JSF composite component that passes an XML string, bound through the component's value
 * attribute, to a client-side signing script and stores the signed result back. actionProcessSign
 * sends the XML to the browser as JSON, the browser posts the signed text back through uploadXML,
 * and removeSign clears it. Each of these steps also runs an optional page-supplied script named
 * by an event attribute. Failures in each action are logged and shown as a global error message
 * instead of propagating.
 */
package com.ib.indexui.fileupload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.utils.SearchUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;

import org.primefaces.PrimeFaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "compSignXml")
public class CompSignXml<T> extends UINamingContainer implements Serializable {

	private static final long serialVersionUID = -4374808903453485891L;

	private static final Logger LOGGER = LoggerFactory.getLogger(CompSignXml.class);

    /**
     * инициализация
     */
	public void initCompSignXml() {
		LOGGER.debug("initCompSignXml");
	}

	/**
	 * обработва клик на бутон Sign
	 */
	public void actionProcessSign() {

		try {

			// викана е функцията обработваща клик на бутон Sign
			executeRemoteCmd("onClickSign");

			// подаваме съдържанието за подпис
			ValueExpression value = this.getValueExpression("value");
			ELContext ctx = getFacesContext().getELContext();
			String xmlData = (String) value.getValue(ctx);

			// When SearchUtils.isEmpty reports the bound value empty, nothing is sent to the
			// browser and only the onClickSign script runs.
			if (!SearchUtils.isEmpty(xmlData)) {
				FileForJS fileJs = new FileForJS();
				fileJs.setContentType("xml");
				fileJs.setContent(xmlData);

				List<FileForJS> listFiles = new ArrayList<>();
				listFiles.add(fileJs);

				// The JSON array is embedded in a single-quoted JavaScript string, so backslashes
				// are doubled first and quotes escaped second. Reversing the order would double
				// the backslashes added before each quote. For example, it's inside the JSON
				// becomes it\'s.
				PrimeFaces.current().executeScript("loadXmlDataSign('" + getClientId() + "','"
						+ new ObjectMapper().writeValueAsString(listFiles).replace("\\", "\\\\").replace("'", "\\'") + "')");
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR,
					"Грешка при изтегляне на съдържанието на xml за подписване!", e.getMessage());

		}

	}

	/**
	 * получава подписаното съдържание на xml
	 */
	public void uploadXML() {

		try {

			LOGGER.debug("uploadXML");

			String signXml = JSFUtils.getRequestParameter("signXml");

			ValueExpression value = this.getValueExpression("value");
			ELContext ctx = getFacesContext().getELContext();

			// The signed XML arrives as the signXml request parameter and replaces the bound value
			// before onCompleteSign runs, so that handler sees the signed content.
			value.setValue(ctx, signXml);

			// викана е функцията след приключване процеса по подпис
			executeRemoteCmd("onCompleteSign");

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR,
					"Грешка при връщане на подписаният xml!", e.getMessage());

		}

	}

	/**
	 * премахва подписаният xml
	 */
	public void removeSign() {

		try {

			LOGGER.debug("removeSign");

			ValueExpression value = this.getValueExpression("value");
			ELContext ctx = getFacesContext().getELContext();

            value.setValue(ctx, null);

			// викана е функцията след приключване процеса по премахване на подпис
			executeRemoteCmd("onRemoveSign");

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR,
					"Грешка при премахване на подписаният xml!", e.getMessage());

		}

	}

	/**
	 * изпълнява подадената remote команда
	 */
	private void executeRemoteCmd(String event) {

		// Looks up the script text in the component attribute named by event; a missing or empty
		// attribute makes this a no-op.
		String remoteCommand = (String) this.getAttributes().get(event);
		if (remoteCommand != null && !remoteCommand.equals("")) {
			PrimeFaces.current().executeScript(remoteCommand);
		}
	}
}
