/*
 * Backs the page that edits one statistical table definition: its title, base object, aggregate
 * function, linear-top flags, and the elements that place attributes on axes with an ordering,
 * date level and totals. initData loads the table named by the idObj request parameter and
 * unmarshals its XML definition into sprObject. When a SprObject is passed in as the request
 * object "sprObject", getElements merges that definition's shown attributes into the element list
 * and fills levelHash and vidAttrHash, which feed the page's choices and checkData. Saving
 * validates, rejects a duplicate title, deletes saved requests first when delSavedReq is set, then
 * stores the table with sprObject serialized as XML. Other actions open the graphical definition,
 * reset fields that depend on an element's role, and delete the table with its saved requests.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dao.StatTableDAO;
import com.ib.indexui.db.dao.UniversalReportDAO;
import com.ib.indexui.db.dto.StatElement;
import com.ib.indexui.db.dto.StatTable;
import com.ib.indexui.navigation.Navigation;
import com.ib.indexui.navigation.NavigationData;
import com.ib.indexui.navigation.NavigationDataHolder;
import com.ib.indexui.report.uni.SprAttributes;
import com.ib.indexui.report.uni.SprObject;
import com.ib.indexui.system.Constants;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.model.SystemAttribute;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.SearchUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean дефиниция на статистическа таблица.
 */
@ViewScoped
@Named("defStatTable")
public class DefinitionStatTable extends IndexUIbean {

    private static final long serialVersionUID = -213246237205082286L;

    static final Logger LOGGER = LoggerFactory.getLogger(DefinitionStatTable.class);

    private StatTableDAO statTableDAO;

    // userId
    private Integer userId;

    /**
     * The table being edited. It starts as a new StatTable and is replaced by the loaded entity in
     * initData and by the instance the DAO returns on each save.
     */
    private StatTable newStatTable = new StatTable();

    // списък с обекти основен и от справочна част
    private List<SelectItem> objSabList = new ArrayList<>();

    // нива на класификацията по код на атрибут
    private Map<Integer, List<SelectItem>> levelHash = new HashMap<>();
    // вид на атрибута по код на атрибут
    private Map<Integer, Integer> vidAttrHash = new HashMap<>();

    // списък с признаци на характеристики
    private List<SelectItem> roleHaracList = new ArrayList<>();

    // старите стойности
    private List<StatElement> oldElements = new ArrayList<>();
    // стара стойност за функция
    private Integer oldAgrFunc;

    // дали да се изтрият запазените заявки
    private boolean delSavedReq = false;

    // xml за дефиницията
    private SprObject sprObject;

    // AIS
    private Integer idAIS;
    
    /**
     * True only when the setting system.showCompObjAudit equals the string "1"; a missing setting
     * leaves it false. It is read once, in initData.
     */
    private boolean showCompObjAudit;

    /**
     * Метод за инициализиране на бийна.
     */
    @PostConstruct
    public void initData() {
        LOGGER.debug("PostConstruct!!!");
        try {
            
            showCompObjAudit = "1".equals( getSystemData().getSettingsValue("system.showCompObjAudit"));
            
            // idAIS scopes the object list, every attribute lookup, the duplicate-title check and
            // the aisId stored on save, so it must be set before any of those run.
            idAIS = getUserData().getUserModel();

            String idObj = JSFUtils.getRequestParameter("idObj");

            userId = getUserData().getUserId();
            statTableDAO = new StatTableDAO(getUserData());

            // списък с Обекти от Справочната част
            List<Object[]> tmpObjSab = getSystemData().getModel().listObjects(getCurrentLang(), idAIS, null);

            // Each row supplies the object code in position 0 as the item value and the text of
            // position 1 as its label.
            for (Object[] objects : tmpObjSab) {
                objSabList.add(new SelectItem(objects[0], objects[1].toString()));
            }

            // Defaults for a new table only; when idObj is given, the loaded entity replaces
            // newStatTable below and brings its own flags.
            newStatTable.setLinearTop(false);
            newStatTable.setLinearTopTotal(false);

            // ако редактираме запис
            if (idObj != null && !"".equals(idObj.trim())) {
                newStatTable = statTableDAO.findById(Integer.valueOf(idObj));

                // oldAgrFunc and oldElements are the baseline that actionChangeCodeFunc and
                // isEqualsLists compare against to decide whether saved requests must be deleted.
                // The copy is a new list holding the same StatElement objects, so later changes to
                // an element's fields show in both lists.
                oldAgrFunc = newStatTable.getCodeFunct();

                oldElements = new ArrayList<>(newStatTable.getElements());

                newStatTable.getElements().size();

                // With no stored XML, sprObject stays null, and actionGoToNewRequest then refuses
                // to continue.
                if (newStatTable.getXmlDef() != null) {
                    sprObject = (SprObject) JAXBHelper.xmlToObject(SprObject.class, newStatTable.getXmlDef());
                }
                for (StatElement elem : newStatTable.getElements()) {

                    SystemAttribute sysAttr = getSystemAttr(elem.getCodeAttr());

                    Integer type = sysAttr.getAttrType();

                    // An attribute with classification level N gets the choices 1..N; level 3, for
                    // example, gives 1, 2 and 3. Attributes without a level get no entry in
                    // levelHash.
                    if (sysAttr.getClassifDataLevel() != null) {
                        int level = sysAttr.getClassifDataLevel();

                        List<SelectItem> levelList = new ArrayList<>();
                        for (int i = 0; i < level; i++) {
                            levelList.add(new SelectItem(Integer.valueOf(i + 1)));
                        }
                        levelHash.put(elem.getCodeAttr(), levelList);
                    }
                    // The attribute type stored per code is the one read from the model here;
                    // getElements later overwrites it with the type carried in the definition.
                    vidAttrHash.put(elem.getCodeAttr(), type);
                }
            }

            // A definition passed in as a request object replaces the one read from xmlDef and
            // drives the element merge, so the page shows the elements matching the current
            // definition.
            if (JSFUtils.getRequestObject("sprObject") != null) {
                sprObject = (SprObject) JSFUtils.getRequestObject("sprObject");

                List<Integer> nonRemoveList = new ArrayList<>();
                List<StatElement> listForRemove = new ArrayList<>();

                // попълваме елементите на таблицата от дефиницията
                getElements(newStatTable.getElements(), sprObject, nonRemoveList, listForRemove);

                // Only an edited table can flag its saved requests for deletion here, because
                // oldElements stays empty for a new table.
                if (oldElements.size() > 0 && !isEqualsLists(oldElements)) {
                    delSavedReq = true;
                }
            }
        } catch (DbErrorException e) {
            LOGGER.error("Грешка при зареждане на обектите и събитията към АИС! ", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
            return;
        } catch (JAXBException | IOException e) {
            LOGGER.error("Грешка при unmarshal на xml! ", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
            return;
        } finally {
            // The connection is closed on every path, including the early returns from the catch
            // blocks.
            JPA.getUtil().closeConnection();
        }
    }

    /**
     * Метод за попълване на елементите за таблицата, като съставки на колони и редове.
     * 
     * @param elements
     *            - краен списък
     * @param object
     *            - текущ обект
     * @param nonRemoveList
     *            - за елементи, които да не се изтриват от крайния списък
     * @param listForRemove
     *            - за елементите, които да се изтрият от крайния списък
     */
    private void getElements(List<StatElement> elements, SprObject object, List<Integer> nonRemoveList,
            List<StatElement> listForRemove) {

        // The top object with no attributes marks every current element for removal. A nested
        // object's attributes count together with the top object's, so removals are marked only at
        // the top level, after the whole definition has been walked.
        if (!object.getAttributes().isEmpty()) {
            // Each attribute of the current object is either a nested object, walked recursively
            // with the same lists, or a plain attribute merged into the elements.
            for (SprAttributes spa : object.getAttributes()) {
                if (spa.getObject() != null) {
                    getElements(elements, spa.getObject(), nonRemoveList, listForRemove);
                } else {
                    // Only attributes marked for the result become elements. Hidden attributes
                    // still reach nonRemoveList below, so an element already in the table for such
                    // an attribute is kept.
                    if (spa.isShowInResult()) {
                        // Matching uses the original attribute name, so an existing element keeps
                        // its axis, ordering and totals and only takes the new custom name.
                        StatElement elemFromTable = checkForInsertTxt(spa.getNameAttr());
                        if (elemFromTable == null) {
                            StatElement el = new StatElement();
                            el.setCodeAttr(spa.getCodeAttr());
                            el.setNameAttr(spa.getCustomNameAttr());
                            el.setOrigNameAttr(spa.getNameAttr());
                            // Ordering 0 means no position yet. checkData rejects it unless the
                            // element is put on the function axis, so the user must number each
                            // new element.
                            el.setOrdering(0);
                            elements.add(el);
                        } else {
                            elemFromTable.setNameAttr(spa.getCustomNameAttr());
                        }
                    }
                    // The type is recorded for every plain attribute of the definition, shown or
                    // not. checkData searches these values for any numeric attribute.
                    vidAttrHash.put(spa.getCodeAttr(), spa.getTipAttr());

                    SystemAttribute sysAttr = getSystemAttr(spa.getCodeAttr());

                    if (sysAttr.getClassifDataLevel() != null) {
                        int level = sysAttr.getClassifDataLevel();

                        List<SelectItem> levelList = new ArrayList<>();
                        for (int i = 0; i < level; i++) {
                            levelList.add(new SelectItem(Integer.valueOf(i + 1)));
                        }
                        levelHash.put(spa.getCodeAttr(), levelList);
                    }
                }
                // An attribute holding a nested object also adds its own code here, next to the
                // codes added during the recursive call.
                nonRemoveList.add(spa.getCodeAttr());
            }
        } else if (object == sprObject) {
            // A top object with no attributes means an empty definition, so every element
            // currently in the table is listed for removal.
            for (StatElement tmpElem : newStatTable.getElements()) {
                listForRemove.add(tmpElem);
            }
        }

        // Example: the table has elements with codes 10 and 20, and the definition shows
        // attributes 10 and 30. Element 10 keeps its settings under the new name, 30 is added with
        // ordering 0, and 20 matches no code in nonRemoveList and is listed for removal.
        if (object == sprObject && !nonRemoveList.isEmpty()) {
            for (StatElement statElement : elements) {
                boolean remove = false;
                // remove ends true only when no code in nonRemoveList equals the element's code;
                // the first match resets it and stops the scan.
                for (Integer elem : nonRemoveList) {
                    if (statElement.getCodeAttr().equals(elem)) {
                        remove = false;
                        break;
                    } else {
                        remove = true;
                    }
                }
                if (remove) {
                    listForRemove.add(statElement);
                }
            }
        }

        // Removal happens after the loops above have finished iterating over elements. Nested
        // calls reach this point with an empty listForRemove, so only the top-level call removes
        // anything.
        for (StatElement tmpElem : listForRemove) {
            elements.remove(tmpElem);
        }
    }

    /**
     * Метод, който проверява дали вече има избрани параметри, за да не ги нулира в таблицата. В случай че са нови се
     * добавят.
     * 
     * @param name
     *            - име на елемента, който подаваме
     * @return - връща елемента, който е намерен или null в случай, че не е намерен.
     */
    private StatElement checkForInsertTxt(String name) {
        // Returns the first element whose origNameAttr equals the given name, or null. The match
        // is by name, not by attribute code.
        List<StatElement> elementi = newStatTable.getElements();
        for (StatElement tmpIn : elementi) {
            if (tmpIn.getOrigNameAttr().equals(name)) {
                return tmpIn;
            }
        }
        return null;
    }

    /**
     * Метод, който проверява дали са променени параметри на статистическата таблица. Използва се при запис, и ако са
     * променени да се изтрият запазените заявки и след това да се запише. Използва се за стойностите в таблицата.
     * 
     * @param oldElements
     *            - старият масив, който се сравнява с текущите елементи.
     * @return - при еднакви масиви - връща истина. във всички други случаи - лъжа.
     */
    private boolean isEqualsLists(List<StatElement> oldElements) {
        List<StatElement> elementi = newStatTable.getElements();

        // A different element count already means the definition changed, and the name comparison
        // is skipped.
        if (oldElements.size() != elementi.size()) {
            return false;
        }

        // existElem ends true only when no old element has the same nameAttr as newElem. Example:
        // old names [A, B] and new names [A, C] give true for C, so the lists differ. Because
        // oldElements shares the element objects, a rename made by getElements is seen on both
        // sides.
        for (StatElement newElem : elementi) {
            boolean existElem = false;
            for (StatElement oldElem : oldElements) {
                if (newElem.getNameAttr().equals(oldElem.getNameAttr())) {
                    existElem = false;
                    break;
                } else {
                    existElem = true;
                }
            }
            if (existElem) {
                return false;
            }
        }
        return true;
    }

    /**
     * При запис проверяваме отчетните таблици дали са коректни.
     * 
     * @return
     */
    private boolean checkData() {

        // save is cleared by each failing top-level check rather than returning at once, so every
        // missing field gets its own message in one pass.
        boolean save = true;
        if (newStatTable.getTitle() == null || newStatTable.getTitle().isEmpty()) {
            // The first argument is the client id of the input, so the message appears next to
            // that field on the form.
            JSFUtils.addMessage("formDefStatTable:name", FacesMessage.SEVERITY_ERROR,
                    getMessageResourceString("ui_beanMessages", "general.pleaseInsert",
                            getMessageResourceString("ui_labels", "statisticsList.name")));
            save = false;
        }
        if (newStatTable.getCodeObject() == null) {
            JSFUtils.addMessage("formDefStatTable:codeObj", FacesMessage.SEVERITY_ERROR,
                    getMessageResourceString("ui_beanMessages", "general.pleaseInsert",
                            getMessageResourceString("ui_labels", "statisticsList.osnovenObekt")));
            save = false;
        }
        if (newStatTable.getCodeFunct() == null) {
            JSFUtils.addMessage("formDefStatTable:codeFunc", FacesMessage.SEVERITY_ERROR,
                    getMessageResourceString("ui_beanMessages", "general.pleaseInsert",
                            getMessageResourceString("ui_labels", "definitionStatTable.agrFunc")));
            save = false;
        }
        if (!newStatTable.getElements().isEmpty()) {
            boolean ok = true;
            // notError turns false at the first row without an axis and is never reset. From that
            // row on, the function checks below are skipped for every later row.
            boolean notError = true;
            int numHaracSum = 0;
            // The index i builds row client ids such as "formDefStatTable:tableContent:2:ordering"
            // for the third row.
            for (int i = 0; i < newStatTable.getElements().size(); i++) {
                StatElement elem = newStatTable.getElements().get(i);

                SystemAttribute sysAttr = getSystemAttr(elem.getCodeAttr());

                Integer type = sysAttr.getAttrType();
                if (elem.getCodeAxis() == null) {
                    JSFUtils.addMessage("formDefStatTable:tableContent:" + i + ":codeAxis",
                            FacesMessage.SEVERITY_ERROR,
                            getMessageResourceString("ui_beanMessages", "general.pleaseInsert",
                                    getMessageResourceString("ui_labels", "definitionStatTable.contentHeader")));
                    ok = false;
                    notError = false;
                } else if (elem.getOrdering().intValue() == 0 && !elem.getCodeAxis().equals(Constants.CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC)) {
                    JSFUtils.addMessage("formDefStatTable:tableContent:" + i + ":ordering",
                            FacesMessage.SEVERITY_ERROR,
                            getMessageResourceString("ui_beanMessages", "general.pleaseInsert",
                                    getMessageResourceString("ui_labels", "general.poredenNomer")));
                    ok = false;
                }
                // Date and date-time attributes must say at which date level they are grouped.
                if ((type.equals(Constants.CODE_ZNACHENIE_ATTRIB_DATE) || type.equals(Constants.CODE_ZNACHENIE_ATTRIB_DATE_TIME)) && elem.getDateLevel() == null) {
                    JSFUtils.addMessage("formDefStatTable:tableContent:" + i + ":dateLevel",
                            FacesMessage.SEVERITY_ERROR,
                            getMessageResourceString("ui_beanMessages", "general.pleaseInsert",
                                    getMessageResourceString("ui_labels", "definitionStatTable.contentAgrDate")));
                    ok = false;
                }

                if (elem.getCodeAxis() != null) {

                    // Duplicate positions are checked only for numbered elements; elements with
                    // ordering 0 never clash.
                    if (elem.getOrdering().intValue() > 0) {
                        if (existNumber(elem)) {
                            JSFUtils.addMessage("formDefStatTable:tableContent:" + i + ":ordering",
                                    FacesMessage.SEVERITY_ERROR,
                                    getMessageResourceString("ui_beanMessages", "stat.insertOrdering"));
                            ok = false;
                        }
                    }
                }
                if (notError) {
                    // A count needs no numeric attribute; every other function needs one numeric
                    // attribute on the function axis to work on.
                    if (newStatTable.getCodeFunct() != null && newStatTable.getCodeFunct().intValue() != Constants.CODE_ZNACHENIE_AGR_FUNC_BROI) {

                        // vidAttrHash holds the types of all attributes of the definition, so a
                        // numeric attribute anywhere in it passes this check.
                        if (!vidAttrHash.containsValue(Constants.CODE_ZNACHENIE_ATTRIB_NUMBER)) {
                            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages",
                                    "stat.addHaracFromNumberType"));
                            ok = false;
                            // break ends the row loop, so rows after this one get no further
                            // messages on this save.
                            break;
                        }
                        // existHaracFunc looks at all elements, so this error concerns the whole
                        // table, not the current row.
                        if (!existHaracFunc()) {
                            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "stat.addHaracForSum"));
                            ok = false;
                            break;
                        }
                        if (type.equals(Constants.CODE_ZNACHENIE_ATTRIB_NUMBER)) {
                            if (elem.getCodeAxis() != null && !elem.getCodeAxis().equals(Constants.CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC)) {
                                if (!existHaracFunc()) {
                                    JSFUtils.addMessage("formDefStatTable:tableContent:" + i + ":codeAxis",
                                            FacesMessage.SEVERITY_ERROR,
                                            getMessageResourceString("ui_beanMessages", "stat.addHaracNumberForSum"));
                                    ok = false;
                                }
                            } else {
                                // Counts numeric elements placed on the function axis. Rows whose
                                // axis is missing never get here, because notError is already
                                // false.
                                numHaracSum++;
                            }
                        }
                    }
                }
            }
            // Example: a sum with two numeric elements both on the function axis gives numHaracSum
            // 2, and the save is refused.
            if (numHaracSum > 1) {
                JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "stat.addOneHaracForSum"));
                ok = false;
            }

            if (!ok) {
                save = false;
            }
            return save;
        }
        return save;
    }

    /**
     * Ако има два еднакви номера по ред.
     * 
     * @param stElem
     * @return
     */
    public boolean existNumber(StatElement stElem) {
        // Two elements clash when their attribute codes differ but their axis and ordering are the
        // same. Example: A on the row axis with ordering 1 and B on the row axis with ordering 1
        // give true for either one. The caller makes sure stElem has an axis.
        if (newStatTable.getElements().size() > 1) {
            for (StatElement tmpElem : newStatTable.getElements()) {
                if (!stElem.getCodeAttr().equals(tmpElem.getCodeAttr())
                        && stElem.getCodeAxis().equals(tmpElem.getCodeAxis())
                        && stElem.getOrdering().equals(tmpElem.getOrdering())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ако има функция върху характеристиките.
     * 
     * @return
     */
    public boolean existHaracFunc() {
        // Requires at least two elements. A table whose single element is on the function axis
        // still gives false, so a non-count function needs a second element to pass checkData.
        if (newStatTable.getElements().size() > 1) {
            for (StatElement tmpElem : newStatTable.getElements()) {
                if (tmpElem.getCodeAxis() != null && tmpElem.getCodeAxis().equals(Constants.CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Метод за извличане на атрибута от модела.
     * 
     * @param codeAttr
     * @return
     */
    public SystemAttribute getSystemAttr(Integer codeAttr) {
        // Returned when the lookup fails, after an error message is shown. Callers then read
        // attrType and classifDataLevel from this freshly built object without any further check.
        SystemAttribute sysAttr = new SystemAttribute();

        try {
            sysAttr = getSystemData().getModel().getAttribute(codeAttr, getCurrentLang(), idAIS);
        } catch (DbErrorException e) {
            LOGGER.error("Грешка при зареждане на характеристиките! ", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
        }
        return sysAttr;
    }

    /**
     * Запис на отчетна таблица.
     */
    public void actionSave() {
        // The page's save action shows the success message; actionGoToNewRequest calls the private
        // overload with false.
        actionSave(true);
    }
    
    /**
     * Запис на отчетна таблица.
     * @param msg 
     * @return 
     */
    private boolean actionSave(boolean msg) {

        try {
            // Validation messages are already added by checkData, so only false is returned here.
            if (!checkData()) {
                return false;
            }
            // The table's own id is passed together with the title and idAIS. A duplicate is
            // reported as an info message and stops the save.
            boolean existTableWithSameName = statTableDAO.findForEqualsTableName(newStatTable.getTitle(),
                    newStatTable.getId(), idAIS);

            if (existTableWithSameName) {

                JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "stat.nameIsUsed"));
                return false;
            }
            // Saved requests are deleted before the save when the elements or the function have
            // changed. They are deleted only for a table that already exists, and a failed delete
            // stops the save.
            if (newStatTable.getId() != null && delSavedReq) {
                actionDeleteSavedReq();
                if (delSavedReq) {
                    return false;
                }
            }
            // Serializing the definition and storing the table run in one transaction. Saved
            // requests were deleted earlier in their own committed transaction, so a failure here
            // does not bring them back.
            JPA.getUtil().begin();
            newStatTable.setXmlDef(JAXBHelper.objectToXml(sprObject, true));
            newStatTable.setAisId(idAIS);
            // Later actions, such as deleting the saved requests or the table, work on the
            // instance returned by save.
            newStatTable = statTableDAO.save(newStatTable);
            JPA.getUtil().commit();
            if(msg)
                JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));
            // The baseline function moves to the value just saved, so further function changes are
            // compared against it; oldElements is not changed here.
            delSavedReq = false;
            oldAgrFunc = newStatTable.getCodeFunct();
        } catch (DbErrorException e) {
            JPA.getUtil().rollback();
            LOGGER.error("Грешка при запис на нова статистическа таблица! ", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
            return false;
        } catch (Exception e) {
            JPA.getUtil().rollback();
            LOGGER.error("Грешка при работа със системата!!!", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));
            return false;
        } finally {
            JPA.getUtil().closeConnection();
        }
        return true;
    }

    /**
     * При промяна на ролята на характеристика проверява дали тя може да участва в агрегиращата функция.
     */
    public void actionChangeRoleHarac() {

        // idCode is the attribute code of the row whose role changed; Integer.valueOf requires it
        // to be numeric.
        String idCode = JSFUtils.getRequestParameter("idCode");

        // Only sum and average care about the role, because those functions work on one numeric
        // attribute.
        if (newStatTable.getCodeFunct() != null
                && (newStatTable.getCodeFunct().intValue() == Constants.CODE_ZNACHENIE_AGR_FUNC_SUMA || newStatTable.getCodeFunct().intValue() == Constants.CODE_ZNACHENIE_AGR_FUNC_AVG)) {
            SystemAttribute sysAttr = getSystemAttr(Integer.valueOf(idCode));

            Integer type = sysAttr.getAttrType();

            for (int i = 0; i < newStatTable.getElements().size(); i++) {
                StatElement tmpElem = newStatTable.getElements().get(i);

                if (tmpElem.getCodeAttr().equals(Integer.valueOf(idCode))) {
                    if (tmpElem.getCodeAxis() != null && tmpElem.getCodeAxis().equals(Constants.CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC)) {
                        // A non-numeric attribute cannot be the function's argument, so its axis
                        // is cleared and the row must be given another role; checkData reports the
                        // missing axis if it is saved as is.
                        if (!type.equals(Constants.CODE_ZNACHENIE_ATTRIB_NUMBER)) {
                            JSFUtils.addMessage("formDefStatTable:tableContent:" + i + ":codeAxis",
                                    FacesMessage.SEVERITY_ERROR,
                                    getMessageResourceString("ui_beanMessages", "stat.notSelectRoleSum"));
                            tmpElem.setCodeAxis(null);
                        } else {
                            // The function column has no position, totals or date level. Ordering
                            // 0 is the value checkData accepts only on this axis.
                            tmpElem.setOrdering(0);
                            tmpElem.setTotal(false);
                            tmpElem.setSubTotal(false);
                            tmpElem.setTotalLevel(null);
                            tmpElem.setDateLevel(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * При промяна функцията в таблицата да презаредим ролите на характеристиките.
     */
    public void actionChangeCodeFunc() {
        // Only a saved table can have saved requests, so nothing is done for a new table.
        if (newStatTable.getId() != null) {
            // Clearing makes the getter rebuild the roles for the current function, dropping or
            // restoring the function role for a count.
            roleHaracList.clear();
            getRoleHaracList();
            // Example: a table loaded with a count whose function is changed to a sum sets
            // delSavedReq, and the next save deletes its saved requests first. Switching back to
            // the count leaves the flag set.
            if (newStatTable.getCodeFunct() != null && !oldAgrFunc.equals(newStatTable.getCodeFunct())) {
                delSavedReq = true;
            }
        }
    }

    /**
     * Изтриване на запазените заявки.
     */
    public void actionDeleteSavedReq() {
        try {
            // The DAO returns the saved report ids as plain objects; each is converted with
            // SearchUtils.asInteger before it is deleted.
            List<Object> savedRepList = new StatTableDAO(getUserData()).getSavedReportsByIdStat(newStatTable.getId());
            if (savedRepList.size() > 0) {
                // All deletes share one transaction, and none is opened when the table has no
                // saved requests.
                JPA.getUtil().begin();

                for (int i = 0; i < savedRepList.size(); i++) {
                    Integer idRep = SearchUtils.asInteger(savedRepList.get(i));

                    new UniversalReportDAO(getUserData()).deleteById(idRep);
                }
                JPA.getUtil().commit();
            }
            // The flag is cleared only here, on success. The catch blocks leave it true, which
            // actionSave reads as a failed delete.
            delSavedReq = false;
        } catch (DbErrorException e) {
            JPA.getUtil().rollback();
            LOGGER.error("Грешка при изтриване на съхранени заявки към тази статистическа таблица! ", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
            return;
        } catch (ObjectInUseException e) {
            JPA.getUtil().rollback();
            LOGGER.error("Грешка при изтриване на съхранени заявки към тази статистическа таблица - обекта се използва!",
                    e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.objectInUse"), e);
            return;
        } catch (Exception e) {
            JPA.getUtil().rollback();
            LOGGER.error("Грешка при работа със системата!!!", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));
            return;
        } finally {
            JPA.getUtil().closeConnection();
        }
    }

    /**
     * Преход към дефиницията графично.
     * 
     * @return
     */
    public String actionGoToUReport() {
        // Uses the same request key that initData reads when a definition is passed into this
        // view.
        JSFUtils.setRequestObject("sprObject", sprObject);
        return "uReport";
    }

    /**
     * Преход от статистика към нова заявка.
     * 
     * @return
     */
    public String actionGoToNewRequest() {

        if (sprObject != null) {
            // The table is saved silently first, so the new request starts from a stored
            // definition. A failed save keeps the user on this page with the validation or
            // database messages.
            if (actionSave(false)) {
                JSFUtils.setRequestObject("sprObject", sprObject);
                return "uReport";
            }
             
        } else {
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "stat.noDefiniton"));
        }
        return "";
    }

    /**
     * При промяна на флаг - LinearTop да изчистваме LinearTopTotal, ако не е избрано тополинейно.
     */
    public void actionChangeLinearTotal() {
        // The linear-top total is only valid when linear top is on, so turning linear top off also
        // turns the total off.
        if (!newStatTable.isLinearTop() && newStatTable.isLinearTopTotal()) {
            newStatTable.setLinearTopTotal(false);
        }
    }

    /**
     * Метод, който изтрива статистическата таблица и всички заявки към нея.
     */
    public void actionDeleteNewTable() {

        StatTableDAO staDAO = new StatTableDAO(getUserData());
        try {
            // Saved reports are deleted before the table inside one transaction, so a failure
            // leaves both in place and skips the navigation below.
            JPA.getUtil().runInTransaction(() -> {
                List<Object> saved = staDAO.getSavedReportsByIdStat(newStatTable.getId());

                UniversalReportDAO uniRepDao = new UniversalReportDAO(getUserData());
                for (int k = 0; k < saved.size(); k++) {
                    uniRepDao.deleteById(SearchUtils.asInteger(saved.get(k)));
                }
                staDAO.deleteById(newStatTable.getId());
            });
            // navigation
            Navigation navHolder = new Navigation();
            // With a navigation path of size i, index i - 2 is the page just before this one. For
            // example, size 3 gives index 1, the list page that opened this table.
            int i = navHolder.getNavPath().size();

            if (i > 1) {
                NavigationDataHolder holder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");

                Stack<NavigationData> stackPath = holder.getPageList();
                NavigationData nd = stackPath.get(i - 2);

                if (nd != null) {
                    Map<String, Object> mapV = nd.getViewMap();
                    StatisticsList bean = (StatisticsList) mapV.get("statisticsList");
                    if (bean != null) {
                        // The previous list is searched again so the deleted table no longer
                        // appears when the user returns to it.
                        bean.actionSearch();
                    }
                }
            }
            // goBack is called whenever the delete succeeds, whether or not the previous page held
            // a list bean.
            navHolder.goBack();
        } catch (BaseException e) {
            LOGGER.error("Грешка при изтриване на съхранени заявки към тази статистическа таблица! ", e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
        }
    }

    // GETTERS AND SETTERS

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public StatTable getNewStatTable() {
        return newStatTable;
    }

    public void setNewStatTable(StatTable newStatTable) {
        this.newStatTable = newStatTable;
    }

    public List<SelectItem> getObjSabList() {
        return objSabList;
    }

    public void setObjSabList(List<SelectItem> objSabList) {
        this.objSabList = objSabList;
    }

    public Map<Integer, List<SelectItem>> getLevelHash() {
        return levelHash;
    }

    public void setLevelHash(Map<Integer, List<SelectItem>> levelHash) {
        this.levelHash = levelHash;
    }

    public Map<Integer, Integer> getVidAttrHash() {
        return vidAttrHash;
    }

    public void setVidAttrHash(Map<Integer, Integer> vidAttrHash) {
        this.vidAttrHash = vidAttrHash;
    }

    public List<SelectItem> getRoleHaracList() {
        try {
            // The list is built lazily on first use. If the classification has no items, it stays
            // empty and is fetched again on every call.
            if (roleHaracList.isEmpty()) {
                roleHaracList = new ArrayList<>();

                // Roles are read from the table header classification as valid today, in the
                // current language.
                List<SystemClassif> scRoleText = getSystemData().getSysClassification(
                        Constants.CODE_CLASSIF_HEADER_STAT_TABLE, getToday(), getCurrentLang());

                for (SystemClassif item : scRoleText) {
                    // при агрегираща функция 1 ролята с код 3 не се предлага
                    if (newStatTable.getCodeFunct() != null && newStatTable.getCodeFunct().equals(Constants.CODE_ZNACHENIE_AGR_FUNC_BROI)) {
                        if (item.getCode() != Constants.CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC) {
                            roleHaracList.add(new SelectItem(Integer.valueOf(item.getCode()), item.getTekst()));
                        }
                    } else {
                        roleHaracList.add(new SelectItem(Integer.valueOf(item.getCode()), item.getTekst()));
                    }
                }
            }

        } catch (DbErrorException e) {
            LOGGER.error("Грешка при зареждане на системна класификация за ролята на характеристиката в таблицата! ",
                    e);
            JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
        }
        return roleHaracList;
    }

    public void setRoleHaracList(List<SelectItem> roleHaracList) {
        this.roleHaracList = roleHaracList;
    }

    public List<StatElement> getOldElements() {
        return oldElements;
    }

    public void setOldElements(List<StatElement> oldElements) {
        this.oldElements = oldElements;
    }

    public Integer getOldAgrFunc() {
        return oldAgrFunc;
    }

    public void setOldAgrFunc(Integer oldAgrFunc) {
        this.oldAgrFunc = oldAgrFunc;
    }

    public boolean isDelSavedReq() {
        return delSavedReq;
    }

    public void setDelSavedReq(boolean delSavedReq) {
        this.delSavedReq = delSavedReq;
    }

    public Integer getIdAIS() {
        return idAIS;
    }

    public void setIdAIS(Integer idAIS) {
        this.idAIS = idAIS;
    }

    public Date getToday() {
        // Returns a new Date on each call, so the classification is always read as of the current
        // moment.
        return new Date();
    }
    
    public boolean isShowCompObjAudit() {
        return showCompObjAudit;
    }
}
