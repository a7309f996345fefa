/*
 * JPA entity for a statistical table definition in SPR_STAT_TABLES that owns its StatElement rows.
 * The elements list is the owning side of the link: its join column fills each element's TABLE_ID.
 * Cascade ALL with orphan removal makes saves and deletes of the table carry over to its elements,
 * and an element dropped from the list is deleted. getCodeMainObject and toSystemJournal give the
 * audit layer the journal object code and id for this table.
 */
package com.ib.indexui.db.dto;

import com.ib.indexui.system.Constants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.TrackableEntity;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "SPR_STAT_TABLES")
public class StatTable extends TrackableEntity implements AuditExt {

	private static final long serialVersionUID = -625136388299066952L;
	/**
	 * Key from SEQ_SPR_STAT_TABLES, one value per insert; the same value becomes TABLE_ID of every
	 * element saved with the table.
	 */
	@SequenceGenerator(name = "StatTable", sequenceName = "SEQ_SPR_STAT_TABLES", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "StatTable")
	@Column(name = "TABLE_ID")
	private Integer id;
	
	@JournalAttr(label = "aisId", defaultText = "Информационен модел", classifID = "23")
	@Column(name = "AIS_ID")
	private Integer aisId;
	
	@JournalAttr(label = "title", defaultText = "Име")
	@Column(name = "TITLE")
	private String title;

	@Column(name = "CODE_OBJECT")
	private Integer codeObject;
	
	@JournalAttr(label = "codeFunct", defaultText = "Агрегираща функция", classifID = "18")
	@Column(name = "CODE_FUNCT")
	private Integer codeFunct;

	@JournalAttr(label = "linearTop", defaultText = "Линейна горна антетка")
	@Column(name = "LINEAR_TOP")
	private boolean linearTop;

	@JournalAttr(label = "linearTopTotal", defaultText = "Изчисление на общо при линейна горна антетка")
	@Column(name = "LINEAR_TOP_TOTAL")
	private boolean linearTopTotal;
	
	@JournalAttr(label = "description", defaultText = "Описание")
	@Column(name = "DESCRIPTION")
	private String description;
	
	@Column(name = "XML_DEF")
	private String xmlDef;

	/**
	 * Loaded lazily, only when first read; nullable false means every element row is stored with a
	 * table id.
	 */
	@JournalAttr(label = "elements", defaultText = "Структура на статистическата таблица")
	@OneToMany(cascade = CascadeType.ALL,
		fetch = FetchType.LAZY, orphanRemoval=true)
	@JoinColumn(name = "TABLE_ID", referencedColumnName = "TABLE_ID", nullable = false)
	private List<StatElement> elements;

	public Integer getAisId() {
		return aisId;
	}

	public Integer getCodeFunct() {
		return codeFunct;
	}

	@Override
	public Integer getCodeMainObject() {
		return Constants.CODE_ZNACHENIE_JOURNAL_STAT_TABLE;
	}

	public Integer getCodeObject() {
		return codeObject;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Creates and keeps an empty list when none is set, so callers can add elements straight away
	 * and never get null.
	 */
	public List<StatElement> getElements() {
		if (elements == null)
			elements = new ArrayList<>();
		return elements;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getXmlDef() {
		return xmlDef;
	}

	/**
	 * @return the linearTop
	 */
	public boolean isLinearTop() {
		return linearTop;
	}

	/**
	 * @return the linearTopTotal
	 */
	public boolean isLinearTopTotal() {
		return linearTopTotal;
	}

	/**
	 * @param aisId the aisId to set
	 */
	public void setAisId(Integer aisId) {
		this.aisId = aisId;
	}

	public void setCodeFunct(Integer codeFunct) {
		this.codeFunct = codeFunct;
	}

	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A null passed here is replaced by a new empty list on the next getElements call.
	 */
	public void setElements(List<StatElement> elements) {
		this.elements = elements;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLinearTop(boolean linearTop) {
		this.linearTop = linearTop;
	}

	public void setLinearTopTotal(boolean linearTopTotal) {
		this.linearTopTotal = linearTopTotal;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setXmlDef(String xmlDef) {
		this.xmlDef = xmlDef;
	}

	@Override
	public String toString() {
		// Leaves out the elements list, so printing a table does not read the lazy collection.
		return "StatTable [id=" + id + ", title=" + title + ", codeObject=" + codeObject + ", codeFunct=" + codeFunct
				+ ", description=" + description + "]";
	}

	public SystemJournal toSystemJournal() throws DbErrorException {
		// Records only the table itself, with no joined object, unlike the journal entry built for
		// a universal report.
		return new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
	}
}
