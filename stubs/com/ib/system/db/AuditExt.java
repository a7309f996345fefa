/* Stand-in for the maker's framework interface com.ib.system.db.AuditExt (not available here). */
package com.ib.system.db;

import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;

/** Обект, който сам съставя записа си в журнала. */
public interface AuditExt {

	SystemJournal toSystemJournal() throws DbErrorException;
}
