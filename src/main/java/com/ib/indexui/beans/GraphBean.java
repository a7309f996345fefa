/*
 * Exposes to the page the GraphD object that the previous request put into the flash scope under
 * "graphD"; it stays null if none was put there.
 */
package com.ib.indexui.beans;

import com.ib.indexui.report.stat.viewer.GraphD;
import com.ib.indexui.utils.JSFUtils;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@Named
@ViewScoped
public class GraphBean implements Serializable {

	private GraphD graphD = null;

	public GraphD getGraphD() {
		return graphD;
	}

	@PostConstruct
	public void init() {
		graphD = (GraphD) JSFUtils.getFlashScopeValue("graphD");
	}

}
