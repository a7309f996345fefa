/* Stand-in for the maker's framework class com.ib.system.db.dao.SystemClassifOpisDAO (not available here). */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifContainer;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.PersistenceException;
import javax.persistence.TemporalType;
import javax.persistence.TypedQuery;
import javax.xml.bind.JAXBException;

import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;

/** Описанията на класификациите, експорт и импорт на стойностите им. */
public class SystemClassifOpisDAO extends AbstractDAO<SystemClassifOpis> {

	private static final long serialVersionUID = 1L;

	public SystemClassifOpisDAO(ActiveUser user) {
		super(SystemClassifOpis.class, user);
	}

	/** Класификациите, чието име на някой език съдържа name (null - всички); onlyClassic - само класическите */
	public List<SystemClassifOpis> filterByName(String name, boolean onlyClassic, BaseSystemData sd) throws DbErrorException {
		StringBuilder jpql = new StringBuilder("select distinct o from SystemClassifOpis o left join o.translations t where 1 = 1");
		if (!SearchUtils.isEmpty(name)) {
			jpql.append(" and upper(t.tekst) like :name");
		}
		if (onlyClassic) {
			jpql.append(" and o.dynamic = false and o.logical = false");
		}
		try {
			TypedQuery<SystemClassifOpis> q = getEntityManager().createQuery(jpql.toString(), SystemClassifOpis.class);
			if (!SearchUtils.isEmpty(name)) {
				q.setParameter("name", "%" + name.trim().toUpperCase() + "%");
			}
			List<SystemClassifOpis> result = new ArrayList<>(q.getResultList());
			result.sort((a, b) -> a.getId().compareTo(b.getId()));
			return result;
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	/** Имената се добавят наново при всеки запис - остава последното на всеки език. */
	@Override
	public SystemClassifOpis save(SystemClassifOpis opis) throws DbErrorException {
		Map<Integer, Multilang> byLang = new LinkedHashMap<>();
		for (Multilang ml : opis.getTranslations()) {
			byLang.put(ml.getLang(), ml);
		}
		opis.getTranslations().clear();
		opis.getTranslations().addAll(byLang.values());
		return super.save(opis);
	}

	/**
	 * Отказва изтриване на класификация, която е източник на логическа класификация или участва в логически
	 * списък; съобщението е "кодове на класификации!кодове на логически списъци".
	 */
	@Override
	public void deleteById(Object id) throws DbErrorException, ObjectInUseException {
		List<?> classifs = createNativeQuery("select CODE_CLASSIF from SYSTEM_CLASSIF_OPIS where LOGICAL_SOURCE_ID = ?").setParameter(1, id).getResultList();
		List<?> lists = createNativeQuery("select LIST_ID from SYSLOGIC_LIST_OPIS where CODE_CLASSIF_VOD = ?1 or CODE_CLASSIF_DOP = ?1")
			.setParameter(1, id).getResultList();
		if (!classifs.isEmpty() || !lists.isEmpty()) {
			throw new ObjectInUseException(join(classifs) + "!" + join(lists));
		}
		super.deleteById(id);
	}

	private static String join(List<?> codes) {
		return codes.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	/** XML с описанието на класификацията и всички нейни стойности */
	public String exportSystemClassif(Integer codeClassif, BaseSystemData sd, Integer userId) throws DbErrorException, JAXBException {
		SystemClassifContainer scc = new SystemClassifContainer();
		scc.getClassifications().add(findById(codeClassif));
		List<?> rows = createNativeQuery("select c.CODE, c.CODE_PARENT, c.CODE_PREV, c.LEVEL_NUMBER, c.CODE_EXT, c.DATE_OT, c.DATE_DO, m.LANG, m.TEKST, m.DOP_INFO"
			+ " from SYSTEM_CLASSIF c join SYSTEM_CLASSIF_MULTILANG m on m.CLASSIF_ID = c.ID where c.CODE_CLASSIF = ? order by c.ID, m.LANG")
			.setParameter(1, codeClassif).getResultList();
		for (Object row : rows) {
			Object[] r = (Object[]) row;
			SystemClassif item = new SystemClassif();
			item.setCodeClassif(codeClassif);
			item.setCode(SearchUtils.asInteger(r[0]));
			item.setCodeParent(r[1] == null ? 0 : SearchUtils.asInteger(r[1]));
			item.setCodePrev(r[2] == null ? 0 : SearchUtils.asInteger(r[2]));
			item.setLevelNumber(r[3] == null ? 1 : SearchUtils.asInteger(r[3]));
			item.setCodeExt((String) r[4]);
			item.setDateOt((Date) r[5]);
			item.setDateDo((Date) r[6]);
			item.setLang(SearchUtils.asInteger(r[7]));
			item.setTekst((String) r[8]);
			item.setDopInfo((String) r[9]);
			scc.getValues().add(item);
		}
		try {
			return JAXBHelper.objectToXml(scc, true);
		} catch (IOException e) {
			throw new DbErrorException(e);
		}
	}

	/** Заменя стойностите на класификациите от файла с тези във файла (в транзакцията на извикващия). */
	public void importSystemClassif(SystemClassifContainer scc, BaseSystemData sd, Integer userId) throws DbErrorException, JAXBException {
		try {
			for (SystemClassifOpis opis : scc.getClassifications()) {
				createNativeQuery("delete from SYSTEM_CLASSIF where CODE_CLASSIF = ?").setParameter(1, opis.getId()).executeUpdate();
				// една стойност за период - с текстове на всички езици
				Map<String, Integer> ids = new LinkedHashMap<>();
				for (SystemClassif item : scc.getValues()) {
					if (!opis.getId().equals(item.getCodeClassif())) {
						continue;
					}
					String key = item.getCode() + "/" + item.getDateOt() + "/" + item.getDateDo();
					Integer id = ids.get(key);
					if (id == null) {
						id = nextVal("SEQ_SYSTEM_CLASSIF");
						ids.put(key, id);
						createNativeQuery("insert into SYSTEM_CLASSIF (ID, CODE_CLASSIF, CODE, CODE_PARENT, CODE_PREV, LEVEL_NUMBER, CODE_EXT, DATE_OT, DATE_DO)"
							+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)").setParameter(1, id).setParameter(2, opis.getId()).setParameter(3, item.getCode())
								.setParameter(4, item.getCodeParent()).setParameter(5, item.getCodePrev()).setParameter(6, item.getLevelNumber())
								.unwrap(NativeQuery.class).setParameter(7, item.getCodeExt(), StandardBasicTypes.STRING).setParameter(8, item.getDateOt(), TemporalType.TIMESTAMP)
								.setParameter(9, item.getDateDo(), TemporalType.TIMESTAMP).executeUpdate();
					}
					createNativeQuery("insert into SYSTEM_CLASSIF_MULTILANG (CLASSIF_ID, LANG, TEKST, DOP_INFO) values (?, ?, ?, ?)").setParameter(1, id)
						.setParameter(2, item.getLang()).setParameter(3, item.getTekst()).unwrap(NativeQuery.class).setParameter(4, item.getDopInfo(), StandardBasicTypes.STRING).executeUpdate();
				}
				createNativeQuery("update SYSTEM_CLASSIF_OPIS set DATE_LAST_MOD = ? where CODE_CLASSIF = ?").setParameter(1, new Date(), TemporalType.TIMESTAMP)
					.setParameter(2, opis.getId()).executeUpdate();
				sd.reloadClassif(opis.getId(), false, false);
			}
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	/**
	 * Класификациите, променени след lastClassifChange, и логическите списъци, променени след lastLogicalChange (по
	 * DATE_LAST_MOD): {1, код на класификация} или {2, код на логически списък}.
	 */
	public List<int[]> findClassifModifiedList(Date lastClassifChange, Date lastLogicalChange) throws DbErrorException {
		try {
			List<?> rows = createNativeQuery("select 1, CODE_CLASSIF from SYSTEM_CLASSIF_OPIS where DATE_LAST_MOD > ?1"
				+ " union all select 2, LIST_ID from SYSLOGIC_LIST_OPIS where DATE_LAST_MOD > ?2")
				.setParameter(1, lastClassifChange, TemporalType.TIMESTAMP).setParameter(2, lastLogicalChange, TemporalType.TIMESTAMP).getResultList();
			List<int[]> result = new ArrayList<>();
			for (Object row : rows) {
				Object[] r = (Object[]) row;
				result.add(new int[] { SearchUtils.asInteger(r[0]), SearchUtils.asInteger(r[1]) });
			}
			return result;
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	public SystemClassifContainer unmarshallOpisClassif(String xml) throws JAXBException, IOException {
		return (SystemClassifContainer) JAXBHelper.xmlToObject(SystemClassifContainer.class, xml);
	}
}
