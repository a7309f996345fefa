/*
 * Holds the JSON fields of a decrypted token as ReadFilesServlet reads them. That servlet matches
 * idObj against the file id and created against the user id, and treats fiLength as the creation
 * time in epoch milliseconds.
 */
package com.ib.indexui.fileupload;

/**
 * Обект от криптираният token
 *
 */
public class Token {
	
	private String created;
	private Long fiLength;
	private String idObj;

	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public Long getFiLength() {
		return fiLength;
	}
	public void setFiLength(Long fiLength) {
		this.fiLength = fiLength;
	}

	public String getIdObj() {
		return idObj;
	}
	public void setIdObj(String idObj) {
		this.idObj = idObj;
	}
	

}
