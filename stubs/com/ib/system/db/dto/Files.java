/* Stand-in for the maker's framework entity com.ib.system.db.dto.Files (not available here). */
package com.ib.system.db.dto;

import com.ib.system.db.PersistentEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/** Файл, прикачен към обект (код на обекта и id); съдържанието се пази в базата. */
@Entity
@Table(name = "FILES")
public class Files implements PersistentEntity {

	private static final long serialVersionUID = 1L;

	@SequenceGenerator(name = "Files", sequenceName = "SEQ_FILES", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Files")
	@Column(name = "FILE_ID")
	private Integer id;

	@Column(name = "FILENAME")
	private String filename;

	@Column(name = "CONTENT_TYPE")
	private String contentType;

	@Column(name = "CONTENT")
	private byte[] content;

	/** 1 - подписан, 2 - неподписан */
	@Column(name = "SIGNED")
	private Integer signed;

	@Column(name = "OBJECT_ID")
	private Integer objectId;

	@Column(name = "OBJECT_CODE")
	private Integer objectCode;

	@Override
	public Integer getId() {
		return id;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setSigned(Integer signed) {
		this.signed = signed;
	}

	public void setObject(Integer objectId, Integer objectCode) {
		this.objectId = objectId;
		this.objectCode = objectCode;
	}
}
