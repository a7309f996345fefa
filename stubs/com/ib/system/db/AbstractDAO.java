/* Stand-in for the maker's framework class com.ib.system.db.AbstractDAO (not available here). */
package com.ib.system.db;

import com.ib.system.ActiveUser;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;

import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Основни операции с обекти от тип T и журналирането им в SYSTEM_JOURNAL. Не започва и не потвърждава
 * транзакции - това правят извикващите; EntityManager-ът се взима от {@link JPA} при всяко извикване.
 */
public abstract class AbstractDAO<T extends PersistentEntity> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<T>		typeClass;
	private final ActiveUser	user;

	protected AbstractDAO(Class<T> typeClass, ActiveUser user) {
		this.typeClass = typeClass;
		this.user = user;
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll() throws DbErrorException {
		try {
			return getEntityManager().createQuery("select e from " + typeClass.getSimpleName() + " e").getResultList();
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	public T findById(Object id) throws DbErrorException {
		try {
			return getEntityManager().find(typeClass, id);
		} catch (PersistenceException | IllegalArgumentException e) {
			throw new DbErrorException(e);
		}
	}

	/** Нов обект (без id) се добавя и се връща същият; иначе се връща слетият. Записът се журналира. */
	public T save(T entity) throws DbErrorException {
		boolean insert = entity.getId() == null;
		Date now = new Date();
		if (insert) {
			entity.setUserReg(getUserId());
			entity.setDateReg(now);
		}
		entity.setUserLastMod(getUserId());
		entity.setDateLastMod(now);
		T saved;
		if (insert) {
			persist(entity);
			saved = entity;
		} else {
			saved = merge(entity);
		}
		audit(saved, insert ? 1 : 2);
		return saved;
	}

	protected T merge(T entity) throws DbErrorException {
		try {
			return getEntityManager().merge(entity);
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	protected void persist(T entity) throws DbErrorException {
		try {
			getEntityManager().persist(entity);
			getEntityManager().flush();
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	protected void remove(T entity) throws DbErrorException, ObjectInUseException {
		EntityManager em = getEntityManager();
		try {
			em.remove(em.contains(entity) ? entity : em.merge(entity));
			em.flush();
		} catch (PersistenceException e) {
			if (e.getCause() instanceof org.hibernate.exception.ConstraintViolationException) {
				throw new ObjectInUseException(e.getMessage());
			}
			throw new DbErrorException(e);
		}
	}

	public void delete(T entity) throws DbErrorException, ObjectInUseException {
		remove(entity);
		audit(entity, 3);
	}

	public void deleteById(Object id) throws DbErrorException, ObjectInUseException {
		T entity = findById(id);
		if (entity != null) {
			delete(entity);
		}
	}

	protected int nextVal(String sequenceName) throws DbErrorException {
		try {
			Object value = createNativeQuery("select nextval(cast(? as regclass))").setParameter(1, sequenceName).getSingleResult();
			return ((Number) value).intValue();
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	protected Query createNativeQuery(String sql) {
		return getEntityManager().createNativeQuery(sql);
	}

	protected Query createNativeQuery(String sql, String resultSetMapping) {
		return getEntityManager().createNativeQuery(sql, resultSetMapping);
	}

	protected EntityManager getEntityManager() {
		return JPA.getUtil().getEntityManager();
	}

	protected Integer getUserId() {
		return user == null ? null : user.getUserId();
	}

	protected ActiveUser getUser() {
		return user;
	}

	/** Записва събитие в журнала в транзакцията на извикващия. */
	public void saveAudit(SystemJournal journal) throws DbErrorException {
		if (journal.getDateAction() == null) {
			journal.setDateAction(new Date());
		}
		if (journal.getIdUser() == null) {
			journal.setIdUser(getUserId());
		}
		try {
			getEntityManager().persist(journal);
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	/** Записва събитие в журнала през REST услугата на системата. */
	public void saveAuditRest(SystemJournal journal) throws RestClientException {
		SystemRestClient.getInstance().postBinary("system/journalSave", new Object[] { getUserId(), journal });
	}

	private void audit(T entity, int codeAction) throws DbErrorException {
		if (!entity.isAuditable()) {
			return;
		}
		SystemJournal journal = entity instanceof AuditExt ? ((AuditExt) entity).toSystemJournal()
			: new SystemJournal(entity.getCodeMainObject(), entity.getId(), entity.getIdentInfo());
		journal.setCodeAction(codeAction);
		journal.setDateAction(new Date());
		journal.setIdUser(getUserId());
		journal.setObjectXml(toJournalXml(entity.toAuditSerializeObject(null)));
		saveAudit(journal);
	}

	/**
	 * Състоянието на обекта за журнала: полетата с {@link JournalAttr} като
	 * <code>&lt;field name text classif&gt;стойност&lt;/field&gt;</code>, а списъците като
	 * <code>&lt;list name text&gt;</code> с по един вложен <code>&lt;object id&gt;</code> за елемент.
	 */
	private static String toJournalXml(Object entity) throws DbErrorException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(journalElement(doc, entity));
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (ParserConfigurationException | TransformerException | IllegalAccessException e) {
			throw new DbErrorException(e);
		}
	}

	private static Element journalElement(Document doc, Object entity) throws IllegalAccessException {
		Element object = doc.createElement("object");
		object.setAttribute("class", entity.getClass().getSimpleName());
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				JournalAttr ja = f.getAnnotation(JournalAttr.class);
				if (ja == null) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(entity);
				Element el;
				if (value instanceof Iterable) {
					el = doc.createElement("list");
					for (Object item : (Iterable<?>) value) {
						el.appendChild(journalElement(doc, item));
					}
				} else {
					el = doc.createElement("field");
					el.setAttribute("classif", ja.classifID());
					el.setTextContent(value instanceof Date ? new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(value) : value == null ? "" : value.toString());
					if ("true".equals(ja.isId())) {
						object.setAttribute("id", el.getTextContent());
					}
				}
				el.setAttribute("name", ja.label());
				el.setAttribute("text", ja.defaultText());
				object.appendChild(el);
			}
		}
		return object;
	}
}
