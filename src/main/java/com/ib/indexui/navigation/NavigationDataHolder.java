/*
 * Holds each user's navigation history for the session as a stack of NavigationData snapshots,
 * newest on top. CustomNavigationHandler pushes entries through recordNavigation, pops them when
 * replaying back outcomes and sets loadpath. Navigation reads and trims the same stack for its
 * breadcrumb and clears loadpath after rebuilding. recordNavigation is synchronized, but the stack
 * itself is handed out directly, and callers lock or change it on their own.
 */
package com.ib.indexui.navigation;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Map;
import java.util.Stack;

import javax.enterprise.context.SessionScoped;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Сесионно бенче което задържа всички текущи навигации на юзъра
 *
 */
@Named("navigationSessionDataHolder")
@SessionScoped
public class NavigationDataHolder implements Serializable {

    private static final long serialVersionUID = 8439471667204583194L;
    private static final Logger LOGGER = LoggerFactory.getLogger(NavigationDataHolder.class);
    private Stack<NavigationData> pageList = new Stack<>();

    /**
     * Признак за наличие на нова текуща позиция
     */
    private boolean loadpath;

    /**
     * Връща последния запис от история
     *
     * @return запис от история или <code>null</code> ако те са свършили.
     */
    public NavigationData getLastRecordedNavigationData() {
        // On an empty stack the exception is logged and null is returned rather than thrown.
        NavigationData lastNavigationData = null;
        try {
            lastNavigationData = pageList.pop();
        } catch (EmptyStackException emptyStackException) {
            LOGGER.error(emptyStackException.getMessage(), emptyStackException);
        }
        return lastNavigationData;
    }

    /**
     * Стек от записаните навигации
     */
    public Stack<NavigationData> getPageList() {
        return pageList;
    }

    /**
     * Записва всички навигации от jsf - forward-ове и checkбоксовете.
     *
     * @param actionMethodName
     * @param actionName
     * @param viewId
     * @param viewRoot
     */
    public synchronized void recordNavigation(String actionMethodName, String actionName, String viewId, UIViewRoot viewRoot) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("RecordNavigation:");
            LOGGER.debug("actionMethodName={}", actionMethodName);
            LOGGER.debug("actionName      ={}", actionName);
            LOGGER.debug("viewId          ={}", viewId);
        }
        // премахва @ADD@
        if ((actionMethodName != null && actionMethodName.contains("@ADD@")) || (actionName != null && actionName.contains("@ADD@"))) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Found @ADD@. Add element!!!");
            }
            // An @ADD@ marker in either string forces a push even when the page is already on top;
            // it is removed only from these local copies.
            actionMethodName = actionMethodName != null ? actionMethodName.replace("@ADD@", "") : null;
            actionName = actionName != null ? actionName.replace("@ADD@", "") : null;
        } else if (!pageList.isEmpty()) {
            // линка до текущата страница - refresh - оправя историята    
            if (pageList.lastElement().getViewId().compareTo(viewId) == 0) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("not found @ADD@. No add element!!!");
                    LOGGER.debug("POP LastElement={}", pageList.lastElement().getViewId());
                    LOGGER.debug("Before POP Size={}", pageList.size());
                }
                // A repeat of the page on top, such as a refresh, replaces that entry instead of
                // stacking a duplicate: recording B on [A, B] pops to [A], then pushes a fresh B.
                pageList.pop();
                LOGGER.debug("After POP Size={}", pageList.size());
            }
        }

        Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        ArrayList<String> params = new ArrayList<>();
        try {
            for (Map.Entry<String, String> param : paramMap.entrySet()) {
                String key = param.getKey();
                // Drops any naming-container prefix, so 'form:field' becomes 'field'; without a
                // colon lastIndexOf gives -1 and the key stays whole.
                String paramname = key.substring(key.lastIndexOf(':') + 1);
                String paramvalue = param.getValue();
                LOGGER.debug("Parameter:{}={}", paramname, paramvalue);
                // The view state is always kept, URL-encoded. When actionMethodName is null, every
                // parameter, the view state included, is also added unencoded.
                if (paramname.equals("javax.faces.ViewState")) {
                    params.add(paramname + "=" + URLEncoder.encode(paramvalue, "UTF-8"));
                }
                if (actionMethodName == null) {
                    params.add(paramname + "=" + paramvalue);
                }
            }
        } catch (Exception e) {
            // A failure leaves params partly filled, and the page is still pushed.
            LOGGER.error(e.getMessage(), e);
        }
        // The index is the size before the push, which is the new entry's position.
        // getViewMap(true) creates the view map if it is missing, so the snapshot copy always gets
        // a map.
        pageList.push(new NavigationData(viewId, viewRoot, pageList.size(), params, viewRoot.getViewMap(true)));

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("PUSH element in stack: actionMethodName={}, actionName={}, viewId={}, parms.size={}", actionMethodName,
                    actionName, viewId, params);
            LOGGER.debug("pages in stack:{}", pageList.size());
        }
    }

    /**
     * Признак за наличие на нова текуща позиция
     *
     * @return the loadpath
     */
    boolean isLoadpath() {
        // Set by CustomNavigationHandler on each non-Ajax navigation and cleared by Navigation
        // once it rebuilds its path.
        return loadpath;
    }

    /**
     * Признак за наличие на нова текуща позиция
     *
     * @param loadpath the loadpath to set
     */
    void setLoadpath(boolean loadpath) {
        this.loadpath = loadpath;
    }

}
