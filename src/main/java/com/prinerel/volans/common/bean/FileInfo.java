package com.prinerel.volans.common.bean;

import java.io.Serializable;

/**
 * A file found by search, as the server answers it.
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rowKey;

	private String name;

	private long size;

	/** @return the file's id */
	public String getRowKey() {
		return rowKey;
	}

	/** @param rowKey the file's id */
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	/** @return the file name */
	public String getName() {
		return name;
	}

	/** @param name the file name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the size in bytes */
	public long getSize() {
		return size;
	}

	/** @param size the size in bytes */
	public void setSize(long size) {
		this.size = size;
	}
}
