/* Stand-in for the maker's framework entity com.ib.system.db.dto.SyslogicListOpisEntity (not available here). */
package com.ib.system.db.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Описание на логически списък: водеща и подчинена класификация и име. */
@Entity
@Table(name = "SYSLOGIC_LIST_OPIS")
public class SyslogicListOpisEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "LIST_ID")
	private Integer id;

	@Column(name = "CODE_CLASSIF_VOD")
	private Integer codeClassifVod;

	@Column(name = "CODE_CLASSIF_DOP")
	private Integer codeClassifDop;

	@Column(name = "TEKST")
	private String tekst;
}
