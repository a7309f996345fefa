/*
 * Represents a model object row in MODEL_OBJECTS together with its attributes, the users and dates
 * of registration and last change, and the translated text inherited from ModelEntity. Attributes
 * are loaded lazily and owned by the object: saving or removing the object cascades to them, and
 * an attribute dropped from the list is deleted. For auditing, toAuditSerializeObject makes a
 * shallow clone and then replaces the clone's attribute list with a copy or with null, depending
 * on whether the list has been loaded.
 */
package com.ib.indexui.db.dto;

import com.ib.system.db.JPA;
import com.ib.system.db.PersistentEntity;

import java.util.ArrayList;
import java.util.Date;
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

/**
 * <p>
 * Обект на модела
 */
@Entity
@Table(name="MODEL_OBJECTS")
public class ModelObject extends ModelEntity implements Cloneable  {

	private static final long serialVersionUID = -6956449098928074753L;

	@Id
	@Column(name="OBJECT_ID")
	@SequenceGenerator(name="ModelObject", sequenceName="SEQ_MODEL_OBJECTS", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ModelObject")
	private Integer id;
	
	@Column(name="AIS_ID")
	private Integer aisId;
	
	@Column(name="TABLE_ID")
	private Integer tableId;
	
	@Column(name="CODE")
	private Integer code;

	@Column(name="OBJECT_TYPE")
	private Integer objectType;
	
	@Column(name="SYSNAME")
	private String sysname;
	
	/** Допълнителен филтър */
	@Column(name="ADD_CONDITION")
	private String addCondition;

	/**
	 * The OBJECT_ID of each attribute row is written from this side, and nullable=false requires
	 * every attribute to belong to an object; ModelAttribute maps the same column read-only.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "OBJECT_ID", referencedColumnName = "OBJECT_ID", nullable = false)
	private List<ModelAttribute> attributes;
	
	
	@Column(name="USER_REG")
	private Integer userReg;

	@Column(name="DATE_REG")
	private Date dateReg;	
	
	@Column(name="USER_LAST_MOD")
	private Integer userLastMod;

	@Column(name="DATE_LAST_MOD")
	private Date dateLastMod;
	
	
	public ModelObject() {
		// must default!
	}

	/**
	 * Връща допълнителния филтър на обекта.
	 * @return
	 */
	public String getAddCondition() {
		return addCondition;
	}

	public Integer getAisId() {
		return aisId;
	}

	/**
	 * Списък на атрибутите. 
	 * @return ако е null ще го създаде празен list.
	 */
	public List<ModelAttribute> getAttributes() {
		if (attributes == null) {
			attributes = new ArrayList<>();
		}
		return attributes;
	}
	
	public Integer getCode() {
		return code;
	}

	/**
	 * Returns the object type, so ModelObject and ModelAttribute answer this same-named method
	 * differently: the attribute always gives null.
	 */
	public Integer getCodeMainObject() {
		return objectType;
	}
	
    public Date getDateLastMod() {
		return dateLastMod;
	}

	public Date getDateReg() {
		return dateReg;
	}	
	
	@Override
	public Integer getId() {
		return id;
	}
	
	public Integer getObjectType() {
		return objectType;
	}	

	public String getSysname() {
		return sysname;
	}

	public Integer getTableId() {
		return tableId;
	}
	
    public Integer getUserLastMod() {
		return userLastMod;
	}

	public Integer getUserReg() {
		return userReg;
	}
	
	public void setAddCondition(String addCondition) {
		this.addCondition = addCondition;
	}	
	
	public void setAisId(Integer aisId) {
		this.aisId = aisId;
	}

	public void setAttributes(List<ModelAttribute> attributes) {
		this.attributes = attributes;
	}

	@Override
	public void setCode(Integer code) {
		this.code = code;
	}

	/**
	 * This setter and the other three audit setters below override methods declared by a
	 * supertype, so code holding that type can fill in registration and change data.
	 */
	@Override
	public void setDateLastMod(Date dateLastMod) {
		this.dateLastMod = dateLastMod;
	}

	@Override
	public void setDateReg(Date dateReg) {
		this.dateReg = dateReg;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setObjectType(Integer objectType) {
		this.objectType = objectType;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	@Override
	public void setUserLastMod(Integer userLastMod) {
		this.userLastMod = userLastMod;
	}
	
	@Override
	public void setUserReg(Integer userReg) {
		this.userReg = userReg;
	}
	
	

	/**
	 * Плитко копие на обекта.
	 */
	@Override
	protected ModelObject clone() throws CloneNotSupportedException {
		// Shallow: the copy shares the attributes list and the inherited translations map with
		// this object until a field is reassigned.
		return (ModelObject) super.clone();
	}

	/**
	 * Обект за одит на ModelObject.
	 */
	public PersistentEntity toAuditSerializeObject(String unitName) {
		// списъкът с атрибути се копира само ако е зареден
		ModelObject obj;
		try {
			// ModelObject implements Cloneable, so the clone is expected to succeed; if it throws,
			// this object itself is returned without the attribute handling below.
			obj = clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
		JPA jpa = JPA.getUtil(unitName);
		// A new ArrayList detaches the snapshot from later changes to this object's list. An
		// unloaded or absent list becomes null, so the audit copy does not carry the lazy
		// collection.
		obj.attributes = this.attributes != null && jpa.isLoaded(this.attributes) ?
				new ArrayList<>(this.attributes) : null;
		return obj;
	}
}
