package com.ib.indexui.report.stat.viewer;

import com.ib.system.exceptions.UnexpectedResultException;

import java.io.Serializable;

/**
 * Interface of common render to different formats. The render must be a serializable
 * Java bean. It collects all required properties of the displayed result and can render to
 * specific format.
 *
 */
public interface ResultRender<M, R> extends Serializable {

	/**
	 * Builds the output in the target format, e.g. a byte array for PDF and CSV.
	 */
	public R buildExportedObject() throws UnexpectedResultException;

	public R getExportResult();

	/**
	 * A render is Serializable, so fields that cannot be serialized must be transient.
	 */
	public String getLanguage();

	public M getModel();

	public void init() throws UnexpectedResultException;

	public void setExportResult(R exportResult);

}
