/* Stand-in for the maker's framework entity com.ib.system.db.dto.SystemClassifOpis (not available here). */
package com.ib.system.db.dto;

import com.ib.system.db.PersistentEntity;
import com.ib.system.utils.Multilang;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Описание на класификация. Видове: класическа (стойностите са в SYSTEM_CLASSIF), динамична (стойностите са
 * резултатът от SQL-а в dynamicMethod) и логическа (стойностите на класическата класификация logicalSourceId).
 */
@Entity
@Table(name = "SYSTEM_CLASSIF_OPIS")
public class SystemClassifOpis implements PersistentEntity {

	private static final long serialVersionUID = 1L;

	@SequenceGenerator(name = "SystemClassifOpis", sequenceName = "SEQ_SYSTEM_CLASSIF_OPIS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemClassifOpis")
	@Column(name = "CODE_CLASSIF")
	private Integer id;

	@Column(name = "IS_DYNAMIC")
	private boolean dynamic;

	@Column(name = "DYNAMIC_METHOD")
	private String dynamicMethod;

	@Column(name = "IS_LOGICAL")
	private boolean logical;

	@Column(name = "LOGICAL_SOURCE_ID")
	private Integer logicalSourceId;

	@Column(name = "IS_EXTERNAL")
	private boolean external;

	@Column(name = "NUM_CODE_EXT")
	private boolean numCodeExt;

	@Column(name = "USER_EDITABLE")
	private boolean userEditable;

	@Column(name = "CACHE_STARTUP")
	private boolean cacheStartup;

	/** Името на класификацията на всеки език */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "SYSTEM_CLASSIF_OPIS_MULTILANG", joinColumns = @JoinColumn(name = "CODE_CLASSIF"))
	private List<Multilang> translations = new ArrayList<>();

	/** Кога са променени описанието или стойностите - по нея REST клиентите разбират, че кешът им е стар */
	@Column(name = "DATE_LAST_MOD")
	private Date dateLastMod;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setDateLastMod(Date dateLastMod) {
		this.dateLastMod = dateLastMod;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public String getDynamicMethod() {
		return dynamicMethod;
	}

	public void setDynamicMethod(String dynamicMethod) {
		this.dynamicMethod = dynamicMethod;
	}

	public boolean isLogical() {
		return logical;
	}

	public void setLogical(boolean logical) {
		this.logical = logical;
	}

	public Integer getLogicalSourceId() {
		return logicalSourceId;
	}

	public void setLogicalSourceId(Integer logicalSourceId) {
		this.logicalSourceId = logicalSourceId;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isNumCodeExt() {
		return numCodeExt;
	}

	public void setNumCodeExt(boolean numCodeExt) {
		this.numCodeExt = numCodeExt;
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	public void setUserEditable(boolean userEditable) {
		this.userEditable = userEditable;
	}

	public boolean isCacheStartup() {
		return cacheStartup;
	}

	public void setCacheStartup(boolean cacheStartup) {
		this.cacheStartup = cacheStartup;
	}

	public List<Multilang> getTranslations() {
		return translations;
	}

	public void setTranslations(List<Multilang> translations) {
		this.translations = translations;
	}
}
