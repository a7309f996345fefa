/*
 * Describes one attribute of a model object as a row of MODEL_ATTRIBUTES, with its id drawn from
 * SEQ_MODEL_ATTRIBUTES one value per insert. The translated name and description come from
 * ModelEntity, which looks them up in the translations map by the current language. The owning
 * object is linked through ModelObject's attribute list, which writes OBJECT_ID, while objectId
 * here only reads it. The column list and the attribute spec are transient helpers: they are never
 * stored and are created empty on first read.
 */
package com.ib.indexui.db.dto;

import com.ib.system.model.SysAttrSpec;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <p>
 * Дефиниция на модели - описание атрибут
 * 
 */
@Entity
@Table(name="MODEL_ATTRIBUTES")
public class ModelAttribute extends ModelEntity {

	private static final long serialVersionUID = -7427750233165736667L;

	@Id
	@Column(name="ATTR_ID")
	@SequenceGenerator(name="ModelAttribute", sequenceName="SEQ_MODEL_ATTRIBUTES", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ModelAttribute")
	private Integer id;
	
	/**
	 * Read-only mapping: insertable and updatable are false, so setObjectId changes only the
	 * in-memory value. The column is filled through the OBJECT_ID join column on
	 * ModelObject.attributes.
	 */
	@Column(name="OBJECT_ID", insertable=false, updatable = false)
	private Integer objectId;
	
	@Column(name="CODE")
	private Integer code;

	@Column(name="ATTR_TYPE")
	private Integer attrType;

	/**
	 * Starts at 1, and active starts at true, for a newly built attribute; a loaded row overwrites
	 * both with the stored values.
	 */
	@Column(name="CLASSIF_DATA_LEVEL")
	private Integer classifDataLevel = 1;
	
	@Column(name="SYSNAME")
	private String sysname;
	
	@Column(name="CODE_CLASSIF")
	private Integer codeClassif;

	@Column(name="ACTIVE")
	private boolean active = true;

	@Column(name="ATTR_OBJECT")
	private Integer attrObject;
	
	@Column(name="TABLE_ID")
	private Integer tableId;

	@Column(name="COLUMN_NAME")
	private String columnName;

	@Column(name="ADD_CONDITION")
	private String addCondition;

	@Column(name="VALUE_FUNC")
	private String valueFunc;
	
	/**
	 * Transient, so neither this list nor attrSpec is saved or loaded. After each load they start
	 * as null, and the getters replace null with a new empty instance.
	 */
	@Transient
	private List<String> tableCols;

	
	@Transient
	private SysAttrSpec attrSpec;

	/**
	 * Връща допълнителното условие на атрибута.
	 * @return
	 */
	public String getAddCondition() {
		return addCondition;
	}

	public Integer getAttrObject() {
		return attrObject;
	}

	public Integer getAttrType() {
		return attrType;
	}
	
	public Integer getClassifDataLevel() {
		return classifDataLevel;
	}

	public Integer getCode() {
		return code;
	}
	
	public Integer getCodeClassif() {
		return codeClassif;
	}	

	/**
	 * Always null here, whereas ModelObject returns its object type from the same-named method.
	 */
	public Integer getCodeMainObject() {
		return null;
	}
	
	/**
	 * Името на колоната в таблицата.
	 * @return
	 */
	public String getColumnName() {
		return columnName;
	}

	@Override
	public Integer getId() {
		return id;
	}
	
	public Integer getObjectId() {
		return objectId;
	}
	

	public String getSysname() {
		return sysname;
	}

	/**
	 * Списък с колони. Ако е null, се създава празен.
	 * @return
	 */
	public List<String> getTableCols() {
		// Lazy creation lets callers add to the returned list directly. A list set through
		// setTableCols is returned as is, without copying.
		if (tableCols == null) {
			tableCols = new ArrayList<>();
		}
		return tableCols;
	}

	/**
	 * Връща id-то на таблицата, от която се вземат данни
	 * @return
	 */
	public Integer getTableId() {
		return tableId;
	}

	public String getValueFunc() {
		return valueFunc;
	}

	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setAddCondition(String addCondition) {
		this.addCondition = addCondition;
	}

	public void setAttrObject(Integer attrObject) {
		this.attrObject = attrObject;
	}

	public void setAttrType(Integer attrType) {
		this.attrType = attrType;
	}

	public void setClassifDataLevel(Integer classifDataLevel) {
		this.classifDataLevel = classifDataLevel;
	}

	/**
	 * Overrides the empty setCode in ModelEntity so the value is actually stored in CODE.
	 */
	@Override
	public void setCode(Integer code) {
		this.code = code;
	}
	
	public void setCodeClassif(Integer codeClassif) {
		this.codeClassif = codeClassif;
	}	
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}
	
	public void setSysname(String sysname) {
		this.sysname = sysname;
	}


	public void setTableCols(List<String> tableCols) {
		this.tableCols = tableCols;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}
	
	public void setValueFunc(String valueFunc) {
		this.valueFunc = valueFunc;
	}
	
	public SysAttrSpec getAttrSpec() {
		if (attrSpec == null) {
			attrSpec = new SysAttrSpec();
		}
		return attrSpec;
	}
	
	public void setAttrSpec(SysAttrSpec attrSpec) {
		this.attrSpec = attrSpec;
	}
}
