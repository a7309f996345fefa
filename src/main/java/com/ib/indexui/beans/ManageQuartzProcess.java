/*
 * Lets a user view, pause or resume the Quartz jobs of the web application and search their run
 * history. initData takes the scheduler from the factory that QuartzInitializerListener stored in
 * the servlet context. It wraps the first trigger of each job in a QuartzProcess, which the page
 * calls to start or stop. actionSearch builds the history query held in a JobHistorySearch and
 * hands it to a lazy paginated model. The status helpers turn a numeric run status into an icon
 * and a translated title.
 */
package com.ib.indexui.beans;

import com.ib.indexui.pagination.LazyDataModelSQL2Array;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.search.JobHistorySearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import javax.servlet.ServletContext;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.ee.servlet.QuartzInitializerListener;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Изпълнение/спиране на Quartz процеси
 *
 */
@Named
@ViewScoped
public class ManageQuartzProcess extends IndexUIbean {
	private static final long serialVersionUID = -3678254004759720499L;

	/**
	 * Pairs a scheduler with one job trigger. The job description is read once, at construction.
	 * isPaused asks the scheduler on every call, so it reflects pauses or resumes made elsewhere.
	 */
	public static class QuartzProcess {
		private Scheduler scheduler;
		private Trigger trigger;
		private String description;
		
		QuartzProcess(Scheduler scheduler, JobKey jobKey, Trigger trigger) throws SchedulerException {
			this.scheduler = scheduler;
			this.trigger = trigger;
			this.description = scheduler.getJobDetail(jobKey).getDescription();
		}
		
		public String getDescription() { return description; }
		public Scheduler getScheduler() { return scheduler; }
		public Trigger getTrigger() { return trigger; }

		public boolean isPaused() throws SchedulerException {
			Trigger.TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());
			return triggerState.equals(Trigger.TriggerState.PAUSED);
		}
		
		/**
		 * Resumes the trigger only when it is paused, so calling this on a running trigger does
		 * nothing. It is synchronized on this process, so a start and a stop on the same instance
		 * do not interleave. Scheduler errors are logged and shown to the user.
		 */
		public synchronized void start() {
			LOGGER.info("Manual START: Trigger={}", trigger);
			try {
				if (isPaused())
					scheduler.resumeTrigger(getTrigger().getKey());
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(IndexUIbean.getMessageResourceString("ui_beanMessages", "general.exception"), e);
			}
		}
		
		/**
		 * Pauses the trigger only when it is not already paused; errors are handled as in start.
		 */
		public synchronized void stop() {
			LOGGER.info("Manual STOP: Trigger={}", trigger);
			try {
				if (!isPaused())
					scheduler.pauseTrigger(getTrigger().getKey());
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(IndexUIbean.getMessageResourceString("ui_beanMessages", "general.exception"), e);
			}
		}
	}
	
	final static Logger LOGGER = LoggerFactory.getLogger(ManageQuartzProcess.class);

	private JobHistorySearch params;
	private LazyDataModelSQL2Array resultList;
	private Object[] selected;

	private List<QuartzProcess> processList;

	/**
	 * Set once when the view is created and used as the reference date when decoding status
	 * titles.
	 */
	private Date currentDate;
	
	/**
	 * buildQuery must run first so the search object holds the SQL for the current filters; no
	 * default sort order is given.
	 */
	public void actionSearch() {

		params.buildQuery();
	
		resultList = new LazyDataModelSQL2Array(params, null);
	}
	
	public Date getCurrentDate() {
		return currentDate;
	}
	
	/**
	 * Maps status 1, 2 and 3 to icon file names; null or any other value gives no icon.
	 */
	public String getImageSource(Number status) {
		if (status == null)
			return null;
		switch (status.intValue()) {
		case 1:
			return "ready.png";
		case 2:
			return "warning.png";
		case 3:
			return "error.png";
		}
		return null;
	}
	
	/**
	 * Връща статус в превод
	 * @param status Статус
	 * @return текст на потребителски разбираем статус,обясняващ статуса
	 * @throws DbErrorException
	 */
	public String getImageTitle(Number status) throws DbErrorException {
		// Null status gives no title; otherwise decodeItem translates the value under code 31 as
		// of currentDate.
		if (status == null)
			return null;
		return decodeItem(31, status.intValue(), currentDate);
	}
	
	public JobHistorySearch getParams() {
		return params;
	}
	
	public List<QuartzProcess> getProcessList() {
		return processList;
	}

	public LazyDataModelSQL2Array getResultList() {
		return resultList;
	}

	public Object[] getSelected() {
		return selected;
	}
	
	public void setSelected(Object[] selected) {
		this.selected = selected;
	}
	
	@PostConstruct
	void initData() {
		LOGGER.debug("!!! PostConstruct !!!");
		currentDate = new Date();
		processList = new ArrayList<>();
		params = new JobHistorySearch();
		
		try {
			// If no factory is stored under that key, the next call fails, the error is shown and
			// the process list stays empty. A failure part way through keeps the processes already
			// added.
			ServletContext servletContext = (ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext();
			StdSchedulerFactory stdSchedulerFactory = (StdSchedulerFactory) servletContext.getAttribute(QuartzInitializerListener.QUARTZ_FACTORY_KEY);
			Scheduler defaultScheduler = stdSchedulerFactory.getScheduler();
			
			// Walks every job group, then every job key within it.
			for (String groupName : defaultScheduler.getJobGroupNames()) {
				for (JobKey jobKey : defaultScheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					List<Trigger> triggers = (List<Trigger>) defaultScheduler.getTriggersOfJob(jobKey);
					// Only the first trigger of each job is managed. A job with no triggers has
					// nothing to start or stop and is not listed.
					if (triggers.isEmpty())
						continue;
					QuartzProcess process = new QuartzProcess(defaultScheduler, jobKey, triggers.get(0));
					processList.add(process);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"), e);
		}
	}
}
