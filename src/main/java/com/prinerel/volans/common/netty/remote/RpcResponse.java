package com.prinerel.volans.common.netty.remote;

import com.prinerel.volans.common.bean.FileInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to the request with the same sequence.
 */
public class RpcResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sequence;

	/** Null on success. */
	private String error;

	private String fileName;

	private String rowKey;

	private long fileSize;

	private byte[] content;

	/** 1 when content lists the chunk paths of a chunked file. */
	private byte fileType;

	private List<FileInfo> fileInfos;

	/** @return the request's sequence */
	public String getSequence() {
		return sequence;
	}

	/** @param sequence the request's sequence */
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	/** @return the error, null on success */
	public String getError() {
		return error;
	}

	/** @param error the error, null on success */
	public void setError(String error) {
		this.error = error;
	}

	/** @return the file name */
	public String getFileName() {
		return fileName;
	}

	/** @param fileName the file name */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** @return the file id */
	public String getRowKey() {
		return rowKey;
	}

	/** @param rowKey the file id */
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	/** @return the whole file's size */
	public long getFileSize() {
		return fileSize;
	}

	/** @param fileSize the whole file's size */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/** @return the bytes answered */
	public byte[] getContent() {
		return content;
	}

	/** @param content the bytes answered */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/** @return 1 for a chunked file */
	public byte getFileType() {
		return fileType;
	}

	/** @param fileType 1 for a chunked file */
	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}

	/** @return the files found by search */
	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}

	/** @param fileInfos the files found by search */
	public void setFileInfos(List<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}
}
