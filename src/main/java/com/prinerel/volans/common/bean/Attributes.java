package com.prinerel.volans.common.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 上传文件属性: the call's timeout and the file's dynamic qualifiers.
 */
public class Attributes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Milliseconds to wait for the answer; 0 means the client's default. */
	private long timeout;

	/** The file's attributes, stored with it and matched by search. */
	private Map<String, String> dycQualifiers;

	/** @return the timeout in milliseconds */
	public long getTimeout() {
		return timeout;
	}

	/** @param timeout milliseconds, 0 for the default */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/** @return the file's attributes */
	public Map<String, String> getDycQualifiers() {
		return dycQualifiers;
	}

	/** @param dycQualifiers the file's attributes */
	public void setDycQualifiers(Map<String, String> dycQualifiers) {
		this.dycQualifiers = dycQualifiers;
	}
}
