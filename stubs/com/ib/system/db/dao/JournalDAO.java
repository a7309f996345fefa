/* Stand-in for the maker's framework class com.ib.system.db.dao.JournalDAO (not available here). */
package com.ib.system.db.dao;

import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;

import java.util.List;

/** Четене на системния журнал; връзката затваря извикващият. */
public class JournalDAO {

	public SystemJournal FindByID(Integer id) {
		return JPA.getUtil().getEntityManager().find(SystemJournal.class, id);
	}

	/** Последното по-ранно събитие за същия обект, което пази състоянието му */
	public SystemJournal findPreviousEvent(Integer id, Integer codeObject, Integer idObject) {
		List<SystemJournal> previous = JPA.getUtil().getEntityManager()
			.createQuery("select j from SystemJournal j where j.id < :id and j.codeObject = :codeObject and j.idObject = :idObject"
				+ " and j.objectXml is not null order by j.id desc", SystemJournal.class)
			.setParameter("id", id).setParameter("codeObject", codeObject).setParameter("idObject", idObject).setMaxResults(1).getResultList();
		return previous.isEmpty() ? null : previous.get(0);
	}

	/** Цялата история на обекта, по реда на записване */
	public List<SystemJournal> getEvents(Integer idObject, Integer codeObject) {
		return JPA.getUtil().getEntityManager()
			.createQuery("select j from SystemJournal j where j.idObject = :idObject and j.codeObject = :codeObject order by j.id", SystemJournal.class)
			.setParameter("idObject", idObject).setParameter("codeObject", codeObject).getResultList();
	}
}
