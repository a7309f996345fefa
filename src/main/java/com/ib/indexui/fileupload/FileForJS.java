package com.ib.indexui.fileupload;

/**
 * Файл, подаван на JavaScript функциите на компонентите като JSON
 *
 */
public class FileForJS {

	/**
	 * The JavaScript functions read these field names from the JSON, so renaming them changes the
	 * keys they receive.
	 */
	private String contentType;
	private String content;

	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
