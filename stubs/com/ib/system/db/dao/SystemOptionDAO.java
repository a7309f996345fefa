/* Stand-in for the maker's framework class com.ib.system.db.dao.SystemOptionDAO (not available here). */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.exceptions.DbErrorException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

/** Системните настройки. */
public class SystemOptionDAO extends AbstractDAO<SystemOption> {

	private static final long serialVersionUID = 1L;

	public SystemOptionDAO(ActiveUser user) {
		super(SystemOption.class, user);
	}

	/** Настройките, чието описание, код и стойност съдържат подадените текстове (без значение от регистъра; null - без филтър). */
	public List<SystemOption> filterSysOptions(String opis, String code, String value) throws DbErrorException {
		StringBuilder jpql = new StringBuilder("select o from SystemOption o where 1 = 1");
		Map<String, String> params = new HashMap<>();
		addFilter(jpql, params, "opis", opis);
		addFilter(jpql, params, "optionCode", code);
		addFilter(jpql, params, "optionValue", value);
		try {
			TypedQuery<SystemOption> q = getEntityManager().createQuery(jpql.append(" order by o.id").toString(), SystemOption.class);
			params.forEach(q::setParameter);
			return q.getResultList();
		} catch (PersistenceException e) {
			throw new DbErrorException(e);
		}
	}

	private static void addFilter(StringBuilder jpql, Map<String, String> params, String field, String text) {
		if (text != null && !text.trim().isEmpty()) {
			jpql.append(" and upper(o.").append(field).append(") like :").append(field);
			params.put(field, "%" + text.trim().toUpperCase() + "%");
		}
	}
}
