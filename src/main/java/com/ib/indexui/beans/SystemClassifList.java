/*
 * Backing bean for the classification list screen: it searches classification descriptions by
 * name, edits or adds one description, deletes it, and exports or imports classifications as XML.
 * The add/edit dialog state is shared across calls in sysOpis, typeClassif and textNode (name per
 * language code). Saving validates that state, rebuilds the translations from textNode, writes in
 * a transaction and reloads the cached classification. Delete and export act on selectedClassif,
 * so actionEditOpis or the setter must supply it first. Import is two steps: handleFileUpload
 * parses and checks the file into scc, then importClassif writes it.
 */
package com.ib.indexui.beans;

import com.ib.indexui.customexporter.CustomExpPreProcess;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemClassifOpisDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifContainer;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import javax.xml.bind.JAXBException;

import org.primefaces.PrimeFaces;
import org.primefaces.component.export.PDFOptions;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean за екрана Дефиниране на класации - списък
 * 
 */
@Named("systemClassifList")
@ViewScoped
public class SystemClassifList extends IndexUIbean {

	
	private static final long serialVersionUID = 7483467840810680304L;
	final static Logger LOGGER = LoggerFactory.getLogger(SystemClassifList.class);
	
	private String nameClassif; // тук се пълни критерия от filter-a по име на класация!!!
	private List<SystemClassifOpis> listSc;
	private Integer userId;
	private SystemClassifOpis sysOpis;
	/**
	 * Compared as the strings "1", "2" and "3" in actionEditOpis and actionSaveOpis; any other
	 * value skips both the type-specific checks and the type-specific setup of sysOpis.
	 */
	private String typeClassif; // 1 - класическа, 2-динамична, 3-логична
	/**
	 * Name text keyed by language code; getTextNode builds it lazily with an empty string for each
	 * language in sysLangs, and actionEditOpis refills it from the loaded translations.
	 */
	private Map<Integer, String> textNode;	
	/**
	 * Filled lazily by getLang from the current user's language and compared against translation
	 * languages in handleFileUpload.
	 */
	private Integer lang;	

	/* всички езици */
	private List<SystemClassif> sysLangs;

	/**
	 * True when the language list holds more than one entry.
	 */
	private boolean multypleLang;
	private SystemClassifOpisDAO scOpisDAO;
	
	/**
	 * Set by handleFileUpload and written by importClassif, which refuses to run while it is null.
	 */
	private SystemClassifContainer scc; // обект за импорта на класация
	private String importClassifName;  // Име на класация за Import
	/**
	 * Cached by getListClasicClassif; a save of a classic description sets it back to null so the
	 * next read queries again.
	 */
	private List<SystemClassifOpis> listClasicClassif;  // Списък с класическите класации
	private String customMess;
	/**
	 * clearDataOpis replaces it with an empty instance whose id is null, so delete and export
	 * return at once until a real selection is supplied.
	 */
	private SystemClassifOpis selectedClassif;  // избрана класация
	
	@PostConstruct
	public void initData() {
		LOGGER.debug("PostConstruct!!!!");

		userId = getCurrentUserId();
		
		// One DAO per view instance, built with the current user's data and used by every database
		// action below.
		scOpisDAO = new SystemClassifOpisDAO(getUserData());

		// Defaults for the add dialog are set before the first search, so a classic, user-editable
		// description is ready when the page opens.
		clearDataOpis();
		// Филтрира данните от базата
		actionSearch();
		
		// Language loading has its own try, so a failure here only adds a message and leaves the
		// search result above in place.
		try {
			// сетва езиците
			sysLangs = getSystemData().getSysClassification(Integer.valueOf(1), null, getLang());
			
			// ако има повече от 1 език (тоест няма само BUL)
			multypleLang = sysLangs.size() > 1;
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		}
		
	}

	
	/**
	 * Филтрира данните от базата
	 */
	public void actionSearch() {
		
		// The false flag is the general search; getListClasicClassif passes true for its
		// classic-only list, using the same name criterion.
		try {
			// извика метод в DAO-то за филтриране на данните
			listSc  = scOpisDAO.filterByName(nameClassif, false, getSystemData());
			

		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			
		} finally {
			// The connection is closed in finally, after success or failure alike.
			JPA.getUtil().closeConnection();
		}
		
	}
	
	/**
	 * Изчиства списъка от намерени класации
	 */
	public void resetFilter() {
		// Clears the results without searching again; listSc stays null until the next
		// actionSearch.
		nameClassif = null;
		listSc = null;
	}

	/**
	 * Изчиства данните нужни за добавяне на класация и сетва default данните
	 */
	private void clearDataOpis() {
		typeClassif = "1";
		
		sysOpis = new SystemClassifOpis();
		// Класификацията не е динамична
		sysOpis.setDynamic(false);
		sysOpis.setDynamicMethod(null);
		// Класификацията не е логична
		sysOpis.setLogical(false);
		sysOpis.setLogicalSourceId(null);
		// Класификацията не е външна
		sysOpis.setExternal(false);
		// Класификацията е потребителски редактируема
		sysOpis.setUserEditable(true);
		// Зарежда се при първоначално зареждане
		sysOpis.setCacheStartup(true);
		
		// Null forces getTextNode to rebuild the map with an empty name for each language on its
		// next read.
		textNode = null;
		// An empty instance with a null id, so delete and export do nothing until a row is chosen.
		selectedClassif = new SystemClassifOpis();
	}
	
	public void actionNewOpis() {
		clearDataOpis();
	}

	/**
	 * Извиква при клик върху бутона "Промени" - за да редактира съществуваща класация
	 * @param selectedClassif
	 */
	public void actionEditOpis(SystemClassifOpis selectedClassif) {
		this.selectedClassif = selectedClassif;
		
		// Without an id there is nothing to load, so only an error message is shown.
		if (selectedClassif == null || selectedClassif.getId() == null) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			return;
		}
		
		try {
			sysOpis = scOpisDAO.findById(selectedClassif.getId());
			// Dynamic is checked before logical, so a description with both flags set is shown as
			// type "2".
			typeClassif = "1"; // по дифолт е 1 - класическа 
			if (sysOpis.isDynamic())
				typeClassif = "2"; // динамична 
			else if (sysOpis.isLogical())
				typeClassif = "3"; // логична
			
			// For each language the text of the first matching translation is used; a language
			// with no translation gets an empty string, which actionSaveOpis then rejects as a
			// missing name.
			textNode.clear();
			for (SystemClassif tmp : sysLangs) {
				String txt = "";
				for (Multilang item : sysOpis.getTranslations()) {
					if (item.getLang() == tmp.getCode()) {
						txt = item.getTekst();
						break;
					}
				}
				
				textNode.put(tmp.getCode(), txt);
			}

		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} finally {
			JPA.getUtil().closeConnection();
		}
		
	}
	
	public void actionSaveOpis() {		
		// Stays true only if every check passes; all checks still run so every error message is
		// shown at once.
		boolean flag = true;
		// Валидация
		// Проверка за динамичен метод
		if("2".equals(typeClassif)) {
		  if (sysOpis.getDynamicMethod() == null || sysOpis.getDynamicMethod().trim().isEmpty()) {
			  JSFUtils.addMessage("scForm:dynamicMethod", FacesMessage.SEVERITY_ERROR , 
					  getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "classif.metotDinamicClass")));
			  flag = false;
		  }
		} else if ("3".equals(typeClassif)) {
			if(sysOpis.getLogicalSourceId() == null) {
				JSFUtils.addMessage("scForm:logicalSourceId", FacesMessage.SEVERITY_ERROR , 
						getMessageResourceString("ui_beanMessages", "general.pleaseSelect", getMessageResourceString("ui_labels", "classif.classIztLogic")));
				flag = false;
			}
		} 
			
		// Проверка за име на класификация
		int i = 0;
		// i counts entries in the map's iteration order and becomes the row index in the client
		// id, e.g. an empty third entry marks "scForm:opisNameTbl:2:nameItem".
		for (Integer key : textNode.keySet()) {
			if(textNode.get(key) == null || textNode.get(key).trim().isEmpty()) {
				JSFUtils.addMessage("scForm:opisNameTbl:" + i + ":nameItem", FacesMessage.SEVERITY_ERROR , 
						getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
				flag = false;
			}
			i++;
		}
		// поле №4 е зависимо от това дали е външна, ако не е отстоя след запис
		if (!sysOpis.isExternal()) {
			// Numeric external codes are kept only for external classifications; for any other the
			// flag is forced to false before saving.
			sysOpis.setNumCodeExt(false);
		}
		//--- КРАЙ Валидация
		
		if (flag)
		{
			try {
				// спрямо избрания ТИП класация, настройва модела
				// Класическа/Динамична/Логична
				if ("1".equals(typeClassif)) { // класическа
					// A classic description drops the dynamic and logical settings and clears the
					// cached classic list.
					sysOpis.setDynamic(false);
					sysOpis.setDynamicMethod(null);
					sysOpis.setLogical(false);
					sysOpis.setLogicalSourceId(null);
					listClasicClassif = null;
				} else if("2".equals(typeClassif)) { // динамична
					// A dynamic description keeps the entered method and drops the logical source.
					sysOpis.setDynamic(true);
					sysOpis.setLogical(false);
					sysOpis.setLogicalSourceId(null);				
				} else if("3".equals(typeClassif)) { // логична
					// A logical description keeps its source id and drops the dynamic method.
					sysOpis.setLogical(true);
					sysOpis.setDynamic(false);
					sysOpis.setDynamicMethod(null);
				}
				
				// вкарва името (на мястото на заредените преводи)
				sysOpis.getTranslations().clear();
				// The translations are rebuilt wholly from textNode, one entry per language key,
				// replacing whatever was loaded.
				for (Map.Entry<Integer, String> entry : textNode.entrySet()) {
					Integer keyLang = entry.getKey();
					String nodeValue = entry.getValue();

					Multilang ml = new Multilang();
					ml.setLang(keyLang);
					ml.setTekst(nodeValue);

					sysOpis.getTranslations().add(ml);

				}
				
				// Извиква метод в DAO-то, за да сетне данните на класацията
				JPA.getUtil().begin();
				// The cache reload runs only after the commit and uses the id sysOpis holds after
				// save, so it sees the stored data.
				scOpisDAO.save(sysOpis);
				JPA.getUtil().commit();
				getSystemData().reloadClassif(sysOpis.getId(), true, false);
				
				JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));
				
			} catch (DbErrorException e) {
				// Any failure undoes the transaction; the list refresh below still runs.
				JPA.getUtil().rollback();
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			} catch (Exception e) {
				JPA.getUtil().rollback();
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
				LOGGER.error(e.getMessage(), e);
			} finally {
				JPA.getUtil().closeConnection();
			}
	
			// филтрира данните от базата
			actionSearch();
		}
		// Reports the validation result only; a database failure after valid input still sends
		// true.
		PrimeFaces.current().ajax().addCallbackParam("validOpisClassif", flag);	
	}

	/**
	 * Изтрива класификацията с подаденото ID
	 */
	public void actionDeleteClassif() {
		// Without a selected id there is nothing to delete.
		if (selectedClassif == null || selectedClassif.getId() == null)
			return;
		
		try {
			// проверка да не се изтрие класация, която е включена в настройките за изходни класации
			String setting = getSystemData().getSettingsValue("system.classif.code." + selectedClassif.getId());
			// The setting key is "system.classif.code." plus the id, e.g. id 42 reads
			// "system.classif.code.42"; any non-null value blocks the delete and closes the
			// dialog.
			if(setting != null) {
				JSFUtils.addErrorMessage("Класификацията не е позволена за изтриване, защото се използва в логиката на системата!");
				PrimeFaces.current().executeScript("PF('modalOpisClassif').hide();");
				return;
			}
			
			// Delete is committed before the cache reload and the list refresh, so both see the
			// row gone.
			JPA.getUtil().begin();
			scOpisDAO.deleteById(selectedClassif.getId());
			JPA.getUtil().commit();
			
			getSystemData().reloadClassif(selectedClassif.getId(), true, false);
			// филтрира данните от базата
			actionSearch();
			
			JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.successDeleteMsg"));
			
			PrimeFaces.current().executeScript("PF('modalOpisClassif').hide();");
		} catch (DbErrorException e) {
			JPA.getUtil().rollback();
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} catch (ObjectInUseException e) {
			JPA.getUtil().rollback();
			
			// The message holds classification ids before the first "!" and logic ids after it,
			// each comma separated; e.g. "5,7!12" lists two classification names and one logic
			// name.
			String mess = e.getMessage();
			// парсва стринга с грешката
			String[] classifOrLogicList = mess.split("!");
			if (classifOrLogicList.length > 0 ) {
				StringBuilder sb = new StringBuilder();
				
				try {
					String[] ids;
					sb.append(" <br/>");
					// класации
					ids = classifOrLogicList[0].split(",");
					for (int i = 0; i < ids.length; i++) {
						sb.append(getMessageResourceString("ui_labels", "general.classif")).append(": ");
						// Each id is turned into a name in the current language through the system
						// data.
						sb.append(getSystemData().getNameClassification(Integer.valueOf(ids[i]), getLang()));
						sb.append(" <br/>");
					}
					
					// логики
					if (classifOrLogicList.length > 1 ) {
						ids= classifOrLogicList[1].split(",");
						for (int i = 0; i < ids.length; i++) {
							sb.append(" <br/>");
							sb.append(getMessageResourceString("ui_labels", "syslogic.name")).append(": ");
							sb.append(getSystemData().getNameList(Integer.valueOf(ids[i]), getLang()));
						}
					}
					
				} catch (DbErrorException e1) {
					LOGGER.error(e.getMessage(), e1);
					JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
				}
				
				// The text built so far is shown even if a lookup failed part way, in the
				// modalDeleteMess dialog.
				setCustomMess(sb.toString());
				PrimeFaces.current().executeScript("PF('modalDeleteMess').show()");
			}
			
		} catch (Exception e) {
			JPA.getUtil().rollback();
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		
	}
	
	
	//----- EXPORT/IMPORT ------------ (начало)
	
	/**
	 * Експорт на класификация
	 */
	public void exportClassif() {
		if (selectedClassif == null || selectedClassif.getId() == null)
			return;
		String message = null;
		
	
		try {
			// The DAO returns the XML text; null or empty means nothing is sent to the browser.
			message = scOpisDAO.exportSystemClassif(selectedClassif.getId(), getSystemData(), userId);
		} catch (DbErrorException e) {
			
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			
		} catch (JAXBException e) {
			
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.JAXBException"));
			LOGGER.error(e.getMessage(), e);
			
		} finally {
			JPA.getUtil().closeConnection();
		}
		
		if (message != null && !message.isEmpty()) {
		
			
			try {
				
				// The file name is "classif_N_" plus the id, e.g. classif_N_15.xml, URL-encoded as
				// UTF-8.
				String filename = URLEncoder.encode("classif_N_" + selectedClassif.getId() + ".xml", StandardCharsets.UTF_8.toString());
				FacesContext facesContext = FacesContext.getCurrentInstance();
				ExternalContext externalContext = facesContext.getExternalContext();
				externalContext.setResponseHeader("Content-Type", "application/xml");
				// The length is taken from the same getBytes() call as the body written below, so
				// header and body agree.
				externalContext.setResponseHeader("Content-Length", message.getBytes().length + "");
				externalContext.setResponseHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");
				externalContext.getResponseOutputStream().write(message.getBytes());
				// Marks the response as finished so JSF does not render the page over the
				// downloaded file.
				facesContext.responseComplete();
				
			}catch (Exception e) {
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Импорт на класификация
	 */
	public void importClassif() {
		// scc is null until handleFileUpload has parsed a file.
		if (scc == null) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error("SystemClassifContainer is null");
			return;

		}
		
		try {

			// The whole import runs in one transaction; any exception rolls all of it back.
			JPA.getUtil().begin();
			scOpisDAO.importSystemClassif(scc, getSystemData(), userId);
			JPA.getUtil().commit();
			
			JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.successMsg"));
			
		} catch (DbErrorException e) {
			JPA.getUtil().rollback();
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			
		} catch (JAXBException e) {
			JPA.getUtil().rollback();
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.JAXBException"));
			LOGGER.error(e.getMessage(), e);
						
		} catch (Exception e) {
			JPA.getUtil().rollback();
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
			
		} finally {
			JPA.getUtil().closeConnection();
		}
		
	}
	
	/**
	 * Метод при качване на файла за импорт
	 * @param event
	 */
	public void handleFileUpload(FileUploadEvent event) {
		UploadedFile file = event.getFile();
		file.getContent();
		
		// Rebuilt for each upload, one line per classification in the file.
		importClassifName = "";
		
		try {
			
			// The uploaded bytes are decoded as UTF-8 and unmarshalled; any parse error lands in
			// the catch below as a JAXB message.
			scc = scOpisDAO.unmarshallOpisClassif(new String(file.getContent(), StandardCharsets.UTF_8));
			
			// Проверка, че импортираните класификации съществуват в системата
			for (SystemClassifOpis sco : scc.getClassifications()) {
				// Every classification in the file must already exist in the system; the first unknown
				// id cancels the upload and the dialog is not opened.
				if (!isExistClassif(sco.getId())) {
					JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "classif.notExist", sco.getId().toString()));
					return;
				}
				
				// Each line is " N: " plus the id plus " / ", then the name in lang and "<br/>";
				// with no translation in lang only the id part is added.
				importClassifName += " N: " + sco.getId() + " / ";
				
				for (Multilang ml : sco.getTranslations()) {
					if (ml.getLang() == lang) {
						importClassifName += ml.getTekst() + " <br/>";
						break;
					}
				}
			}
		
			// The confirmation dialog opens only when every classification in the file was found.
			PrimeFaces.current().executeScript("PF('modalImportClassif').show()");		
			
		} catch(Exception e){
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.JAXBException"));
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Отваря dialog за настройка/редакция/преглед на класация от типа DINAMICAL/LOGICAL
	 * при натисеане на бутона "Настройка"
	 * @param obj
	 * @return
	 */
	public String goToDefinition(SystemClassifOpis obj) {
		// The id goes into flash scope so it survives the redirect to the next page.
		JSFUtils.addFlashScopeValue("idObj", obj.getId());
		
		// Classic descriptions go to systemClassifEdit; dynamic or logical ones go to
		// systemClassifLogical.
		if (!obj.isLogical() && !obj.isDynamic())
			return "systemClassifEdit?faces-redirect=true";
		else if (obj.isLogical() || obj.isDynamic())
			return "systemClassifLogical?faces-redirect=true";
		else 
			return null;

	}
	
	
	//----- EXPORT/IMPORT ------------ (КРАЙ)
	
	/**
	 * Проверка дали класификация вече съществува в системата
	 * @param codeClassif
	 * @return
	 */
	private boolean isExistClassif(Integer codeClassif) throws DbErrorException {
		// A classification counts as existing when the system data returns a description for its
		// code.
		return getSystemData().getOpisClassif(codeClassif) != null;
	}
	
	public List<SystemClassifOpis> getListSc() {
		return listSc;
	}

	public void setListSc(List<SystemClassifOpis> listSc) {
		this.listSc = listSc;
	}

	public String getNameClassif() {
		return nameClassif;
	}

	public void setNameClassif(String nameClassif) {
		this.nameClassif = nameClassif;
	}

	
	// СПИСЪКА ЕЗИЦИ
	public Integer getLang() {
		// Read once from the current user's language and kept for the life of the view.
		if (lang == null) { 
			lang = this.getCurrentLang();
		}
		return lang;
	}

	public void setLang(Integer lang) {
		this.lang = lang;
	}

	public List<SystemClassif> getSysLangs() {
		return sysLangs;
	}
	
	public void setMultypleLang(boolean multypleLang) {
		this.multypleLang = multypleLang;
	}
	
	public boolean isMultypleLang() {
		return this.multypleLang;
	}

	public Map<Integer, String> getTextNode() {
		// Built on first read with an empty name for each language code.
		if (textNode == null) {
			textNode = new HashMap<Integer, String>();
			
			for (SystemClassif tmp : getSysLangs()) {
				textNode.put(tmp.getCode(), "");
			}
		}
		return textNode;
	}

	public void setTextNode(Map<Integer, String> textNode) {
		this.textNode = textNode;
	}


	public SystemClassifOpis getSysOpis() {
		return sysOpis;
	}


	public void setSysOpis(SystemClassifOpis sysOpis) {
		this.sysOpis = sysOpis;
	}


	public String getTypeClassif() {
		return typeClassif;
	}


	public void setTypeClassif(String typeClassif) {
		this.typeClassif = typeClassif;
	}


	public String getImportClassifName() {
		return importClassifName;
	}


	public void setImportClassifName(String importClassifName) {
		this.importClassifName = importClassifName;
	}

	public List<SystemClassifOpis> getListClasicClassif() {
		// Loaded once with the classic-only flag; on a BaseException the error is only logged,
		// null is returned and the next read tries again.
		if (listClasicClassif == null) {
			
			try {
				// runWithClose closes the connection after the query runs.
				JPA.getUtil().runWithClose(() -> listClasicClassif = scOpisDAO.filterByName(nameClassif, true, getSystemData()));
				
			} catch (BaseException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return listClasicClassif;
	}

	public String getCustomMess() {
		return customMess;
	}


	public void setCustomMess(String customMess) {
		this.customMess = customMess;
	}
	public Integer getUserId() {
		return userId;
	}
	
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	public SystemClassifOpis getSelectedClassif() {
		return selectedClassif;
	}
	
	public void setSelectedClassif(SystemClassifOpis selectedClassif) {
		this.selectedClassif = selectedClassif;
	}
	


	public PDFOptions pdfOptions() {

		// PDF export options come from CustomExpPreProcess with all three arguments null.
		return new CustomExpPreProcess().pdfOptions(null, null, null);
	}
}
