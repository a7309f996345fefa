/* Stand-in for the maker's framework entity com.ib.system.db.dto.SyslogicListEntity (not available here). */
package com.ib.system.db.dto;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Ред на логически списък: водещата стойност codeVod и свързаната с нея подчинена codeDop за периода. */
@Entity
@Table(name = "SYSLOGIC_LIST")
public class SyslogicListEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Integer id;

	@Column(name = "LIST_ID")
	private Integer listId;

	@Column(name = "CODE_VOD")
	private Integer codeVod;

	@Column(name = "CODE_DOP")
	private Integer codeDop;

	@Column(name = "DATE_OT")
	private Date dateOt;

	@Column(name = "DATE_DO")
	private Date dateDo;
}
