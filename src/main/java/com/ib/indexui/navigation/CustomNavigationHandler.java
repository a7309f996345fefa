/*
 * Wraps the JSF navigation handler so ordinary navigations are recorded in the session history
 * kept by NavigationDataHolder, while outcomes with back markers restore earlier views from that
 * history. handleNavigation flags the holder so Navigation rebuilds its breadcrumb. It then either
 * pops saved views into the FacesContext, or records the current view and forwards to the wrapped
 * handler.
 */
package com.ib.indexui.navigation;

import com.ib.indexui.utils.JSFUtils;

import java.util.Map;
import java.util.Set;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.NavigationCase;
import javax.faces.application.NavigationHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler, който записва историята на навигацията и връща към предишни страници
 */
public class CustomNavigationHandler extends ConfigurableNavigationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomNavigationHandler.class);

    private NavigationHandler baseHandler;

    public CustomNavigationHandler(NavigationHandler baseHandler) {
        this.baseHandler = baseHandler;
    }

    @Override
    public NavigationCase getNavigationCase(FacesContext context,   String fromAction, String outcome) {
        LOGGER.debug("getNavigationCase(fromAction={},outcome={})", fromAction, outcome);
        if (baseHandler instanceof ConfigurableNavigationHandler) {
            return ((ConfigurableNavigationHandler) baseHandler).getNavigationCase(context, fromAction, outcome);
        }
        return null;

    }

    @Override
    public Map<String, Set<NavigationCase>> getNavigationCases() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getNavigationCases");
        }
        if (baseHandler instanceof ConfigurableNavigationHandler) {
            return ((ConfigurableNavigationHandler) baseHandler).getNavigationCases();
        }
        return null;
    }

    @Override
    public void handleNavigation(FacesContext facesContext, String actionMethod, String actionName) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("actionMethod ={}", actionMethod);
            LOGGER.debug("actionName   ={}", actionName);
            LOGGER.debug("isPostback   ={}", JSFUtils.isPostback());
        }
        try {
            // Ajax requests are skipped entirely: the history is not changed and the wrapped
            // handler is not called.
            boolean isAjax = FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest();
            if (!isAjax) {
                UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
                String viewId = viewRoot.getViewId();
                NavigationDataHolder holder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
                // Makes the next Navigation.getNavPath call rebuild the breadcrumb from the
                // changed stack.
                holder.setLoadpath(true);
                // Back markers bypass the wrapped handler and swap the view root directly. If both
                // markers appear, one step back runs first and the unique walk continues from
                // there.
                if (actionName != null && (actionName.indexOf("@backToPrev@") > -1 || actionName.indexOf("@backToPrevUnique@") > -1)) {
                    /* Navigation to Заявки - индекси */
                    if (actionName.indexOf("@backToPrev@") > -1) {
                        navigateToPreviousPage(facesContext, viewRoot, holder);
                    }
                    if (actionName.indexOf("@backToPrevUnique@") > -1) {
                        navigateToPreviousPageUnique(facesContext, viewRoot, holder);
                    }
                } else { // Navigation to other pages
                    // @clear@ empties the history and @NO@ only skips recording; either marker is
                    // stripped before the outcome is forwarded.
                    if (actionName != null && actionName.indexOf("@clear@") > -1) {
                        actionName = actionName.replace("@clear@", "");
                        holder.getPageList().clear();
                    } else if (actionName != null && actionName.indexOf("@NO@") > -1) {
                        actionName = actionName.replace("@NO@", "");
                    } else if (actionMethod != null && "#{navigation.goTo}".equals(actionMethod)) {
                        // Navigation.goTo has already trimmed the stack to its target, so nothing
                        // is recorded.
                        LOGGER.debug("da ne prawi nisho");
                    } else {
                        /*
                         * записва всички навигации от JSF. forward-ove,
                         * summitovete и checkovete
                         */
                        holder.recordNavigation(actionMethod, actionName, viewId, viewRoot);
                    }
                    // An @ADD@ marker still reaches the wrapped handler, because recordNavigation
                    // strips it only from its own copy.
                    baseHandler.handleNavigation(facesContext, actionMethod, actionName);
                }
            }
        } catch (Exception e) {
            // Failures, such as popping an empty history, are logged and not rethrown.
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Pops the latest record, makes its saved root current and refills that root's view map from
     * the saved copy. The root that was current on entry is given the popped view id, which
     * navigateToPreviousPageUnique reads back.
     */
    private void navigateToPreviousPage(FacesContext facesContext, UIViewRoot viewRoot, NavigationDataHolder navigationalDataHolder) {

        NavigationData navigationData = navigationalDataHolder.getLastRecordedNavigationData();
        facesContext.setViewRoot(navigationData.getViewRoot());

        viewRoot.setViewId(navigationData.getViewId());

        facesContext.getViewRoot().getViewMap().clear();
        facesContext.getViewRoot().getViewMap().putAll(navigationData.getViewMap());

    }

    /**
     * Pops until a popped record's view id is /FormInquiry.xhtml. Example: stack [A,
     * /FormInquiry.xhtml, B, C] pops C, then B, then the form page, leaving [A] with the form view
     * current.
     */
    private void navigateToPreviousPageUnique(FacesContext facesContext, UIViewRoot viewRoot, NavigationDataHolder navigationalDataHolder) {

        String currentId = "@#$%";
        do {
            navigateToPreviousPage(facesContext, viewRoot, navigationalDataHolder);
            currentId = viewRoot.getViewId();
        } while (currentId.equals("@#$%") || !currentId.equals("/FormInquiry.xhtml"));
    }
    
}
