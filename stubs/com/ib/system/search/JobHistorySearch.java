/* Stand-in for the maker's framework class com.ib.system.search.JobHistorySearch (not available here). */
package com.ib.system.search;

import com.ib.system.db.SelectMetadata;
import com.ib.system.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Търсене в историята на изпълненията на планираните задачи (JOB_HISTORY). */
public class JobHistorySearch extends SelectMetadata {

	private static final long serialVersionUID = 1L;

	private String	jobName;
	private Integer	status;
	private Date	dateFrom;
	private Date	dateTo;

	/** Колони: id, задача, начало, край, статус (класификация 31), съобщение. */
	@Override
	public void buildQuery() {
		Map<String, Object> params = new HashMap<>();
		StringBuilder where = new StringBuilder(" from JOB_HISTORY h where 1 = 1");
		if (jobName != null && !jobName.trim().isEmpty()) {
			where.append(" and upper(h.JOB_NAME) like :jobName");
			params.put("jobName", "%" + jobName.trim().toUpperCase() + "%");
		}
		if (status != null) {
			where.append(" and h.STATUS = :status");
			params.put("status", status);
		}
		if (dateFrom != null) {
			where.append(" and h.START_TIME >= :dateFrom");
			params.put("dateFrom", dateFrom);
		}
		if (dateTo != null) {
			where.append(" and h.START_TIME <= :dateTo");
			params.put("dateTo", DateUtils.endDate(dateTo));
		}
		setSql("select h.ID, h.JOB_NAME, h.START_TIME, h.END_TIME, h.STATUS, h.MESSAGE" + where);
		setSqlCount("select count(h.ID)" + where);
		setSqlParameters(params);
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}
}
