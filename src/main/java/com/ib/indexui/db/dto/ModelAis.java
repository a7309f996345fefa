/*
 * JPA entity for MODEL_AIS that is also the JAXB root for XML export and import. Its tables and
 * connection settings are owned one-to-many through AIS_ID in the child tables, cascade with the
 * model and load ordered by id. Joins and objects are transient lists that are created empty on
 * first access. The audit fields are filled through the setters it overrides from ModelEntity.
 */
package com.ib.indexui.db.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * Информационен модел (AIS): таблиците от базата му, връзките между тях и настройките за връзка с базата. При
 * експорт и импорт в XML носи и елементите си.
 */
@Entity
@Table(name = "MODEL_AIS")
@XmlRootElement
public class ModelAis extends ModelEntity {

	private static final long serialVersionUID = 4526313016785412043L;

	@Id
	@Column(name = "AIS_ID")
	@SequenceGenerator(name = "ModelAis", sequenceName = "SEQ_MODEL_AIS", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ModelAis")
	private Integer id;

	@Column(name = "SYSNAME")
	private String sysname;

	/** Името на persistence unit-а на базата на модела; "hibernate" е базата на приложението. */
	@Column(name = "UNIT_NAME")
	private String unitName;

	/**
	 * The foreign key lives in the child table and cannot be null. Cascade ALL saves and deletes
	 * tables together with the model, and orphanRemoval deletes a table row once it is removed
	 * from this list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "AIS_ID", nullable = false)
	@OrderBy("id")
	private List<ModelTable> tables = new ArrayList<>();

	/**
	 * The same ownership rules apply as for tables: children are saved and deleted with the model,
	 * and a setting removed from the list is deleted.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "AIS_ID", nullable = false)
	@OrderBy("id")
	private List<ModelPersistence> connectionSettings = new ArrayList<>();

	/** Чете се и се записва отделно - през ModelAisDAO. */
	@Transient
	private List<ModelTableJoin> joins;

	/** Само за експорт и импорт. */
	@Transient
	private List<ModelObject> objects;

	@Column(name = "USER_REG")
	private Integer userReg;

	@Column(name = "DATE_REG")
	private Date dateReg;

	@Column(name = "USER_LAST_MOD")
	private Integer userLastMod;

	@Column(name = "DATE_LAST_MOD")
	private Date dateLastMod;

	/**
	 * JPA and JAXB both need a no-argument constructor to create instances.
	 */
	public ModelAis() {
		// must default!
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSysname() {
		return sysname;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	/**
	 * There is no setter, so JAXB and callers fill the returned list in place rather than
	 * replacing it.
	 */
	@XmlElement
	public List<ModelTable> getTables() {
		return tables;
	}

	@XmlElement
	public List<ModelPersistence> getConnectionSettings() {
		return connectionSettings;
	}

	public List<ModelTableJoin> getJoins() {
		// Lazy creation means the getter returns a list even after setJoins(null).
		if (joins == null) {
			joins = new ArrayList<>();
		}
		return joins;
	}

	public void setJoins(List<ModelTableJoin> joins) {
		this.joins = joins;
	}

	public List<ModelObject> getObjects() {
		if (objects == null) {
			objects = new ArrayList<>();
		}
		return objects;
	}

	public void setObjects(List<ModelObject> objects) {
		this.objects = objects;
	}

	@Override
	public void setUserReg(Integer userReg) {
		this.userReg = userReg;
	}

	@Override
	public void setDateReg(Date dateReg) {
		this.dateReg = dateReg;
	}

	@Override
	public void setUserLastMod(Integer userLastMod) {
		this.userLastMod = userLastMod;
	}

	@Override
	public void setDateLastMod(Date dateLastMod) {
		this.dateLastMod = dateLastMod;
	}
}
