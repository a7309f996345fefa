/* Stand-in for the maker's framework class com.ib.system.model.ModelData (not available here). */
package com.ib.system.model;

import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * Кеш на информационните модели, прочетен от таблиците MODEL_*: за всеки модел - unit-ът на базата му, елементите,
 * атрибутите, таблиците и връзките между таблиците. Чете се при първа нужда и отново при {@link #reset()}.
 * Елементите и атрибутите се търсят по код и id на модела, таблиците - по име без значение на малки/главни букви.
 */
public class ModelData {

	/** Моделът на системата - първият, чиито данни са в базата на приложението (unit {@value JPA#DEFAULT_UNIT}) */
	private static volatile Integer	systemModelId;
	/** Дали атрибутите имат спецификация в MODEL_ATTR_SPEC - системна настройка system.useAttrSpec = 1 */
	private static volatile boolean	useAttrSpec;

	private volatile Data data;

	/** Прочетеното от базата; подменя се изцяло при всяко четене */
	private static final class Data {
		/** id на модел -> unit, по реда на id-тата */
		private final Map<Integer, String>					unitNames	= new LinkedHashMap<>();
		/** "модел:код" -> елемент */
		private final Map<String, SystemObject>				objects		= new HashMap<>();
		/** "модел:код" -> атрибут */
		private final Map<String, SystemAttribute>			attributes	= new HashMap<>();
		/** "модел:ИМЕ НА ТАБЛИЦАТА" -> таблица */
		private final Map<String, SystemTable>				tables		= new HashMap<>();
		/** модел -> връзките между таблиците му, по реда на въвеждането им */
		private final Map<Integer, List<SystemTableJoin>>	joins		= new HashMap<>();
	}

	/** Моделът на самата система - този, чиито данни са в базата на приложението */
	public static Integer getSystemModelId() {
		return systemModelId;
	}

	public static boolean isUseAttrSpec() {
		return useAttrSpec;
	}

	/** Моделът на системата, а ако няма такъв - първият модел; null, ако няма модели */
	public Integer getMainAisId() throws DbErrorException {
		Data d = data();
		if (systemModelId != null) {
			return systemModelId;
		}
		return d.unitNames.isEmpty() ? null : d.unitNames.keySet().iterator().next();
	}

	/** Името на unit-а на базата на модела; null за непознат модел */
	public String getConnectionName(Integer aisId) throws DbErrorException {
		return data().unitNames.get(aisId);
	}

	/** Елементът с този код в модела или null. Елементът няма текстове, затова езикът не влияе. */
	public SystemObject getObject(Integer codeObject, Integer lang, Integer aisId) throws DbErrorException {
		return data().objects.get(aisId + ":" + codeObject);
	}

	/** Копие на атрибута с този код в модела или null. Атрибутът няма текстове, затова езикът не влияе. */
	public SystemAttribute getAttribute(Integer codeAttr, Integer lang, Integer aisId) throws DbErrorException {
		SystemAttribute attr = data().attributes.get(aisId + ":" + codeAttr);
		return attr == null ? null : new SystemAttribute(attr);
	}

	/** Таблицата на модела с това име или null */
	public SystemTable getTable(String tableName, Integer aisId) throws DbErrorException {
		return tableName == null ? null : data().tables.get(aisId + ":" + tableName.trim().toUpperCase());
	}

	/** Връзките между таблиците на модела, по реда на въвеждането им */
	public List<SystemTableJoin> getTableJoins(Integer aisId) throws DbErrorException {
		return new ArrayList<>(data().joins.getOrDefault(aisId, new ArrayList<>()));
	}

	/**
	 * Елементите на модела, от които може да започне справка (без структурите): редове {код, име, null, TRUE, код,
	 * null}, подредени по име.
	 */
	public List<Object[]> listObjects(Integer lang, Integer aisId, Object filter) throws DbErrorException {
		List<Object[]> result = new ArrayList<>();
		for (Object[] r : query("select o.CODE, coalesce(m.TEKST, d.TEKST, o.SYSNAME) from MODEL_OBJECTS o"
			+ " left join MODEL_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY and m.LANG = ?"
			+ " left join MODEL_MULTILANG d on d.TEKST_KEY = o.TEKST_KEY and d.LANG = 1"
			+ " where o.AIS_ID = ? and o.OBJECT_TYPE <> 2 order by 2", lang, aisId)) {
			Integer code = SearchUtils.asInteger(r[0]);
			result.add(new Object[] { code, r[1], null, Boolean.TRUE, code, null });
		}
		return result;
	}

	/**
	 * Атрибутите на елемента и връзките от други елементи към него: редове {код на атрибута, име, вид, дали води до
	 * друг елемент, код на елемента, до който води (иначе на самия елемент), име на елемента на връзката от друг
	 * елемент, код на класификация}.
	 */
	public List<Object[]> listAttributes(Integer codeObject, Integer lang, Integer aisId, Integer parentCode, boolean active) throws DbErrorException {
		List<Object[]> result = new ArrayList<>();
		for (Object[] r : query("select a.CODE, coalesce(m.TEKST, d.TEKST, a.SYSNAME), a.ATTR_TYPE, a.ATTR_OBJECT, a.CODE_CLASSIF"
			+ " from MODEL_ATTRIBUTES a join MODEL_OBJECTS o on o.OBJECT_ID = a.OBJECT_ID"
			+ " left join MODEL_MULTILANG m on m.TEKST_KEY = a.TEKST_KEY and m.LANG = ?"
			+ " left join MODEL_MULTILANG d on d.TEKST_KEY = a.TEKST_KEY and d.LANG = 1"
			+ " where o.AIS_ID = ? and o.CODE = ? and a.ACTIVE order by a.ATTR_ID", lang, aisId, codeObject)) {
			Integer type = SearchUtils.asInteger(r[2]);
			Integer attrObject = SearchUtils.asInteger(r[3]);
			boolean link = (type == 1 || type == 2) && attrObject != null;
			result.add(new Object[] { SearchUtils.asInteger(r[0]), r[1], type, link, link ? attrObject : codeObject, null, SearchUtils.asInteger(r[4]) });
		}
		// участници от други елементи, които сочат към този
		for (Object[] r : query("select a.CODE, coalesce(m.TEKST, d.TEKST, a.SYSNAME) as ATTR_NAME, o.CODE as OBJECT_CODE, coalesce(n.TEKST, e.TEKST, o.SYSNAME) as OBJECT_NAME"
			+ " from MODEL_ATTRIBUTES a join MODEL_OBJECTS o on o.OBJECT_ID = a.OBJECT_ID"
			+ " left join MODEL_MULTILANG m on m.TEKST_KEY = a.TEKST_KEY and m.LANG = ?"
			+ " left join MODEL_MULTILANG d on d.TEKST_KEY = a.TEKST_KEY and d.LANG = 1"
			+ " left join MODEL_MULTILANG n on n.TEKST_KEY = o.TEKST_KEY and n.LANG = ?"
			+ " left join MODEL_MULTILANG e on e.TEKST_KEY = o.TEKST_KEY and e.LANG = 1"
			+ " where o.AIS_ID = ? and a.ATTR_TYPE = 1 and a.ATTR_OBJECT = ? and o.CODE <> ? and a.ACTIVE order by a.ATTR_ID",
			lang, lang, aisId, codeObject, codeObject)) {
			result.add(new Object[] { SearchUtils.asInteger(r[0]), r[1], 1, Boolean.TRUE, SearchUtils.asInteger(r[2]), r[3], null });
		}
		return result;
	}

	/** Името на елемента на езика */
	public String decodeObject(Integer codeObject, Integer lang, Integer aisId) throws DbErrorException {
		List<Object[]> rows = query("select coalesce(m.TEKST, d.TEKST, o.SYSNAME) from MODEL_OBJECTS o"
			+ " left join MODEL_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY and m.LANG = ?"
			+ " left join MODEL_MULTILANG d on d.TEKST_KEY = o.TEKST_KEY and d.LANG = 1"
			+ " where o.AIS_ID = ? and o.CODE = ?", lang, aisId, codeObject);
		return rows.isEmpty() ? null : (String) rows.get(0)[0];
	}

	/** Чете отново всички модели от базата. */
	public synchronized void reset() throws DbErrorException {
		Data d = new Data();
		Integer systemId = null;
		for (Object[] r : query("select AIS_ID, UNIT_NAME from MODEL_AIS order by AIS_ID")) {
			Integer aisId = SearchUtils.asInteger(r[0]);
			d.unitNames.put(aisId, (String) r[1]);
			if (systemId == null && JPA.DEFAULT_UNIT.equals(r[1])) {
				systemId = aisId;
			}
		}
		for (Object[] r : query("select o.AIS_ID, o.CODE, o.SYSNAME, t.TABLE_NAME, t.PK_COL_NAME, o.ADD_CONDITION"
			+ " from MODEL_OBJECTS o left join MODEL_TABLES t on t.TABLE_ID = o.TABLE_ID")) {
			d.objects.put(r[0] + ":" + r[1], new SystemObject((String) r[2], (String) r[3], (String) r[4], (String) r[5]));
		}
		for (Object[] r : query("select o.AIS_ID, a.CODE, a.ATTR_TYPE, a.CLASSIF_DATA_LEVEL, a.CODE_CLASSIF, o.CODE as CODE_OBJECT, a.ATTR_OBJECT, a.SYSNAME,"
			+ " t.TABLE_NAME, a.COLUMN_NAME, a.ADD_CONDITION from MODEL_ATTRIBUTES a join MODEL_OBJECTS o on o.OBJECT_ID = a.OBJECT_ID"
			+ " left join MODEL_TABLES t on t.TABLE_ID = a.TABLE_ID")) {
			d.attributes.put(r[0] + ":" + r[1], new SystemAttribute(SearchUtils.asInteger(r[2]), SearchUtils.asInteger(r[3]), SearchUtils.asInteger(r[4]),
				SearchUtils.asInteger(r[5]), SearchUtils.asInteger(r[6]), (String) r[7], (String) r[8], (String) r[9], (String) r[10]));
		}
		for (Object[] r : query("select AIS_ID, TABLE_NAME, PK_COL_NAME, LANG_COL_NAME, DATE_OT_COL_NAME from MODEL_TABLES where TABLE_NAME is not null")) {
			d.tables.put(r[0] + ":" + ((String) r[1]).trim().toUpperCase(), new SystemTable((String) r[2], (String) r[3], (String) r[4]));
		}
		for (Object[] r : query("select t.AIS_ID, t.TABLE_NAME, j.JOIN_COLUMN, r.TABLE_NAME as REL_TABLE_NAME, j.REL_JOIN_COLUMN from MODEL_TABLE_JOINS j"
			+ " join MODEL_TABLES t on t.TABLE_ID = j.TABLE_ID join MODEL_TABLES r on r.TABLE_ID = j.REL_TABLE_ID order by j.JOIN_ID")) {
			d.joins.computeIfAbsent(SearchUtils.asInteger(r[0]), k -> new ArrayList<>())
				.add(new SystemTableJoin((String) r[1], (String) r[2], (String) r[3], (String) r[4]));
		}
		List<Object[]> spec = query("select OPTION_VALUE from SYSTEM_OPTIONS where OPTION_CODE = ?", "system.useAttrSpec");
		useAttrSpec = !spec.isEmpty() && "1".equals(spec.get(0)[0]);
		systemModelId = systemId;
		data = d;
	}

	private Data data() throws DbErrorException {
		if (data == null) {
			synchronized (this) {
				if (data == null) {
					reset();
				}
			}
		}
		return data;
	}

	private static List<Object[]> query(String sql, Object... params) throws DbErrorException {
		return JPA.getUtil().queryRows(sql, q -> {
			for (int i = 0; i < params.length; i++) {
				q.setParameter(i + 1, params[i]);
			}
		});
	}
}
