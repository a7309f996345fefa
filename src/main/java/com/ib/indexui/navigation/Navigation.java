package com.ib.indexui.navigation;

import com.ib.indexui.utils.JSFUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request-scoped breadcrumb bean that shows the session history as links and jumps back to a
 * chosen entry.
 */
@Named("navigation")
@RequestScoped
public class Navigation implements Serializable {

    private static final long serialVersionUID = 5557781746942823551L;

    public static class NavPath {

        private String text; // текст при линка до страницата
        private int indexP; // индекс на страницата в path-a
        private boolean link = true; // дали трябва да е активен линка
        private String viewId; // пълен път до страницата

        public NavPath(String text, int index, boolean link, String viewId) {
            this.text = text;
            this.indexP = index;
            this.link = link;
            this.viewId = viewId;
        }

        public int getIndexP() {
            return indexP;
        }

        public String getText() {
            return text;
        }

        public boolean isLink() {
            return link;
        }

        String getViewId() {
            return viewId;
        }

        void setLink(boolean link) {
            this.link = link;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Navigation.class);

    /**
     * Loaded with the request's bean, in the language of the current view.
     */
    private transient ResourceBundle navTexts
            = FacesContext.getCurrentInstance().getApplication().getResourceBundle(FacesContext.getCurrentInstance(), "navTexts");
    
    private transient NavigationDataHolder holder;

    // съдържа описание на навигацията
    private transient List<NavPath> path;

    /**
     * Изработва път от страници през които е преминат юзърът. Текстовете на
     * страниците се вадят от FacesContext.getCurrentInstance().getApplication().getResourceBundle(FacesContext.getCurrentInstance(),
     * "navTexts").
     *
     * @return
     */
    public List<NavPath> getNavPath() {
        // The path is rebuilt only after a full request sets loadpath, and otherwise reused within
        // this request.
        if (getHolder().isLoadpath() || path == null) {
            path = new ArrayList<>();
            Stack<NavigationData> stackPages = getHolder().getPageList(); // текущатата история от страници
            // Iterates under the stack's own lock, which Vector methods on the same Stack also
            // use.
            synchronized (stackPages) {
                for (NavigationData page : stackPages) {
                    path.add(new NavPath(getPageText(page.getViewId()), page.getIndexInStack(), true, page.getViewId()));
                }
            }
            // проверява дали текущата страница е последната в path-а
            String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
            // The current page always ends as a plain-text entry: either the last recorded entry
            // is made unlinked, or an extra unlinked entry is added.
            if (!path.isEmpty() && viewId.equals(path.get(path.size() - 1).getViewId())) {
                // ако текущата  е последната в path-а трябва да се изключи линка - вместо него да има текст
                path.get(path.size() - 1).setLink(false);
            } else {
                // след последния елемент в path-а трябва текущата страница да бъде без линк - в противен случай няма где да се върне юзъра
                path.add(new NavPath(getPageText(viewId), 0, false, viewId));
            }
            // Clearing the flag here keeps later reads in the same request from rebuilding the
            // path.
            getHolder().setLoadpath(false);
        }
        return path;
    }

    /**
     * Връща един ред назад
     */
    public void goBack() {
        int size = getNavPath().size();
        // A path of one element has nowhere to go back to. With size 3, goTo(1) is called.
        if (size - 1 > 0) {
            goTo(size - 2);
        }
    }

    /**
     * Връща до посочения ред - гледа параметъра с име 'toViewIdIndex'
     */
    public String goTo() {
        try {
            // A missing or non-numeric parameter yields an exception here and leaves the view
            // where it is.
            return goTo(Integer.valueOf(JSFUtils.getRequestParameter("toViewIdIndex")));
        } catch (Exception e) {
            // без обработка - ако някой го е изцепил
        }
        return null;
    }

    /**
     * Връща до посочения ред - започва от 0 до размера на path-a
     */
    public String goTo(int toViewIdIndex) {
        Stack<NavigationData> stackPath = getHolder().getPageList();
        // Valid indexes run from 0 to size-1.
        if (stackPath.size() <= toViewIdIndex) {
            return null;
        }
        // Drops every entry above the target. For a size of 5 and a target of 2, two pops leave
        // three entries, and the target remains as the top.
        while (stackPath.size() > toViewIdIndex + 1) {
            stackPath.pop();
        }
        NavigationData navigationData = stackPath.get(toViewIdIndex);
        FacesContext faces = FacesContext.getCurrentInstance();
        StringBuilder url = new StringBuilder();
        
        url.append(faces.getApplication().getViewHandler().getActionURL(faces, navigationData.getViewId()));
        List<String> params = navigationData.getParams();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("URL={}", url);
            LOGGER.debug("params.size={}", params.size());
        }
        // да няма и двата знака за параметър
        boolean containsToken = url.indexOf(".Token") != -1;
        if (!params.isEmpty()) {
            for (int i = 0; i < params.size(); i++) {
                url.append(i == 0 && !containsToken ? "?" : "&").append(params.get(i));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("URL is:{}", url);
                }
            }
        }
        try {
            // The stored view root and a copy of its view map are restored before the redirect, so
            // view-scoped beans keep their values.
            faces.setViewRoot(navigationData.getViewRoot());
            faces.getViewRoot().getViewMap().clear();
            faces.getViewRoot().getViewMap().putAll(navigationData.getViewMap());
            faces.getExternalContext().redirect(url.toString());
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);  // простото връща null - като гледа логовете може да се сетим какво става
        }
        // Always returns null, because the redirect already decides the response.
        return null;
    }

    /**
     * Изтегля бенито navigationSessionDataHolder
     */
    private NavigationDataHolder getHolder() {
        if (holder == null) {
            holder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
        }
        return holder;
    }

    /**
     * Връща текста в резурс за дадения viewId или самия viewId, ако няма такъв
     * резурс
     */
    private String getPageText(String key) {
        String text = key;
        try {
            text = navTexts.getString(key);
        } catch (Exception e) {
            // нищо - няма такъв резурс ще върне viewId - default
        }
        return text;
    }
}
