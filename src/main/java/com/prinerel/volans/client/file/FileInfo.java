package com.prinerel.volans.client.file;

/**
 * 文件信息: what an upload, download, delete or search gives back.
 */
public class FileInfo {

	private String name;

	private String rowKey;

	private long size;

	/** The downloaded bytes, for a download into memory. */
	private byte[] content;

	/** @return the file name */
	public String getName() {
		return name;
	}

	/** @param name the file name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the file id */
	public String getRowKey() {
		return rowKey;
	}

	/** @param rowKey the file id */
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	/** @return the size in bytes */
	public long getSize() {
		return size;
	}

	/** @param size the size in bytes */
	public void setSize(long size) {
		this.size = size;
	}

	/** @return the downloaded bytes */
	public byte[] getContent() {
		return content;
	}

	/** @param content the downloaded bytes */
	public void setContent(byte[] content) {
		this.content = content;
	}
}
