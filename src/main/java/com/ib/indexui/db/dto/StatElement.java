/*
 * JPA entity for one row of SPR_STAT_ELEMENTS, an attribute or aggregation of a statistical table,
 * with journal labels on the fields that are audited. Each row belongs to a StatTable, which
 * writes TABLE_ID through its elements mapping, so this class only reads that column. compareTo
 * sorts elements first by codeAxis and then by ordering, and clone gives a field-by-field copy.
 */
package com.ib.indexui.db.dto;

import com.ib.system.db.JournalAttr;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * <p>
 * Description: Описание на атрибутите и агрегациите в сатистическа таблица.
 * </p>
 * 
 */
@Entity
@Table(name = "SPR_STAT_ELEMENTS")
public class StatElement implements 
		Serializable, 
		Comparable<StatElement>, 
		Cloneable {
	
	private static final long serialVersionUID = 7990478270885964352L;
	
	/**
	 * Each insert draws its key from SEQ_SPR_STAT_ELEMENTS, and allocationSize 1 takes exactly one
	 * sequence value per row, with no preallocated block.
	 */
	@JournalAttr(label = "id", defaultText = "Системен идентификатор", isId = "true")
	@SequenceGenerator(name = "StatElement", sequenceName = "SEQ_SPR_STAT_ELEMENTS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "StatElement")
	@Column(name = "ELEMENT_ID")
	private Integer id;
	
	/**
	 * Read-only here: insertable and updatable are false because TABLE_ID is written by the owning
	 * StatTable's join column, so setTableId changes only the in-memory value, never the stored
	 * row.
	 */
	@Column(name = "TABLE_ID", insertable = false, updatable = false)
	private Integer tableId;

	@Column(name = "CODE_ATTR")
	private Integer codeAttr;
	
	@JournalAttr(label = "nameAttr", defaultText = "Характеристика")
	@Column(name = "NAME_ATTR")
	private String nameAttr;
	
	@Column(name = "ORIG_NAME_ATTR")
	private String origNameAttr;
	
	@JournalAttr(label = "codeAxis", defaultText = "Роля на характеристиката в таблицата", classifID = "19")
	@Column(name = "CODE_AXIS")
	private Integer codeAxis;

	/**
	 * Starts at 1 for objects built with the no-argument constructor; it is the second sort key in
	 * compareTo, after codeAxis.
	 */
	@JournalAttr(label = "ordering", defaultText = "№")
	@Column(name = "ORDERING")
	private Integer ordering = 1;

	/**
	 * Primitive, so it is false when unset and never null, while subTotal below is a wrapper and
	 * may stay null.
	 */
	@JournalAttr(label = "total", defaultText = "Изчисляване на общо")
	@Column(name = "TOTAL")
	private boolean total;
	
	@JournalAttr(label = "subTotal", defaultText = "Детайли на общото")
	@Column(name = "SUB_TOTAL")
	private Boolean subTotal;
	
	@JournalAttr(label = "totalLevel", defaultText = "Агрегиране на йерархична класификация до ниво №")
	@Column(name = "TOTAL_LEVEL")
	private Integer totalLevel;
	
	@JournalAttr(label = "dateLevel", defaultText = "Ниво на агрегиране на дата", classifID = "17")
	@Column(name = "DATE_LEVEL")
	private Integer dateLevel;

	/**
	 * конструктор
	 */
	public StatElement() {
	}

	/**
	 * конструктор
	 * @param id
	 * @param ordering
	 * @param nameAttr
	 * @param codeAxis
	 */
	public StatElement(Integer id, int ordering, String nameAttr, Integer codeAxis) {
		super();
		this.id = id;
		this.ordering = ordering;
		this.nameAttr = nameAttr;
		this.codeAxis = codeAxis;
	}

	/**
	 * Sets the all simple fields of object StatElement using clone method.
	 *
	 * @return the StatElement
	 *
	 * @throws CloneNotSupportedException the clone not supported exception
	 */
	@Override
	public StatElement clone() throws CloneNotSupportedException {
		// Object.clone copies every field reference, and all fields are Integer, String or
		// boolean/Boolean values, which are immutable, so changing the copy through its setters
		// leaves the original as it was.
		return (StatElement) super.clone();
	}

	@Override
	public int compareTo(StatElement o) {
		// Both elements need non-null codeAxis and ordering, since the comparison unboxes them. On
		// the same axis, ordering 3 against 5 gives -2, so the first sorts earlier; axis 2 against
		// axis 1 gives 1, so the axis decides before ordering is looked at.
		return codeAxis.equals(o.codeAxis) ? (ordering - o.ordering) : codeAxis - o.codeAxis;
	}
	
	//GETTERS/SETTERS

	public Integer getCodeAttr() {
		return codeAttr;
	}

	public Integer getCodeAxis() {
		return codeAxis;
	}

	public Integer getDateLevel() {
		return dateLevel;
	}
	
	public Integer getId() {
		return id;
	}

	public String getNameAttr() {
		return nameAttr;
	}

	public Integer getOrdering() {
		return ordering;
	}

	public String getOrigNameAttr() {
		return origNameAttr;
	}

	public Boolean getSubTotal() {
		return subTotal;
	}

	public Integer getTableId() {
		return tableId;
	}

	public Integer getTotalLevel() {
		return totalLevel;
	}

	public boolean isTotal() {
		return total;
	}

	public void setCodeAttr(Integer codeAttr) {
		this.codeAttr = codeAttr;
	}
	
	public void setCodeAxis(Integer codeAxis) {
		this.codeAxis = codeAxis;
	}

	public void setDateLevel(Integer dateLevel) {
		this.dateLevel = dateLevel;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setNameAttr(String nameAttr) {
		this.nameAttr = nameAttr;
	}

	public void setOrdering(Integer ordering) {
		this.ordering = ordering;
	}

	public void setOrigNameAttr(String origNameAttr) {
		this.origNameAttr = origNameAttr;
	}

	public void setSubTotal(Boolean subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * The column is mapped read-only, so this value is never written back by the entity manager.
	 */
	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	public void setTotal(boolean total) {
		this.total = total;
	}

	public void setTotalLevel(Integer totalLevel) {
		this.totalLevel = totalLevel;
	}

	
	@Override
	public String toString() {
		return "StatElement [id=" + id + ", tableId=" + tableId + ", codeAttr=" + codeAttr + ", nameAttr=" + nameAttr + ", codeAxis="
				+ codeAxis + ", ordering=" + ordering + ", total=" + total + ", dateLevel=" + dateLevel + ", totalLevel=" + totalLevel
				+ ", origNameAttr=" + origNameAttr + "]";
	}

	
}
