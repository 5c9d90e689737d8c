package com.prinerel.volans.common.netty.remote;

import com.prinerel.volans.common.bean.Attributes;
import com.prinerel.volans.common.bean.SearchBean;

import java.io.Serializable;

/**
 * One request to the file server. process: 1 upload, 2 delete, 3 download, 4 exists, 5 authenticate,
 * 6 search.
 */
public class RpcRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appKey;

	private String appSecure;

	private String fileName;

	private byte[] content;

	private long fileSize;

	private byte process;

	private String rowKey;

	/** Unique per request; the answer carries it back. */
	private String sequence;

	/** Milliseconds to wait for the answer; 0 means the client's default. */
	private long timeout;

	private Attributes attributes;

	private SearchBean searchBean;

	private long deleteStartTime;

	private long deleteEndTime;

	/** 1 asks for one chunk of a chunked file. */
	private byte fileType;

	/** The app whose file is downloaded; null for the caller's own. */
	private String downloadAppKey;

	/** @return the app key */
	public String getAppKey() {
		return appKey;
	}

	/** @param appKey the app key */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** @return the app secret */
	public String getAppSecure() {
		return appSecure;
	}

	/** @param appSecure the app secret */
	public void setAppSecure(String appSecure) {
		this.appSecure = appSecure;
	}

	/** @return the file name */
	public String getFileName() {
		return fileName;
	}

	/** @param fileName the file name */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** @return the bytes sent */
	public byte[] getContent() {
		return content;
	}

	/** @param content the bytes sent */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/** @return the whole file's size */
	public long getFileSize() {
		return fileSize;
	}

	/** @param fileSize the whole file's size */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** @return the process code */
	public byte getProcess() {
		return process;
	}

	/** @param process the process code */
	public void setProcess(byte process) {
		this.process = process;
	}

	/** @return the file id */
	public String getRowKey() {
		return rowKey;
	}

	/** @param rowKey the file id */
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	/** @return the sequence the answer carries back */
	public String getSequence() {
		return sequence;
	}

	/** @param sequence the sequence the answer carries back */
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	/** @return the timeout in milliseconds */
	public long getTimeout() {
		return timeout;
	}

	/** @param timeout milliseconds, 0 for the default */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/** @return the file's attributes */
	public Attributes getAttributes() {
		return attributes;
	}

	/** @param attributes the file's attributes */
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	/** @return the search conditions */
	public SearchBean getSearchBean() {
		return searchBean;
	}

	/** @param searchBean the search conditions */
	public void setSearchBean(SearchBean searchBean) {
		this.searchBean = searchBean;
	}

	/** @return the start of the delete range, epoch milliseconds */
	public long getDeleteStartTime() {
		return deleteStartTime;
	}

	/** @param deleteStartTime the start of the delete range, epoch milliseconds */
	public void setDeleteStartTime(long deleteStartTime) {
		this.deleteStartTime = deleteStartTime;
	}

	/** @return the end of the delete range, epoch milliseconds */
	public long getDeleteEndTime() {
		return deleteEndTime;
	}

	/** @param deleteEndTime the end of the delete range, epoch milliseconds */
	public void setDeleteEndTime(long deleteEndTime) {
		this.deleteEndTime = deleteEndTime;
	}

	/** @return 1 for a chunk fetch */
	public byte getFileType() {
		return fileType;
	}

	/** @param fileType 1 for a chunk fetch */
	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}

	/** @return the app whose file is downloaded */
	public String getDownloadAppKey() {
		return downloadAppKey;
	}

	/** @param downloadAppKey the app whose file is downloaded */
	public void setDownloadAppKey(String downloadAppKey) {
		this.downloadAppKey = downloadAppKey;
	}
}
