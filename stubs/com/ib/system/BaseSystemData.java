/* Stand-in for the maker's framework class com.ib.system.BaseSystemData (not available here). */
package com.ib.system;

import com.ib.system.db.JPA;
import com.ib.system.db.dto.BaseSystemOption;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.model.ModelData;
import com.ib.system.useractivity.ActiveUsers;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.SysClassifUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;


/**
 * Кеш на системните данни - класификации, логически списъци, системни настройки, информационни модели - и
 * регистър на активните потребители. Данните се четат от базата при първа нужда и отново при
 * {@link #reset(boolean)}. Всички върнати списъци и обекти са копия.
 */
public class BaseSystemData {

	/** Език, чийто текст се показва, когато липсва превод на искания */
	private static final Integer DEFAULT_LANG = 1;

	private final ActiveUsers activeUsers = new ActiveUsers();

	/** Информационните модели; четат се отново заедно с останалите данни */
	private final ModelData model = new ModelData();

	/** код на класификация -> {динамична, SQL на динамичната, логическа, логически списък-източник} */
	private volatile Map<Integer, Object[]>			opis;
	/** код на класификация -> {език -> име} */
	private volatile Map<Integer, Map<Integer, String>>			names;
	/** код на класификация -> стойности за всички езици и периоди */
	private volatile Map<Integer, List<SystemClassif>>	items;
	/** код на логически списък -> {водеща класификация, подчинена класификация, име} */
	private volatile Map<Integer, Object[]>			logicalOpis;
	/** код на логически списък -> редове {водещ код, подчинен код, от дата, до дата} */
	private volatile Map<Integer, List<Object[]>>		logicalRows;
	/** ключ -> {стойност, допълнителна информация} */
	private volatile Map<String, String[]>			options;

	// ------------------------------------------------------------------------------------------
	// Класификации
	// ------------------------------------------------------------------------------------------

	/** Стойностите на класификацията, валидни към датата (null - днес), с текстове на езика, в реда на класификацията. */
	public List<SystemClassif> getSysClassification(Integer codeClassif, Date date, Integer lang) throws DbErrorException {
		Date d = date != null ? date : new Date();
		Map<Integer, SystemClassif> byCode = new LinkedHashMap<>();
		for (SystemClassif row : rows(codeClassif, lang)) {
			if (isValid(row, d)) {
				SystemClassif found = byCode.get(row.getCode());
				if (found == null || betterLang(row, found, lang)) {
					byCode.put(row.getCode(), row);
				}
			}
		}
		List<SystemClassif> result = new ArrayList<>(byCode.size());
		for (SystemClassif row : byCode.values()) {
			result.add(new SystemClassif(row));
		}
		SysClassifUtils.doSortClassifPrev(result);
		return result;
	}

	/** Само разрешените на потребителя стойности (и родителите им, за да се построи дървото). */
	public List<SystemClassif> getSysClassification(BaseUserData ud, Integer codeClassif, Date date, Integer lang, boolean fixPrev) throws DbErrorException {
		List<SystemClassif> all = getSysClassification(codeClassif, date, lang);
		Map<Integer, Boolean> allowed = ud == null ? null : ud.getAccessValues().get(codeClassif);
		if (allowed == null) {
			return new ArrayList<>();
		}
		Map<Integer, SystemClassif> byCode = new HashMap<>();
		for (SystemClassif item : all) {
			byCode.put(item.getCode(), item);
		}
		Set<Integer> keep = new HashSet<>();
		for (Integer code : allowed.keySet()) {
			SystemClassif item = byCode.get(code);
			while (item != null && keep.add(item.getCode())) {
				item = byCode.get(item.getCodeParent());
			}
		}
		all.removeIf(item -> !keep.contains(item.getCode()));
		return all;
	}

	/** Текстът на стойността; за непозната стойност - празен текст. */
	public String decodeItem(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		SystemClassif item = find(codeClassif, code, lang, date);
		return item == null ? "" : item.getTekst();
	}

	/** Стойностите на подчинената класификация на логическия списък, свързани с водещата стойност codeVod. */
	public List<SystemClassif> getClassifByListVod(Integer codeList, Integer codeVod, Integer lang, Date date) throws DbErrorException {
		loadIfNeeded();
		Object[] list = logicalOpis.get(codeList);
		List<SystemClassif> result = new ArrayList<>();
		if (list == null) {
			return result;
		}
		Date d = date != null ? date : new Date();
		Set<Integer> codes = new HashSet<>();
		for (Object[] row : logicalRows.getOrDefault(codeList, new ArrayList<>())) {
			if (Objects.equals(row[0], codeVod) && isValid((Date) row[2], (Date) row[3], d)) {
				codes.add((Integer) row[1]);
			}
		}
		for (SystemClassif item : getSysClassification((Integer) list[1], d, lang)) {
			if (codes.contains(item.getCode())) {
				result.add(item);
			}
		}
		return result;
	}

	/** Стойността с кода към датата, или ако тогава не е валидна - от който и да е период; null ако няма такава. */
	private SystemClassif find(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		if (code == null) {
			return null;
		}
		for (SystemClassif item : getSysClassification(codeClassif, date, lang)) {
			if (item.getCode() == code) {
				return item;
			}
		}
		SystemClassif found = null;
		for (SystemClassif row : rows(codeClassif, lang)) {
			if (row.getCode() == code && (found == null || betterLang(row, found, lang))) {
				found = row;
			}
		}
		return found == null ? null : new SystemClassif(found);
	}

	private List<SystemClassif> rows(Integer codeClassif, Integer lang) throws DbErrorException {
		loadIfNeeded();
		Object[] o = opis.get(codeClassif);
		if (o != null && Boolean.TRUE.equals(o[0])) {
			// динамичната класификация се чете всеки път - стойностите ѝ са данни, които се менят
			return loadDynamic(codeClassif, (String) o[1], lang);
		}
		if (o != null && Boolean.TRUE.equals(o[2]) && o[3] != null && !codeClassif.equals(o[3])) {
			// логическата класификация показва стойностите на класификацията-източник
			List<SystemClassif> result = new ArrayList<>();
			for (SystemClassif row : rows((Integer) o[3], lang)) {
				SystemClassif item = new SystemClassif(row);
				item.setCodeClassif(codeClassif);
				result.add(item);
			}
			return result;
		}
		return items.getOrDefault(codeClassif, new ArrayList<>());
	}

	/** Предпочита искания език, после езика по подразбиране */
	private static boolean betterLang(SystemClassif row, SystemClassif found, Integer lang) {
		if (Objects.equals(found.getLang(), lang)) {
			return false;
		}
		return Objects.equals(row.getLang(), lang) || Objects.equals(row.getLang(), DEFAULT_LANG);
	}

	private static boolean isValid(SystemClassif row, Date date) {
		return isValid(row.getDateOt(), row.getDateDo(), date);
	}

	private static boolean isValid(Date from, Date to, Date date) {
		return (from == null || !from.after(date)) && (to == null || to.after(date));
	}

	/** Стойността (копие) или null, ако няма такава; последният параметър не се използва */
	public SystemClassif decodeItemLite(Integer codeClassif, Integer code, Integer lang, Date date, boolean flag) throws DbErrorException {
		return find(codeClassif, code, lang, date);
	}

	/** Стойностите с текст, съдържащ query (без значение от регистъра; празен - всички), само разрешените на потребителя */
	public List<SystemClassif> queryClassification(BaseUserData ud, Integer codeClassif, String query, Date date, Integer lang,
		Map<Integer, Object> specifics) throws DbErrorException {
		return filterByText(getSysClassification(ud, codeClassif, date, lang, false), query);
	}

	/** Стойностите с текст, съдържащ query; класификациите тук нямат специфики, затова specifics не ограничава */
	public List<SystemClassif> queryClassification(Integer codeClassif, String query, Date date, Integer lang, Map<Integer, Object> specifics)
		throws DbErrorException {
		return filterByText(getSysClassification(codeClassif, date, lang), query);
	}

	/** Стойностите с текст, съдържащ query, без тези с кодовете notInCodes */
	public List<SystemClassif> queryClassification(Integer codeClassif, String query, Date date, Integer lang, List<Integer> notInCodes)
		throws DbErrorException {
		List<SystemClassif> result = filterByText(getSysClassification(codeClassif, date, lang), query);
		if (notInCodes != null) {
			result.removeIf(item -> notInCodes.contains(item.getCode()));
		}
		return result;
	}

	private static List<SystemClassif> filterByText(List<SystemClassif> items, String query) {
		if (query != null && !query.trim().isEmpty()) {
			String q = query.trim().toUpperCase();
			items.removeIf(item -> item.getTekst() == null || !item.getTekst().toUpperCase().contains(q));
		}
		return items;
	}

	/** Стойностите по код, всяка с поредния си номер (pored) в реда на класификацията */
	public Map<Integer, SystemClassif> getSysClassificationPored(Integer codeClassif, Date date, Integer lang) throws DbErrorException {
		Map<Integer, SystemClassif> result = new LinkedHashMap<>();
		int pored = 0;
		for (SystemClassif item : getSysClassification(codeClassif, date, lang)) {
			item.setPored(++pored);
			result.put(item.getCode(), item);
		}
		return result;
	}

	/** Текстът на стойността с допълнителната ѝ информация в скоби */
	public String decodeItemDopInfo(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		SystemClassif item = find(codeClassif, code, lang, date);
		if (item == null) {
			return "";
		}
		return item.getDopInfo() == null ? item.getTekst() : item.getTekst() + " (" + item.getDopInfo() + ")";
	}

	/** Името на класификацията на езика (или на езика по подразбиране) */
	public String getNameClassification(Integer codeClassif, Integer lang) throws DbErrorException {
		loadIfNeeded();
		Map<Integer, String> byLang = names.getOrDefault(codeClassif, new HashMap<>());
		return byLang.containsKey(lang) ? byLang.get(lang) : byLang.get(DEFAULT_LANG);
	}

	/** Името на логическия списък */
	public String getNameList(Integer codeList, Integer lang) throws DbErrorException {
		loadIfNeeded();
		Object[] list = logicalOpis.get(codeList);
		return list == null ? null : (String) list[2];
	}

	// ------------------------------------------------------------------------------------------
	// Настройки
	// ------------------------------------------------------------------------------------------

	/** Стойността на системната настройка или null, ако няма такава */
	public String getSettingsValue(String key) throws DbErrorException {
		loadIfNeeded();
		String[] option = options.get(key);
		return option == null ? null : option[0];
	}

	public String getSettingsDopInfo(String key) throws DbErrorException {
		loadIfNeeded();
		String[] option = options.get(key);
		return option == null ? null : option[1];
	}

	// ------------------------------------------------------------------------------------------
	// Четене направо от базата - за REST услугата, с която клиентите пълнят своя кеш
	// ------------------------------------------------------------------------------------------

	/** Описанието на класификацията или null, ако няма такава */
	public SystemClassifOpis getOpisClassif(int codeClassif) throws DbErrorException {
		return JPA.getUtil().readDetached(em -> em.find(SystemClassifOpis.class, codeClassif));
	}

	/**
	 * Стойностите на класификацията за всички периоди с текстовете на езика lang. Динамичната се чете със своя SQL,
	 * логическата дава стойностите на класификацията-източник.
	 */
	public List<SystemClassif> selectClassifList(int codeClassif, int lang, SystemClassifOpis opis) throws DbErrorException {
		if (opis != null && opis.isDynamic()) {
			return loadDynamic(codeClassif, opis.getDynamicMethod(), lang);
		}
		if (opis != null && opis.isLogical() && opis.getLogicalSourceId() != null && opis.getLogicalSourceId() != codeClassif) {
			List<SystemClassif> result = selectClassifList(opis.getLogicalSourceId(), lang, getOpisClassif(opis.getLogicalSourceId()));
			result.forEach(item -> item.setCodeClassif(codeClassif));
			return result;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("code", codeClassif);
		params.put("lang", lang);
		List<SystemClassif> result = new ArrayList<>();
		for (Object[] r : query(ITEMS_SQL + " where c.CODE_CLASSIF = :code and m.LANG = :lang order by c.ID", params)) {
			result.add(toItem(r));
		}
		return result;
	}

	public List<SystemClassifOpis> selectClassifOpis() throws DbErrorException {
		return JPA.getUtil().readDetached(em -> em.createQuery("select o from SystemClassifOpis o order by o.id", SystemClassifOpis.class).getResultList());
	}

	/** Редовете на логическия списък */
	public List<SyslogicListEntity> selectLogicalList(int codeLogical) throws DbErrorException {
		return JPA.getUtil().readDetached(em -> em.createQuery("select l from SyslogicListEntity l where l.listId = :list order by l.id", SyslogicListEntity.class)
			.setParameter("list", codeLogical).getResultList());
	}

	public List<SyslogicListOpisEntity> selectLogicalOpis() throws DbErrorException {
		return JPA.getUtil().readDetached(em -> em.createQuery("select o from SyslogicListOpisEntity o order by o.id", SyslogicListOpisEntity.class).getResultList());
	}

	public List<BaseSystemOption> selectOptionsList() throws DbErrorException {
		return new ArrayList<>(JPA.getUtil().readDetached(em -> em.createQuery("select o from SystemOption o order by o.id", SystemOption.class).getResultList()));
	}

	// ------------------------------------------------------------------------------------------
	// Кеш
	// ------------------------------------------------------------------------------------------

	/** Чете отново всички данни от базата. */
	public boolean reset(boolean full) throws DbErrorException {
		load();
		return true;
	}

	/**
	 * Класификацията (и описанието ѝ) е променена в базата: данните се четат отново при следващото
	 * използване, т.е. след като транзакцията на извикващия е потвърдена.
	 */
	public void reloadClassif(Integer codeClassif, boolean reloadOpis, boolean flag) throws DbErrorException {
		options = null;
	}

	/** Настройките са променени в базата: четат се отново при следващото използване. */
	public void reloadSystemOptions() throws DbErrorException {
		options = null;
	}

	public ActiveUsers getActiveUsers() {
		return activeUsers;
	}

	public ModelData getModel() {
		return model;
	}

	private void loadIfNeeded() throws DbErrorException {
		if (options == null) {
			synchronized (this) {
				if (options == null) {
					load();
				}
			}
		}
	}

	private synchronized void load() throws DbErrorException {
		Map<Integer, Object[]> newOpis = new HashMap<>();
		for (Object[] r : query("select CODE_CLASSIF, IS_DYNAMIC, DYNAMIC_METHOD, IS_LOGICAL, LOGICAL_SOURCE_ID from SYSTEM_CLASSIF_OPIS")) {
			newOpis.put(SearchUtils.asInteger(r[0]), new Object[] { r[1], r[2], r[3], SearchUtils.asInteger(r[4]) });
		}
		Map<Integer, Map<Integer, String>> newNames = new HashMap<>();
		for (Object[] r : query("select CODE_CLASSIF, LANG, TEKST from SYSTEM_CLASSIF_OPIS_MULTILANG")) {
			newNames.computeIfAbsent(SearchUtils.asInteger(r[0]), k -> new HashMap<>()).put(SearchUtils.asInteger(r[1]), (String) r[2]);
		}
		Map<Integer, List<SystemClassif>> newItems = new HashMap<>();
		for (Object[] r : query(ITEMS_SQL)) {
			SystemClassif item = toItem(r);
			newItems.computeIfAbsent(item.getCodeClassif(), k -> new ArrayList<>()).add(item);
		}
		Map<Integer, Object[]> newLogicalOpis = new HashMap<>();
		for (Object[] r : query("select LIST_ID, CODE_CLASSIF_VOD, CODE_CLASSIF_DOP, TEKST from SYSLOGIC_LIST_OPIS")) {
			newLogicalOpis.put(SearchUtils.asInteger(r[0]), new Object[] { SearchUtils.asInteger(r[1]), SearchUtils.asInteger(r[2]), r[3] });
		}
		Map<Integer, List<Object[]>> newLogicalRows = new HashMap<>();
		for (Object[] r : query("select LIST_ID, CODE_VOD, CODE_DOP, DATE_OT, DATE_DO from SYSLOGIC_LIST")) {
			newLogicalRows.computeIfAbsent(SearchUtils.asInteger(r[0]), k -> new ArrayList<>())
				.add(new Object[] { SearchUtils.asInteger(r[1]), SearchUtils.asInteger(r[2]), r[3], r[4] });
		}
		Map<String, String[]> newOptions = new HashMap<>();
		for (Object[] r : query("select OPTION_CODE, OPTION_VALUE, DOP_INFO from SYSTEM_OPTIONS")) {
			newOptions.put((String) r[0], new String[] { (String) r[1], (String) r[2] });
		}
		opis = newOpis;
		names = newNames;
		items = newItems;
		logicalOpis = newLogicalOpis;
		logicalRows = newLogicalRows;
		options = newOptions;
		model.reset();
	}

	private static final String ITEMS_SQL = "select c.CODE_CLASSIF, c.CODE, c.CODE_PARENT, c.CODE_PREV, c.LEVEL_NUMBER, c.CODE_EXT, c.DATE_OT, c.DATE_DO, m.LANG,"
		+ " m.TEKST, m.DOP_INFO from SYSTEM_CLASSIF c join SYSTEM_CLASSIF_MULTILANG m on m.CLASSIF_ID = c.ID";

	private static SystemClassif toItem(Object[] r) {
		SystemClassif item = new SystemClassif();
		item.setCodeClassif(SearchUtils.asInteger(r[0]));
		item.setCode(SearchUtils.asInteger(r[1]));
		item.setCodeParent(r[2] == null ? 0 : SearchUtils.asInteger(r[2]));
		item.setCodePrev(r[3] == null ? 0 : SearchUtils.asInteger(r[3]));
		item.setLevelNumber(r[4] == null ? 1 : SearchUtils.asInteger(r[4]));
		item.setCodeExt((String) r[5]);
		item.setDateOt((Date) r[6]);
		item.setDateDo((Date) r[7]);
		item.setLang(SearchUtils.asInteger(r[8]));
		item.setTekst((String) r[9]);
		item.setDopInfo((String) r[10]);
		return item;
	}

	/**
	 * Динамичната класификация се чете със своя SQL: колони код, текст и по желание код на родител, допълнителна
	 * информация и външен код; параметър :lang (ако го има) е езикът.
	 */
	private List<SystemClassif> loadDynamic(Integer codeClassif, String sql, Integer lang) throws DbErrorException {
		List<SystemClassif> result = new ArrayList<>();
		Map<String, Object> params = new HashMap<>();
		if (sql.contains(":lang")) {
			params.put("lang", lang);
		}
		for (Object[] r : query(sql, params)) {
			SystemClassif item = new SystemClassif();
			item.setCodeClassif(codeClassif);
			item.setCode(SearchUtils.asInteger(r[0]));
			item.setTekst(SearchUtils.asString(r[1]));
			item.setCodeParent(r.length > 2 && r[2] != null ? SearchUtils.asInteger(r[2]) : 0);
			item.setDopInfo(r.length > 3 ? SearchUtils.asString(r[3]) : null);
			item.setCodeExt(r.length > 4 ? SearchUtils.asString(r[4]) : null);
			item.setLang(lang);
			result.add(item);
		}
		return result;
	}

	private static List<Object[]> query(String sql) throws DbErrorException {
		return query(sql, new HashMap<>());
	}

	private static List<Object[]> query(String sql, Map<String, Object> params) throws DbErrorException {
		return JPA.getUtil().queryRows(sql, q -> params.forEach(q::setParameter));
	}
}
