/* Stand-in for the maker's framework entity com.ib.system.db.dto.SystemJournal (not available here). */
package com.ib.system.db.dto;

import com.ib.system.db.PersistentEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/** Запис в системния журнал. */
@Entity
@Table(name = "SYSTEM_JOURNAL")
public class SystemJournal implements PersistentEntity, Cloneable {

	private static final long serialVersionUID = 1L;

	@SequenceGenerator(name = "SystemJournal", sequenceName = "SEQ_SYSTEM_JOURNAL", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemJournal")
	@Column(name = "ID")
	private Integer id;

	@Column(name = "DATE_ACTION")
	private Date dateAction;

	@Column(name = "ID_USER")
	private Integer idUser;

	@Column(name = "CODE_ACTION")
	private Integer codeAction;

	@Column(name = "CODE_OBJECT")
	private Integer codeObject;

	@Column(name = "ID_OBJECT")
	private Integer idObject;

	@Column(name = "IDENT_OBJECT")
	private String identObject;

	@Column(name = "OBJECT_XML")
	private String objectXml;

	@Column(name = "JOINED_CODE_OBJECT1")
	private Integer joinedCodeObject1;

	@Column(name = "JOINED_ID_OBJECT1")
	private Integer joinedIdObject1;

	public SystemJournal() {
	}

	public SystemJournal(Integer codeObject, Integer idObject, String identObject) {
		this.codeObject = codeObject;
		this.idObject = idObject;
		this.identObject = identObject;
	}

	public SystemJournal(Integer idUser, Integer codeAction, Integer codeObject, Integer idObject, String identObject, String objectXml) {
		this(codeObject, idObject, identObject);
		this.idUser = idUser;
		this.codeAction = codeAction;
		this.objectXml = objectXml;
		this.dateAction = new Date();
	}

	@Override
	public SystemJournal clone() throws CloneNotSupportedException {
		return (SystemJournal) super.clone();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public Date getDateAction() {
		return dateAction;
	}

	public void setDateAction(Date dateAction) {
		this.dateAction = dateAction;
	}

	public Integer getIdUser() {
		return idUser;
	}

	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}

	public Integer getCodeAction() {
		return codeAction;
	}

	public void setCodeAction(Integer codeAction) {
		this.codeAction = codeAction;
	}

	public Integer getCodeObject() {
		return codeObject;
	}

	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}

	public Integer getIdObject() {
		return idObject;
	}

	public String getIdentObject() {
		return identObject;
	}

	public void setIdentObject(String identObject) {
		this.identObject = identObject;
	}

	public String getObjectXml() {
		return objectXml;
	}

	public void setObjectXml(String objectXml) {
		this.objectXml = objectXml;
	}

	public void setJoinedCodeObject1(Integer joinedCodeObject1) {
		this.joinedCodeObject1 = joinedCodeObject1;
	}

	public void setJoinedIdObject1(Integer joinedIdObject1) {
		this.joinedIdObject1 = joinedIdObject1;
	}
}
