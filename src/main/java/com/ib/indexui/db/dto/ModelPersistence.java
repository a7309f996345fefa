/*
 * Stores one named setting as a key, a value and a description in MODEL_PERSISTENCE, with ids from
 * SEQ_MODEL_PERSISTENCE.
 */
package com.ib.indexui.db.dto;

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
 * Настройка във вид ключ - стойност.
 * 
 */
@Entity
@Table(name = "MODEL_PERSISTENCE")
public class ModelPersistence implements Serializable, Cloneable {

	private static final long serialVersionUID = -6956449098928074753L;

	@Id
	@Column(name = "PROP_ID")
	@SequenceGenerator(name = "ModelPersistence", sequenceName = "SEQ_MODEL_PERSISTENCE", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ModelPersistence")
	private Integer id;

	/**
	 * Read-only: this entity never writes AIS_ID, so setAisId changes only the in-memory copy.
	 */
	@Column(name = "AIS_ID", insertable = false, updatable = false)
	private Integer aisId;

	@Column(name = "PROP_KEY")
	private String propKey;

	@Column(name = "PROP_VAL")
	private String propVal;

	@Column(name = "PROP_OPI")
	private String propOpi;

	public ModelPersistence() {
		//
	}

	/**
	 * Leaves id null so the sequence assigns it when the entity is persisted; the description
	 * stays null until setPropOpi is called.
	 */
	public ModelPersistence(String propKey, String propVal) {
		super();
		this.propKey = propKey;
		this.propVal = propVal;
	}

	/**
	 * Плитко копие на обекта.
	 */
	@Override
	public ModelPersistence clone() throws CloneNotSupportedException {
		// Every field holds an Integer or a String, both immutable, so the shallow copy can be
		// changed through its setters without affecting the original; the copy keeps the same id.
		return (ModelPersistence) super.clone();
	}

	public Integer getAisId() {
		return aisId;
	}

	public Integer getId() {
		return id;
	}

	public String getPropKey() {
		return propKey;
	}

	public String getPropOpi() {
		return propOpi;
	}

	public String getPropVal() {
		return propVal;
	}

	public void setAisId(Integer aisId) {
		this.aisId = aisId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPropKey(String propKey) {
		this.propKey = propKey;
	}

	public void setPropOpi(String propOpi) {
		this.propOpi = propOpi;
	}

	public void setPropVal(String propVal) {
		this.propVal = propVal;
	}

	@Override
	public String toString() {
		return "ModelPersistence [id=" + id + ", aisId=" + aisId + ", propKey=" + propKey + ", propVal=" + propVal + ", propOpi=" + propOpi + "]";
	}
}
