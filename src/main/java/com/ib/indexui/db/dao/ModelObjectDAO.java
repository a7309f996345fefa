package com.ib.indexui.db.dao;

import com.ib.indexui.db.dto.ModelAttribute;
import com.ib.indexui.db.dto.ModelEntity;
import com.ib.indexui.db.dto.ModelObject;
import com.ib.system.ActiveUser;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.model.ModelData;
import com.ib.system.model.SysAttrSpec;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * ДАО таблица MODEL_OBJECTS. Представлява обекти от информационния модел.
 */
public class ModelObjectDAO extends ModelEntityDAO<ModelObject> {

	/**
	 * Constructor.
	 * @param user the user
	 * @param lang the lang
	 */
	public ModelObjectDAO(ActiveUser user, int lang) {
		
		// Each instance reads and writes in the given language, which is applied to the attribute
		// texts of the loaded objects.
		super(ModelObject.class, user, lang);
	}

	/**
	 * Find by id.
	 * @param id the id
	 * @return the model object
	 * @throws DbErrorException the db error exception
	 */
	@Override
	public ModelObject findById(Object id) throws DbErrorException {
	
		// The loaded attributes get the DAO's language so their texts resolve in the current
		// language.
		ModelObject m = super.findById(id);
		for (ModelEntity x : m.getAttributes()) {
			x.setLang(getLang());
		}

		if (ModelData.isUseAttrSpec()) {				
			// Добавят се атрибути
			if (!m.getAttributes().isEmpty()) {
				// One query is built and reused for every attribute by rebinding parameter 1.
				Query select = createNativeQuery(
						"select attr_id, ident, required, format, min_value, max_value, default_value, valid_method " +
						"from model_attr_spec where attr_id = ?1");
				for (ModelAttribute attr : m.getAttributes()) {
					
					List<Object[]> rows = select.setParameter(1, attr.getId()).getResultList();
					if (rows.isEmpty()) {
						continue;
					}
					
					// Only the first spec row per attribute is used. Attributes with no row keep
					// no spec.
					Object[] row = rows.get(0);
					SysAttrSpec spec = new SysAttrSpec();
					// Flags are stored as numbers, and only 1 means true. Writes store 1 or 2, so
					// 2, null or any other value reads as false.
					spec.setIdent(Objects.equals(1, SearchUtils.asInteger(row[1])));
					spec.setRequired(Objects.equals(1, SearchUtils.asInteger(row[2])));
					spec.setFormat((String)row[3]);
					spec.setMinValue((String)row[4]);
					spec.setMaxValue((String)row[5]);
					spec.setDefaultValue((String)row[6]);
					spec.setValidMethod((String)row[7]);
					attr.setAttrSpec(spec);
				}
			}
		}
		return m;
	}

	/**
	 * Проверяне на референции на таблицата в модела. Ако има се връща съобщение за грешка.
	 * @param objectId the object id
	 * @return the string
	 * @throws DbErrorException the db error exception
	 */
	public String findReferences(Integer objectId) throws DbErrorException {
		
		// With no id there is nothing to check, and null means no references.
		if (objectId == null) {
			return null;
		}
		
		StringBuilder error = new StringBuilder();
		try {
			// This finds attributes of objects in the same AIS whose ATTR_OBJECT equals this
			// object's CODE. Both names must have a translation in the current language, or the
			// row is left out.
			Query query = createNativeQuery(
				"select a.ATTR_ID, am.TEKST as ATTR_TEKST, o.OBJECT_ID, om.TEKST as OBJECT_TEKST "
				+ "from MODEL_OBJECTS x "
				+ "inner join MODEL_OBJECTS o on o.AIS_ID = x.AIS_ID "
				+ "inner join MODEL_MULTILANG om on om.TEKST_KEY = o.TEKST_KEY "
				+ "inner join MODEL_ATTRIBUTES a on a.OBJECT_ID = o.OBJECT_ID "
				+ "inner join MODEL_MULTILANG am on am.TEKST_KEY = a.TEKST_KEY "
				+ "where a.ATTR_OBJECT = x.CODE and x.OBJECT_ID = ? and om.LANG = ? and am.LANG = ?");

			query.setParameter(1, objectId);
			query.setParameter(2, getLang());
			query.setParameter(3, getLang());
			
			List<Object[]> objects = query.getResultList();
			if (!objects.isEmpty()) {
				
				error.append("Не можете да изтриете таблицата, защото има референции към атрибути на обекти: ");
				for (Object[]row : objects) {
					error.append(row[1]).append(" - ").append(row[3]).append(", ");
				}
				
				// The trailing ", " left by the loop is handled here.
				error = ModelAisDAO.replaceLastComma(error);
			}
				
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при търсене на референции на обект от ИМ.", e);
		}
				
		// An empty builder means no references, so the caller gets null rather than "".
		return error.length() == 0 ? null : error.toString();
	}
	
	
	/**
	 * Разчитане на колоните на таблица
	 */
	@SuppressWarnings("unchecked")
	public List<String> getTableColumns(String dbConnection, String tableName, boolean willClose){
		List<String> resultList = new ArrayList<String>();
		EntityManager emA = null;
		try {
			emA = JPA.getUtil(dbConnection).getEntityManager();
			if (emA != null) {
				Query q = null;
				// The name is compared upper-cased on both sides. Results come back sorted and
				// upper-cased.
				q = emA.createNativeQuery("select column_name from V_ALL_TAB_COL where upper (table_name) = ? order by column_name");
				//Параметризирам заявката
				q.setParameter(1, tableName.toUpperCase());
							
				List<Object> columnNames = q.getResultList();//Извикам заявката
				
				//Преправям така получените данни в удобен вид:
				for(int i=0;i<columnNames.size();i++){
					resultList.add(((String)columnNames.get(i)).toUpperCase());
				}
			}
		} finally {
			// The connection is closed only when willClose is set and an entity manager was
			// obtained. Otherwise the caller keeps ownership of it.
			if(emA != null && willClose) {
				JPA.getUtil(dbConnection).closeConnection();
			}
		}

		return resultList;
	}

	/**
	 * Merges the object and rewrites the specifications of its attributes.
	 * @param entity the entity
	 * @return the model object
	 * @throws DbErrorException the db error exception
	 */
	@Override
	protected ModelObject merge(ModelObject entity) throws DbErrorException {
		
		// Specs are deleted before super.merge so the rows for existing attributes are cleared and
		// then rewritten below.
		if (ModelData.isUseAttrSpec()) {				
			// Трият се атрибути
			Query delete = createNativeQuery("delete from model_attr_spec where attr_id in (select a.attr_id from model_attributes a where a.object_id = ?1)");
			delete.setParameter(1, entity.getId()).executeUpdate();
		}
		
		ModelObject m = super.merge(entity);
		for (ModelEntity x : m.getAttributes()) {
			x.setLang(getLang());
		}
		
		if (ModelData.isUseAttrSpec()) {				
			// Добавят се атрибути
			Query insert = createNativeQuery("insert into model_attr_spec (attr_id, ident, required, format, min_value, max_value, default_value, valid_method) values (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)");
			for (int i = 0; i < m.getAttributes().size(); i++) {
				ModelAttribute attr = m.getAttributes().get(i);
				// Specs are taken from the passed entity by position, which relies on the merged
				// list keeping the same order and size. A null spec writes no row.
				SysAttrSpec spec = entity.getAttributes().get(i).getAttrSpec();
				if (spec == null) {
					continue;
				}
				
				insert.setParameter(1, attr.getId());
				// Booleans are stored as 1 for true and 2 for false, matching the read in
				// findById.
				insert.setParameter(2, spec.isIdent() ? 1: 2);
				insert.setParameter(3, spec.isRequired() ? 1: 2);
				insert.setParameter(4, spec.getFormat());
				insert.setParameter(5, spec.getMinValue());
				insert.setParameter(6, spec.getMaxValue());
				insert.setParameter(7, spec.getDefaultValue());
				insert.setParameter(8, spec.getValidMethod());
				insert.executeUpdate();
				attr.setAttrSpec(spec);
			}
		}
		return m;
	}
	
	/**
	 * Removes the object together with the specifications of its attributes.
	 * @param entity the entity
	 * @throws DbErrorException the db error exception
	 * @throws ObjectInUseException the object in use exception
	 */
	@Override
	protected void remove(ModelObject entity) throws DbErrorException, ObjectInUseException {
		
		// Spec rows are deleted before the attributes they point at are removed.
		if (ModelData.isUseAttrSpec()) {				
			// Трият се атрибути
			Query delete = createNativeQuery("delete from model_attr_spec where attr_id in (select a.attr_id from model_attributes a where a.object_id = ?1)");
			delete.setParameter(1, entity.getId()).executeUpdate();
		}
		super.remove(entity);		
	}
	
	/**
	 * Persists the object and the specifications of its attributes.
	 * @param entity the entity
	 * @throws DbErrorException the db error exception
	 */
	@Override
	protected void persist(ModelObject entity) throws DbErrorException {
		
		// The entity is persisted first so attribute ids exist for the spec inserts.
		super.persist(entity);
		if (ModelData.isUseAttrSpec() && !entity.getAttributes().isEmpty()) {
			Query insert = createNativeQuery("insert into model_attr_spec (attr_id, ident, required, format, min_value, max_value, default_value, valid_method) values (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)");
			for (ModelAttribute attr : entity.getAttributes()) { 
				SysAttrSpec spec = attr.getAttrSpec();
				if (spec == null) {
					continue;
				}
				insert.setParameter(1, attr.getId());
				insert.setParameter(2, spec.isIdent() ? 1: 2);
				insert.setParameter(3, spec.isRequired() ? 1: 2);
				insert.setParameter(4, spec.getFormat());
				insert.setParameter(5, spec.getMinValue());
				insert.setParameter(6, spec.getMaxValue());
				insert.setParameter(7, spec.getDefaultValue());
				insert.setParameter(8, spec.getValidMethod());
				insert.executeUpdate();
			}
		}
	}
	
	/**
	 * Prepare persist.
	 * @param entity the entity
	 * @param date the date
	 * @throws DbErrorException the db error exception
	 */
	@Override
	protected void preparePersist(ModelEntity entity, Date date) throws DbErrorException {
		
		// In import mode the incoming code is kept. Otherwise a fresh one comes from the sequence.
		if (!isImportMode()) {
			// Само ако не е в режим на импорт да се генерира код.
			
			entity.setCode(generateCode());
		}
		super.preparePersist(entity, date);
	}
	
	/**
	 * Генериране на код към елемента.
	 * @return the int
	 * @throws DbErrorException the db error exception
	 */
	private int generateCode()  throws DbErrorException {
		
		// Codes come from one sequence, so they are unique across model elements.
		return nextVal("SEQ_MODEL_ELEMENT_CODE");
	}
}
