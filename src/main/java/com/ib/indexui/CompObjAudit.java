/*
 * Turns journal records of one object into a list of differences for display. For action code 14
 * the stored XML is unmarshalled into an SprObject and converted by the inherited
 * convertSprObjectToDifferences. Otherwise the XML of both events is parsed into DOM roots and
 * compared recursively. Fields are paired by their name attribute, and items of a list are paired
 * by id, each changed item becoming a nested difference. Classification values are decoded through
 * system data in the current language, and any exception is logged and gives an empty list.
 */
package com.ib.indexui;

import com.ib.indexui.report.uni.SprObject;
import com.ib.system.ObjectsDifference;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.utils.JAXBHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.faces.component.FacesComponent;
import javax.inject.Named;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * История на обект от журнала (композитният компонент compObjAudit) и сравнението на две негови състояния
 * (бийнът auditComparator). Състоянието е XML-ът, който DAO-то записва в журнала: полета
 * <code>field</code> и списъци <code>list</code> от обекти с атрибут <code>id</code>. При изпълнена справка
 * (действие 14) в журнала е XML-ът на заявката.
 */
@FacesComponent("compObjAudit")
@Named("auditComparator")
@Dependent
public class CompObjAudit extends CompObjAuditSys {

	private static final Logger LOGGER = LoggerFactory.getLogger(CompObjAudit.class);

	@Override
	public List<ObjectsDifference> loadCurrentDiff(SystemJournal currentEvent, SystemJournal previousEvent) {
		// The current event is preferred; the previous one only decides the action-14 branch when
		// there is no current event.
		SystemJournal event = currentEvent != null ? currentEvent : previousEvent;
		try {
			// Comparing from the constant side avoids a NullPointerException when the action code
			// is null.
			if (event != null && Integer.valueOf(14).equals(event.getCodeAction())) {
				SprObject spr = (SprObject) JAXBHelper.xmlToObject(SprObject.class, event.getObjectXml());
				return convertSprObjectToDifferences(spr, getSystemData(), event.getDateAction());
			}
			// parse returns null for a missing event or empty XML, so with only one side present
			// every field of that side is listed.
			return compare(parse(previousEvent), parse(currentEvent));
		} catch (Exception e) {
			LOGGER.error("Грешка при сравнение на събития от журнала", e);
			return new ArrayList<>();
		}
	}

	/**
	 * Returns the root element, or null when the event or its XML is null or empty; the text is
	 * fed to the parser as UTF-8 bytes.
	 */
	private static Element parse(SystemJournal event) throws Exception {
		if (event == null || event.getObjectXml() == null || event.getObjectXml().isEmpty()) {
			return null;
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(event.getObjectXml().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** Разликите между старото и новото състояние; при липса на едното се показват всички полета на другото. */
	private List<ObjectsDifference> compare(Element oldObj, Element newObj) {
		// Insertion order keeps the fields of the old state first, followed by fields that exist
		// only in the new state.
		Map<String, Element[]> fields = new LinkedHashMap<>();
		collect(fields, oldObj, 0, "name");
		collect(fields, newObj, 1, "name");
		List<ObjectsDifference> diffs = new ArrayList<>();
		for (Element[] pair : fields.values()) {
			// At least one side is non-null, because collect creates a pair only when it stores an
			// element.
			Element any = pair[0] != null ? pair[0] : pair[1];
			ObjectsDifference diff = new ObjectsDifference();
			// The shown label comes from the text attribute of whichever side exists.
			diff.setFieldName(any.getAttribute("text"));
			if ("list".equals(any.getTagName())) {
				Map<String, Element[]> items = new LinkedHashMap<>();
				collect(items, pair[0], 0, "id");
				collect(items, pair[1], 1, "id");
				for (Map.Entry<String, Element[]> item : items.entrySet()) {
					// The recursion pairs items by id; an item missing on one side is compared
					// with null, so all its fields appear.
					List<ObjectsDifference> itemDiffs = compare(item.getValue()[0], item.getValue()[1]);
					if (!itemDiffs.isEmpty()) {
						ObjectsDifference itemDiff = new ObjectsDifference();
						// For example, a list labelled Phones with a changed item of id 5 gives a
						// child named "Phones [5]".
						itemDiff.setFieldName(diff.getFieldName() + " [" + item.getKey() + "]");
						itemDiff.setCoplexDif(itemDiffs);
						diff.getCoplexDif().add(itemDiff);
					}
				}
				// A list is reported only when at least one of its items changed.
				if (!diff.getCoplexDif().isEmpty()) {
					diffs.add(diff);
				}
			} else {
				diff.setOldVal(value(pair[0]));
				diff.setNewVal(value(pair[1]));
				// When a whole object is missing, every field is kept even if the values match;
				// otherwise only changed values are kept.
				if (oldObj == null || newObj == null || !diff.getOldVal().equals(diff.getNewVal())) {
					diffs.add(diff);
				}
			}
		}
		return diffs;
	}

	/** Децата на parent по ключа key, на позиция side в двойката (старо, ново) */
	private static void collect(Map<String, Element[]> map, Element parent, int side, String key) {
		// A null parent adds nothing, which leaves its side empty in every pair.
		if (parent == null) {
			return;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element el = (Element) n;
				// DOM getAttribute returns "" for an absent attribute, so children without the key
				// share the key "", and a later one replaces an earlier one on the same side.
				map.computeIfAbsent(el.getAttribute(key), k -> new Element[2])[side] = el;
			}
		}
	}

	/** Стойността на полето; стойност на класификация се разкодира */
	private String value(Element field) {
		if (field == null) {
			return "";
		}
		// getTextContent also includes the text of any descendants.
		String value = field.getTextContent();
		String classif = field.getAttribute("classif");
		if (!classif.isEmpty() && !value.isEmpty()) {
			try {
				// A non-numeric value or a failed lookup is logged at debug level, and the raw
				// text is shown.
				return getSystemData().decodeItem(Integer.valueOf(classif), Integer.valueOf(value), getLang(), null);
			} catch (Exception e) {
				LOGGER.debug("Стойността {} не се разкодира по класификация {}", value, classif);
			}
		}
		return value;
	}
}
