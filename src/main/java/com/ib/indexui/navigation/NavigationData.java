/*
 * Snapshot of one page in the navigation history: its view id, the UIViewRoot object, the request
 * parameters used to rebuild its URL, its stack position and a copy of the view-scoped map.
 * viewRoot and viewMap are transient, so after session serialization only the id, the index and
 * the parameters remain.
 */
package com.ib.indexui.navigation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIViewRoot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationData implements Serializable {

    private static final long serialVersionUID = 3144053747256812237L;
    final static Logger LOGGER = LoggerFactory.getLogger(NavigationData.class);
    private String viewId;
    private transient UIViewRoot viewRoot;
    private transient Map<String, Object> viewMap;
    private int indexInStack;
    private List<String> params;

    NavigationData(String viewId, UIViewRoot viewRoot, int indexInStack, List<String> params, Map<String, Object> viewMap) {
        this.viewId = viewId;
        this.viewRoot = viewRoot;
        this.indexInStack = indexInStack;
        this.params = params;
        // Copied so that later changes to the live view scope leave the snapshot as it was
        // recorded.
        this.viewMap = new HashMap<>(viewMap);
    }

    public int getIndexInStack() {
        return indexInStack;
    }

    public List<String> getParams() {
        return params;
    }

    public String getViewId() {
        return viewId;
    }

    public Map<String, Object> getViewMap() {
        return viewMap;
    }

    public UIViewRoot getViewRoot() {
        return viewRoot;
    }
}
