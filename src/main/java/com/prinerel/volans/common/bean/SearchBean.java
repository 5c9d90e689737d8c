package com.prinerel.volans.common.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 搜索条件: files that match every qualifier and/or were uploaded between the two dates.
 */
public class SearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> dycQualifiers;

	private Date startDate;

	private Date endDate;

	/** @return the attributes a file must all have */
	public Map<String, String> getDycQualifiers() {
		return dycQualifiers;
	}

	/** @param dycQualifiers the attributes a file must all have */
	public void setDycQualifiers(Map<String, String> dycQualifiers) {
		this.dycQualifiers = dycQualifiers;
	}

	/** @return the earliest upload time */
	public Date getStartDate() {
		return startDate;
	}

	/** @param startDate the earliest upload time */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/** @return the latest upload time */
	public Date getEndDate() {
		return endDate;
	}

	/** @param endDate the latest upload time */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
