/*
 * Loads, saves, deletes, exports and imports an information model (ModelAis) together with its
 * tables, connection settings, table joins and model objects. Joins are read and written through a
 * nested DAO and tied to tables by case-insensitive table name, because their table ids are set
 * from the persisted tables rather than taken as given. Import deletes the existing objects and
 * joins, unmarshals the XML, clears ids so that everything is inserted again, saves the model, and
 * then remaps each object's and attribute's table id by table name. Static data supplies
 * connection profile names and default Hibernate settings per profile.
 */
package com.ib.indexui.db.dao;

import com.ib.indexui.db.dto.ModelAis;
import com.ib.indexui.db.dto.ModelAttribute;
import com.ib.indexui.db.dto.ModelObject;
import com.ib.indexui.db.dto.ModelPersistence;
import com.ib.indexui.db.dto.ModelTable;
import com.ib.indexui.db.dto.ModelTableJoin;
import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.AbstractDAO;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.SearchUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.xml.bind.JAXBException;

public class ModelAisDAO extends ModelEntityDAO<ModelAis> {

	/**
	 * Inner class so that it can use the outer DAO's user; it is created on demand in delete,
	 * importModel and save.
	 */
	private class ModelTableJoinDAO extends AbstractDAO<ModelTableJoin> {

		ModelTableJoinDAO() {
			super(ModelTableJoin.class, ModelAisDAO.this.getUser());
		}

		/**
		 * Both ids are reset to -1 first, so a name with no matching table leaves -1; if several
		 * tables match, the last one wins. Example: tableName "orders", relTableName "customers",
		 * tables [ORDERS id 5, CUSTOMERS id 7] gives tableId 5 and relTableId 7.
		 */
		void calculateTableIds(ModelTableJoin join, List<ModelTable> tables) {
			join.setTableId(-1);
			join.setRelTableId(-1);
			for (ModelTable t : tables) {
				if (SearchUtils.equalsCI(join.getTableName(), t.getTableName())) {
					join.setTableId(t.getId());
				}
				if (SearchUtils.equalsCI(join.getRelTableName(), t.getTableName())) {
					join.setRelTableId(t.getId());
				}
			}
		}

	}

	/** Hardcoded hibernate connection profiles. */
	private static List<String> connectionProfiles = new ArrayList<>();
	/** Cache containing settings for predefined profile. */
	private static Map<String, List<ModelPersistence>> defaultSettings = new HashMap<>();
	/**
	 * Separator appended after every listed item in findReferences; replaceLastComma strips the
	 * final one.
	 */
	static final String COMMA = ", ";
	static {
		connectionProfiles.add("hib_mssql");
		connectionProfiles.add("hib_oracle");
		connectionProfiles.add("hib_mssql_jndi");
		connectionProfiles.add("hib_oracle_jndi");

		// Defaults keep placeholders in the URL and "???" credentials that must be replaced per
		// installation; isolation "2" is the JDBC READ_COMMITTED level.
		List<ModelPersistence> hibMssql = new ArrayList<>();
		hibMssql.add(new ModelPersistence("javax.persistence.provider", "org.hibernate.jpa.HibernatePersistenceProvider"));
		hibMssql.add(new ModelPersistence("javax.persistence.transactionType", "RESOURCE_LOCAL"));
		hibMssql.add(new ModelPersistence("db.vendor.name", "SQLServer"));
		hibMssql.add(new ModelPersistence("hibernate.connection.driver_class", "com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		hibMssql.add(new ModelPersistence("hibernate.connection.url", "jdbc:sqlserver://<host>:<port>;DatabaseName=<dbName>"));
		hibMssql.add(new ModelPersistence("hibernate.connection.username", "???"));
		hibMssql.add(new ModelPersistence("hibernate.connection.password", "???"));
		hibMssql.add(new ModelPersistence("hibernate.connection.isolation", "2"));
		hibMssql.add(new ModelPersistence("hibernate.dialect", "org.hibernate.dialect.SQLServer2012Dialect"));
		hibMssql.add(new ModelPersistence("hibernate.current_session_context_class", "thread"));
		hibMssql.add(new ModelPersistence("hibernate.show_sql", "false"));
		defaultSettings.put("hib_mssql", hibMssql);
		
		List<ModelPersistence> hibOracle = new ArrayList<>();
		hibOracle.add(new ModelPersistence("javax.persistence.provider", "org.hibernate.jpa.HibernatePersistenceProvider"));
		hibOracle.add(new ModelPersistence("javax.persistence.transactionType", "RESOURCE_LOCAL"));
		hibOracle.add(new ModelPersistence("db.vendor.name", "ORACLE"));
		hibOracle.add(new ModelPersistence("hibernate.connection.driver_class", "oracle.jdbc.driver.OracleDriver"));
		hibOracle.add(new ModelPersistence("hibernate.connection.url", "jdbc:oracle:thin:@<host>:<port>:orcl"));
		hibOracle.add(new ModelPersistence("hibernate.connection.username", "???"));
		hibOracle.add(new ModelPersistence("hibernate.connection.password", "???"));
		hibOracle.add(new ModelPersistence("hibernate.connection.isolation", "2"));
		hibOracle.add(new ModelPersistence("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect"));
		hibOracle.add(new ModelPersistence("hibernate.current_session_context_class", "thread"));
		hibOracle.add(new ModelPersistence("hibernate.show_sql", "false"));
		defaultSettings.put("hib_oracle", hibOracle);
	}

	/**
	 * Returns the static list itself, shared by every caller, rather than a copy.
	 */
	public static List<String> getConnectionProfiles() {
		return connectionProfiles;
	}

	/**
	 * Disposes of the last comma in case of trailing comma problem.
	 */
	static StringBuilder replaceLastComma(StringBuilder sb) {
		// Everything from the last separator to the end is removed, so "a, b, " becomes "a, b"; a
		// builder without ", " is returned unchanged. Callers use it only right after appending
		// COMMA.
		int last = sb.lastIndexOf(COMMA);
		return last < 0 ? sb : sb.replace(last, sb.length(), "");
	}

	/**
	 * The language is used to localise native queries and is passed on to the ModelObjectDAO
	 * instances this class creates.
	 */
	public ModelAisDAO(ActiveUser user, int lang) {
		super(ModelAis.class, user, lang);
	}

	/**
	 * Order matters: joins are deleted first, then every model object of the model, and the table
	 * collection is cleared before the entity itself is deleted. Joins come from the entity passed
	 * in, so it should have been loaded through findById.
	 */
	@Override
	public void delete(ModelAis entity) throws DbErrorException, ObjectInUseException {

		ModelTableJoinDAO joinDAO = new ModelTableJoinDAO();
		for (ModelTableJoin join : entity.getJoins()) {
			joinDAO.deleteById(join.getId());
		}

		ModelObjectDAO objectDAO = new ModelObjectDAO(getUser(), getLang());
		List<Object[]> objects = selectModelElements(entity.getId());
		for (Object[] object : objects) {
			objectDAO.deleteById(SearchUtils.asInteger(object[0]));
		}

		if (entity.getTables() != null) {
			entity.getTables().clear();
		}

		super.delete(entity);
	}

	/**
	 * Objects are not part of the loaded entity, so each row id (column 0, OBJECT_ID) is loaded in
	 * full and attached before the whole graph is marshalled to an XML string.
	 */
	public String exportModel(int aisId) throws DbErrorException, JAXBException, IOException {
		ModelAis ais = findById(aisId);
		ModelObjectDAO objectDAO = new ModelObjectDAO(getUser(), getLang());

		List<ModelObject> objects = new ArrayList<>();
		List<Object[]> elements = selectModelElements(aisId);
		for (Object[] element : elements) {
			objects.add(objectDAO.findById(SearchUtils.asInteger(element[0])));
		}

		ais.setObjects(objects);

		return JAXBHelper.objectToXml(ais, true);
	}

	@Override
	public ModelAis findById(Object id) throws DbErrorException {
		ModelAis ais = super.findById(id);
		
		// Eager fetch
		ais.getTables().size();
		ais.getConnectionSettings().size();
		
		// Joins are not loaded with the entity; they come from a native query and are set on it
		// here.
		ais.setJoins(findJoinsByAis(ais.getId()));
		return ais;
	}

	/**
	 * Returns null for a null id or when nothing refers to the table; otherwise returns a message
	 * listing the referring objects and then the referring attributes, which save callers can show
	 * instead of deleting.
	 */
	public String findReferences(Integer tableId) throws DbErrorException {
		if (tableId == null) {
			return null;
		}
		StringBuilder error = new StringBuilder();
		try{
			Query query = createNativeQuery(
			"select o.OBJECT_ID, mm.TEKST as OBJECT_TEKST from MODEL_OBJECTS o " +
					" inner join MODEL_MULTILANG mm on mm.TEKST_KEY = o.TEKST_KEY " +
					" where o.TABLE_ID = ? and mm.LANG = ?");
			query.setParameter(1, tableId);
			query.setParameter(2, getLang());
			List<Object[]> objects = query.getResultList();
			if (!objects.isEmpty()) {
				// Column 1 is the object's text in the DAO language.
				error = new StringBuilder("Не можете да изтриете таблицата, защото има референции към следните обекти: ");
				for (Object[] row : objects) {
					error.append(row[1]);
					error.append(COMMA);
				}
				error = replaceLastComma(error);
			}

			query = createNativeQuery(
			"select a.ATTR_ID, am.TEKST as ATTR_TEKST, o.OBJECT_ID, om.TEKST as OBJECT_TEKST from MODEL_ATTRIBUTES a " +
						" inner join MODEL_MULTILANG am on am.TEKST_KEY = a.TEKST_KEY " +
						" inner join MODEL_OBJECTS o on o.OBJECT_ID = a.OBJECT_ID " +
						" inner join MODEL_MULTILANG om on om.TEKST_KEY = o.TEKST_KEY " +
						" where a.TABLE_ID = ? and am.LANG = ? and om.LANG = ?");
			query.setParameter(1, tableId);
			query.setParameter(2, getLang());
			query.setParameter(3, getLang());
			List<Object[]> attrs = query.getResultList();

			if (!attrs.isEmpty()) {
				// When objects were already listed, the attribute part goes on a new line after a
				// short joining phrase.
				if (error.length() != 0) {
					error.append("\n");
					error.append("и следните атрибути: ");
				} else {
					error.append("Не можете да изтриете таблицата, защото има референции към следните атрибути: ");
				}
				for(Object[] row : attrs) {
					error.append(row[1]);
					error.append(" - ");
					// Each attribute is listed as "attribute text - object text".
					error.append(row[3]);
					error.append(COMMA);
				}
				error = replaceLastComma(error);
			}
		} catch (Exception e) {
			 // Any failure in either query is wrapped in a DbErrorException.
			 throw new DbErrorException("Възникна грешка при търсене на референции на таблица.", e);
		}
		return error.length() == 0 ? null : error.toString();	
	}

	public ModelAis importModel(int aisId, String model, BaseSystemData sd) throws JAXBException, DbErrorException,
			ObjectInUseException, IOException {

		ModelObjectDAO objectDAO = new ModelObjectDAO(getUser(), getLang());
		ModelAis resultAis = null;
		// In import mode preparePersist keeps the XML's translations and only assigns new text
		// keys and registration data, instead of requiring a TEMP_LANG translation and system
		// language data.
		objectDAO.setImportMode(true);
		setImportMode(true);

		// Existing objects are deleted before the model is reloaded and its joins and tables are
		// cleared.
		List<Object[]> elements = selectModelElements(aisId);
		for (Object[] element : elements) {
			Integer id = SearchUtils.asInteger(element[0]);
			objectDAO.deleteById(id);
		}

		ModelAis dbAis = findById(aisId);

		ModelTableJoinDAO joinDAO = new ModelTableJoinDAO();
		for (ModelTableJoin join : dbAis.getJoins()) {
			joinDAO.deleteById(join.getId());
		}

		dbAis.getTables().clear();

		// The unmarshalled model takes over the stored id, text key, sysname, unit name and
		// translations, so saving updates the existing row rather than inserting a new model.
		ModelAis xmlAis = (ModelAis) JAXBHelper.xmlToObject(ModelAis.class, model);
		xmlAis.setId(aisId);
		xmlAis.setTekstKey(dbAis.getTekstKey());
		xmlAis.setSysname(dbAis.getSysname());
		xmlAis.setUnitName(dbAis.getUnitName());
		xmlAis.setTranslations(dbAis.getTranslations());

		// Table ids are zeroed because save recomputes them by name from the persisted tables.
		for (ModelTableJoin join : xmlAis.getJoins()) {
			join.setId(null);
			join.setTableId(0);
			join.setRelTableId(0);
		}

		// Map containing Table ID from xml file as key and Table name as value.
		Map<Integer, String> tableIdName = new HashMap<>();
		for (ModelTable table : xmlAis.getTables()) {
			tableIdName.put(table.getId(), table.getTableName());
			table.setAisId(0);
			table.setId(null);
		}
		xmlAis.getConnectionSettings().size();
		for (ModelPersistence setting : xmlAis.getConnectionSettings()) {
			setting.setId(null);
		}
		// The returned model carries the database ids of the newly inserted tables, which
		// checkNewId needs.
		resultAis = save(xmlAis, sd);

		for (ModelObject object : xmlAis.getObjects()) {

			object.setAisId(aisId);
			object.setId(null);

			for (ModelAttribute attr : object.getAttributes()) {
				if (attr.getTableId() != null) {
					// Example: XML table 12 is "PERSON" and was saved as id 40, so the attribute's
					// table id becomes 40; if no name matches, it becomes null.
					attr.setTableId(checkNewId(resultAis, tableIdName, attr.getTableId()));
				}
				attr.setObjectId(0);
				attr.setId(null);
			}

			if (object.getTableId() != null) {
				object.setTableId(checkNewId(resultAis, tableIdName, object.getTableId()));
			}

			objectDAO.save(object, sd);
		}

		setImportMode(false);
		return resultAis;
	}

	/**
	 * Each cached setting is cloned so that the caller can edit the values without changing the
	 * shared defaults. Profiles with no entry, such as those ending in _jndi, and unknown profiles
	 * get an empty list.
	 */
	public List<ModelPersistence> prepareDefaultSettings(String profile) throws CloneNotSupportedException {
		List<ModelPersistence> settings = new ArrayList<>();
		List<ModelPersistence> cached = defaultSettings.get(profile);
		if (cached != null) {
			for (ModelPersistence t : cached) {
				settings.add(t.clone());
			}
		}
		return settings;
	}

	@Override
	public ModelAis save(ModelAis ais, BaseSystemData sd) throws DbErrorException {
		// The merged copy holds the persisted tables; the joins are handled separately below.
		ModelAis merged = super.save(ais, sd);

		ModelTableJoinDAO joinDAO = new ModelTableJoinDAO();
		// Uses the id of the entity passed in, so the model must already have an id.
		List<Object> joinIDs = findJoinIDsByAis(ais.getId());
		for (Object x : joinIDs) {
			boolean exist = false;
			Integer id = SearchUtils.asInteger(x);
			for (ModelTableJoin join : ais.getJoins()) {
				// Stored joins missing from the entity are deleted. New joins have a null id and
				// never match. Example: stored {3, 4} and entity joins {3, null} delete 4, update
				// 3 and insert the new one.
				if (id.equals(join.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				try {
					joinDAO.deleteById(id);
				} catch (ObjectInUseException e) {
					throw new DbErrorException("Възникна грешка при обработка на връзки между таблици.", e);
				}
			}
		}
		for (ModelTableJoin j : ais.getJoins()) {
			// Table ids are resolved against the merged tables, so joins to tables inserted by
			// this save get their new ids.
			joinDAO.calculateTableIds(j, merged.getTables());
			joinDAO.save(j);
		}
		// Joins are not saved with the entity, so the saved list is copied onto the result.
		merged.setJoins(ais.getJoins());
		return merged;
	}

	public List<Object[]> selectModelElements(int aisId) throws DbErrorException {
		try {
			// The inner join on the translation means that only objects with text in the DAO
			// language are returned. Columns are id, text, type, sysname, code and table id,
			// ordered by type and then by text.
			Query query = createNativeQuery("select o.OBJECT_ID, m.TEKST, o.OBJECT_TYPE, o.SYSNAME, o.CODE, o.TABLE_ID " +
					"from MODEL_OBJECTS o inner join MODEL_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY " +
					"where o.AIS_ID = ? and m.LANG = ? order by o.OBJECT_TYPE, m.TEKST");
			query.setParameter(1, aisId);
			query.setParameter(2, getLang());
			return query.getResultList();
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при извличане на елементи на информационен модел.", e);
		}
	}

	List<Object> findJoinIDsByAis(int aisId) throws DbErrorException {
		// A join belongs to a model through the AIS_ID of its owning table.
		final String queryString = "select j.JOIN_ID from MODEL_TABLE_JOINS j "
				+ "inner join MODEL_TABLES t on t.TABLE_ID = j.TABLE_ID where t.AIS_ID = ?";
		try {
			Query query = createNativeQuery(queryString);
			query.setParameter(1, aisId);
			return query.getResultList();
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при извличане на идентификатори на връзки между таблици.", e);
		}
	}

	List<ModelTableJoin> findJoinsByAis(int aisId) throws DbErrorException {
		// Rows are mapped to ModelTableJoin through the "joinConstruct" result mapping; the
		// related table must belong to the same model.
		final String queryString = "select j.JOIN_ID, t.TABLE_ID, t.TABLE_NAME, j.JOIN_COLUMN,"
				+ " r.TABLE_ID as REL_TABLE_ID, r.TABLE_NAME as REL_TABLE_NAME, j.REL_JOIN_COLUMN  from MODEL_TABLE_JOINS j "
				+ " inner join MODEL_TABLES t on t.TABLE_ID = j.TABLE_ID "
				+ " inner join MODEL_TABLES r on r.TABLE_ID = j.REL_TABLE_ID and r.AIS_ID = t.AIS_ID "
				+ " where t.AIS_ID = ?";
		try {
			Query query = createNativeQuery(queryString, "joinConstruct");
			query.setParameter(1, aisId);
			return query.getResultList();
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при извличане на връзки между таблици.", e);
		}
	}

	/**
	 * When loading a new model from xml, ID fields of attributes must be set to correct numbers. The problem is that the file has the entity IDs coded into it, which make
	 * it compatible with, and only with its home DB.
	 * <p>
	 * The solution is to check what the ID a {@link ModelTable} has in the XML file and what it will acquire when it is persisted, then set the new DB ID to the related
	 * {@link ModelAttribute}s and {@link ModelObject}s.
	 *
	 * @param resultAis
	 *        the result of persisting the XML {@link ModelAis}
	 * @param tableIdName
	 *        {@link Map} of {@link ModelTable} ids from the XML file to table names
	 * @param tableId
	 *        The {@link ModelTable} id to be checked for.
	 * @return the new table id, or null if no persisted table has a matching name
	 */
	private Integer checkNewId(ModelAis resultAis, Map<Integer, String> tableIdName, Integer tableId) {
		// Compares names case-insensitively and returns the first persisted table that matches.
		String tableName = tableIdName.get(tableId);
		for (ModelTable table : resultAis.getTables()) {
			if (SearchUtils.equalsCI(tableName, table.getTableName())) {
				return table.getId();
			}
		}
		return null;
	}
	
}
