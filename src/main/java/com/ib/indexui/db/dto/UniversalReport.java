/*
 * JPA entity for a saved universal report in UNIVERSAL_REPORT, holding its name, author, privacy
 * flag, XML content and an optional statistical table id. The filterUniversalReport mapping lets a
 * native query build lightweight instances through the five-argument constructor, so those objects
 * carry only id, name, author, object code and privacy flag. toSystemJournal builds the audit
 * entry for the report and ties it to the report's aisId.
 */
package com.ib.indexui.db.dto;

import com.ib.indexui.system.Constants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.PersistentEntity;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;

/**
 * Universal Report
 * 
 *
 */

@SqlResultSetMapping(name = "filterUniversalReport",
	classes = @ConstructorResult(
	// filter result class construcotr parameters
	targetClass = UniversalReport.class,
	columns = { @ColumnResult(name = "ID", type = Integer.class),
		@ColumnResult(name = "NAME", type = String.class),
		@ColumnResult(name = "AUTHOR_ID", type = Integer.class),
		@ColumnResult(name = "OBJECT_CODE", type = Integer.class),
		@ColumnResult(name = "PRIVATE_REPORT", type = Boolean.class), }))

@Entity
@Table(name = "UNIVERSAL_REPORT")
public class UniversalReport implements PersistentEntity, AuditExt {

	private static final long serialVersionUID = -9065815484541936971L;

	// Key from SEQ_U_REPORT, one sequence value per insert.
	@SequenceGenerator(name = "UniversalReport", sequenceName = "SEQ_U_REPORT", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "UniversalReport")
	@Column(name = "ID")
	private Integer id;

	@JournalAttr(label = "aisId", defaultText = "Информационен модел", classifID = "23")
	@Column(name = "AIS_ID")
	private Integer aisId;

	@JournalAttr(label = "name", defaultText = "Наименование")
	@Column(name = "NAME")
	private String name;

	@Column(name = "OBJECT_CODE")
	private Integer objectCode;

	@JournalAttr(label = "privateReport", defaultText = "Частна справка")
	@Column(name = "PRIVATE_REPORT")
	private Boolean privateReport;

	// Not journaled and not filled by filterUniversalReport, so it is null on objects built from
	// that mapping.
	@Column(name = "CONTENT_XML")
	private String contentXml;

	@JournalAttr(label = "authorId", defaultText = "Автор", classifID = "16")
	@Column(name = "AUTHOR_ID")
	private Integer authorId;

	// Plain id column, not a mapped relation: nothing cascades to StatTable and the id is not
	// checked here.
	@Column(name = "STAT_TABLE_ID")
	private Integer statTableId;

	/**
	 * конструктор
	 */
	public UniversalReport() {
	}

	/**
	 * 
	 * @param id
	 * @param name
	 * @param authorId
	 * @param objectCode
	 * @param privateReport
	 */
	public UniversalReport(Integer id, String name, Integer authorId, Integer objectCode, Boolean privateReport) {
		// Target of filterUniversalReport: the query columns ID, NAME, AUTHOR_ID, OBJECT_CODE and
		// PRIVATE_REPORT are passed in that order, so changing the parameter list or its types
		// means changing the mapping too.
		super();
		this.id = id;
		this.name = name;
		this.authorId = authorId;
		this.objectCode = objectCode;
		this.privateReport = privateReport;
	}

	public Integer getAisId() {
		return aisId;
	}

	/**
	 * @return the authorId
	 */
	public Integer getAuthorId() {
		return authorId;
	}

	public Integer getCodeMainObject() {
		return Constants.CODE_ZNACHENIE_JOURNAL_UNI_REPORT;
	}

	/**
	 * @return the contentXml
	 */
	public String getContentXml() {
		return contentXml;
	}

	@Override
	public Integer getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public Integer getObjectCode() {
		return objectCode;
	}

	// A wrapper, so it is null when neither set nor loaded; callers must check before unboxing it.
	public Boolean getPrivateReport() {
		return privateReport;
	}

	public Integer getStatTableId() {
		return statTableId;
	}

	/**
	 * @param aisId the aisId to set
	 */
	public void setAisId(Integer aisId) {
		this.aisId = aisId;
	}

	/**
	 * @param authorId
	 *            the authorId to set
	 */
	public void setAuthorId(Integer authorId) {
		this.authorId = authorId;
	}

	/**
	 * @param contentXml
	 *            the contentXml to set
	 */
	public void setContentXml(String contentXml) {
		this.contentXml = contentXml;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setObjectCode(Integer objectCode) {
		this.objectCode = objectCode;
	}

	/**
	 * the privateReport to set
	 * 
	 * @param privateReport
	 */
	public void setPrivateReport(Boolean privateReport) {
		this.privateReport = privateReport;
	}

	public void setStatTableId(Integer statTableId) {
		this.statTableId = statTableId;
	}

	@Override
	public String toString() {
		// Includes the full contentXml, so the text can be long; privateReport is left out.
		return "UniversalReport [ id=" + id + " ,name=" + name + " ,contentXml=" + contentXml + " ,objectCode=" + objectCode
				+ " ,authorId=" + authorId
				+ " ,statTableId=" + statTableId + " ,aisId=" + aisId + "]";
	}

	public SystemJournal toSystemJournal() throws DbErrorException {
		// The report's own journal code and id form the main object of the entry.
		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
		// joins the journal entry to the report's aisId
		journal.setJoinedCodeObject1(Constants.CODE_ZNACHENIE_JOURNAL_AIS);
		// The joined id is read straight from aisId, so the link follows whatever model the report
		// belongs to when the entry is built.
		journal.setJoinedIdObject1(aisId);
		return journal;
	}
	
}
