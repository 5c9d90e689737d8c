/*
 * Implements the DAO by building RPC requests through RequestFactory and sending them through one
 * shared Call instance, with a process code byte selecting the operation: 1 upload, 2 delete, 3
 * download, 4 exists, 5 authenticate, 6 search. The constructors authenticate first, and every
 * later request carries the stored appKey and appSecure. Uploads above 10485760 bytes go out as
 * numbered chunks that share one sequence, and the final result is read with getCallResponse on
 * the last chunk's request. A download whose response has fileType 1 carries comma-separated part
 * paths, which are then fetched one by one in order.
 */
package com.prinerel.volans.client.dao.impl;

import com.prinerel.volans.client.Call;
import com.prinerel.volans.client.binary.BinaryNettyClient;
import com.prinerel.volans.client.dao.VolansDao;
import com.prinerel.volans.client.file.FileInfo;
import com.prinerel.volans.client.file.FileReader;
import com.prinerel.volans.client.process.RemoteCall;
import com.prinerel.volans.client.rpc.RequestFactory;
import com.prinerel.volans.common.bean.Attributes;
import com.prinerel.volans.common.bean.SearchBean;
import com.prinerel.volans.common.netty.remote.RpcBigRequest;
import com.prinerel.volans.common.netty.remote.RpcRequest;
import com.prinerel.volans.common.netty.remote.RpcResponse;
import com.prinerel.volans.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VolansDaoImpl implements VolansDao {

	private String appKey;

	private String appSecure;

	/**
	 * Static, so every VolansDaoImpl instance sends through the same Call object.
	 */
	private static Call call = RemoteCall.getSingleInstance();

	public static final String UTF_8_ENCODING = "UTF-8";

	public FileInfo upload(FileReader fileReader, String fileName, String rowKey, Attributes attributes)
			throws Exception {
		// A blank or null fileName falls back to the reader's own name, so stream uploads without
		// a name still get one if the reader has it.
		if (StringUtils.isNullOrBlank(fileName)) {
			fileName = fileReader.getFileName();
		}
		RpcBigRequest request = null;
		try {
			// Sizes below 10485760 bytes are read fully into memory and passed to the byte[]
			// upload; the return inside try still runs the finally, so the reader is closed on
			// that path too.
			int fileSize = fileReader.getAvailable();
			// 小于10M的文件一次性上传
			if (fileSize < 10485760) {
				return upload(fileReader.getAllByte(), fileName, rowKey, attributes);
			}
			// getSize gives the number of chunks the reader will yield; it is sent as
			// transferTimes, while order counts 1, 2, 3 as chunks are read.
			int size = fileReader.getSize();
			int i = 0;
			String sequence = null;
			while (fileReader.hasNext()) {
				request = RequestFactory.creatBaseBigRequest(appKey, appSecure, fileName, fileReader.getByte(),
						fileSize);
				// Only the first request's generated sequence is kept and copied onto every later
				// chunk, so all chunks carry one shared sequence.
				if (i == 0) {
					sequence = request.getSequence();
				}
				request.setTransferTimes(size);
				request.setOrder(++i);
				request.setAttributes(attributes);
				request.setSequence(sequence);
				request.setProcess((byte) 1);
				if (!StringUtils.isNullOrBlank(rowKey)) {
					request.setRowKey(rowKey);
				}
				if (attributes != null) {
					request.setTimeout(attributes.getTimeout());
				}
				call.largeFileUploadCall(request);
			}
		} finally {
			// Runs on success and failure alike, so the reader is always released before the
			// response is fetched.
			fileReader.close();
		}
		// The response is asked for with the last chunk request, which carries the shared
		// sequence.
		RpcResponse rpcResponse = call.getCallResponse(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
		return creatBaseFileInfo(rpcResponse);
	}

	/**
	 * Data over 10485760 bytes goes through sendBigByte in 4194304-byte chunks; anything at or
	 * below that size is sent as one request.
	 */
	public FileInfo upload(byte[] data, String fileName, String rowKey, Attributes attributes) throws Exception {
		RpcResponse rpcResponse = null;
		if (data.length > 10485760) {
			rpcResponse = sendBigByte(data, fileName, rowKey, attributes);
		} else {
			RpcRequest request = RequestFactory.creatRequest(appKey, appSecure, fileName, data, data.length);
			request.setAttributes(attributes);
			if (attributes != null) {
				request.setTimeout(attributes.getTimeout());
			}
			request.setProcess((byte) 1);
			if (!StringUtils.isNullOrBlank(rowKey)) {
				request.setRowKey(rowKey);
			}
			rpcResponse = call.call(request);
		}
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
		return creatBaseFileInfo(rpcResponse);
	}

	// 超过默认大小。按4M分块上传
	private RpcResponse sendBigByte(byte[] data, String fileName, String rowKey, Attributes attributes) throws Exception {
		RpcBigRequest request = null;
		int srcPos = 0;
		// Example: 10485761 bytes gives 2 full chunks plus a remainder of 2097153, so size becomes
		// 3 and the last chunk is 2097153 bytes; 12582912 bytes divides evenly into 3 full chunks
		// with endSize 0.
		int size = data.length / 4194304;
		int endSize = 0;
		if (data.length % 4194304 != 0) {
			endSize = data.length - 4194304 * size;
			size = size + 1;
		}
		byte[] content = null;
		String sequence = null;
		for (int i = 1; i <= size; i++) {
			// Only the last iteration uses the shorter remainder buffer, and only when the length
			// is not a whole multiple.
			if (i == size && endSize != 0) {
				content = new byte[endSize];
				System.arraycopy(data, srcPos, content, 0, endSize);
				srcPos = srcPos + endSize;
			} else {
				content = new byte[4194304];
				System.arraycopy(data, srcPos, content, 0, 4194304);
				srcPos = srcPos + 4194304;
			}
			// The full data length, not the chunk length, is passed as the file size on every
			// chunk.
			request = RequestFactory.creatBaseBigRequest(appKey, appSecure, fileName, content, data.length);
			if (i == 1) {
				sequence = request.getSequence();
			}
			request.setTransferTimes(size);
			request.setOrder(i);
			request.setAttributes(attributes);
			request.setSequence(sequence);
			request.setProcess((byte) 1);
			if (!StringUtils.isNullOrBlank(rowKey)) {
				request.setRowKey(rowKey);
			}
			if (attributes != null) {
				request.setTimeout(attributes.getTimeout());
			}
			call.largeFileUploadCall(request);
			// Drops the chunk bytes from the request after sending, since the last request object
			// is kept for getCallResponse after the loop.
			request.setContent(null);
		}
		return call.getCallResponse(request);
	}

	/**
	 * @name 创建文件样本
	 * @param rpcResponse
	 * @return
	 */
	private FileInfo creatBaseFileInfo(RpcResponse rpcResponse) {
		// Only name, rowKey and size are copied; content is set separately by the caller when
		// needed.
		FileInfo fileInfo = new FileInfo();
		fileInfo.setName(rpcResponse.getFileName());
		fileInfo.setRowKey(rpcResponse.getRowKey());
		fileInfo.setSize(rpcResponse.getFileSize());
		return fileInfo;
	}

	/**
	 * @name 下载文件
	 * @param appKey
	 * @param fileId
	 * @return
	 */
	public FileInfo download(String appKey, String downloadAppKey, String fileId) throws Exception {
		RpcBigRequest request = RequestFactory.creatBaseBigRequest(appKey, appSecure, null, null, 0L);
		request.setProcess((byte) 3);
		request.setRowKey(fileId);
		request.setDownloadAppKey(downloadAppKey);
		RpcResponse rpcResponse = call.call(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
		byte[] content = rpcResponse.getContent();
		// 判断如果是大文件,进行文件操作
		if (rpcResponse.getFileType() == 1) {
			RpcResponse bigResponse = null;
			String[] paths = new String(rpcResponse.getContent()).split(",");
			// The whole file is assembled in one buffer of getFileSize bytes, cast to int, with
			// each part copied at the running destPos in path order.
			byte[] temp = new byte[(int) rpcResponse.getFileSize()];
			int destPos = 0;
			for (int i = 0; i < paths.length; i++) {
				// Parts are numbered from 1, and the path count is sent as transferTimes.
				request = creatRpcBigRequest(downloadAppKey, paths[i], fileId, i + 1, paths.length);
				// Each part request reuses the sequence from the first response.
				request.setSequence(rpcResponse.getSequence());
				bigResponse = call.largeFileDownloadCall(request);// 循环获取byte
				System.arraycopy(bigResponse.getContent(), 0, temp, destPos, bigResponse.getContent().length);
				destPos = destPos + bigResponse.getContent().length;
				bigResponse.setContent(null);
			}
			content = temp;
		}
		FileInfo info = creatBaseFileInfo(rpcResponse);
		info.setContent(content);
		return info;
	}

	/**
	 * The part path travels as the request content, fileType 1 marks the request as a part fetch,
	 * and the credentials come from this instance's fields.
	 */
	private RpcBigRequest creatRpcBigRequest(String downloadAppKey, String path, String fileId, int order,
			int transferTimes) {
		RpcBigRequest request = RequestFactory.creatBaseBigRequest(appKey, appSecure, null, null, 0L);
		request.setProcess((byte) 3);
		request.setContent(path.getBytes());
		request.setRowKey(fileId);
		request.setTransferTimes(transferTimes);
		request.setOrder(order);
		request.setFileType((byte) 1);
		return request;
	}

	/**
	 * @name 下载文件
	 * @param appKey
	 * @param fileId
	 * @return
	 */
	public FileInfo download(String appKey, String downloadAppKey, String fileId, File file) throws Exception {
		// Opens a FileOutputStream and delegates; the OutputStream overload closes it.
		FileOutputStream fos = new FileOutputStream(file);
		return download(appKey, downloadAppKey, fileId, fos);
	}

	/**
	 * @name 下载文件
	 * @param appKey
	 * @param fileId
	 * @return
	 */
	public FileInfo download(String appKey, String downloadAppKey, String fileId, String filePath) throws Exception {
		FileOutputStream fos = new FileOutputStream(filePath);
		return download(appKey, downloadAppKey, fileId, fos);
	}

	/**
	 * @name 下载文件
	 * @param appKey
	 * @param fileId
	 * @return
	 */
	public FileInfo download(String appKey, String downloadAppKey, String fileId, OutputStream os) throws Exception {
		// Streams each part straight to os and flushes after each one, so the whole file is never
		// held in one array.
		RpcBigRequest request = RequestFactory.creatBaseBigRequest(appKey, appSecure, null, null, 0L);
		request.setProcess((byte) 3);
		request.setRowKey(fileId);
		request.setDownloadAppKey(downloadAppKey);
		RpcResponse rpcResponse = null;
		try {
			rpcResponse = call.call(request);
			if (rpcResponse.getError() != null) {
				throw new Exception(rpcResponse.getError());
			}
			// 判断如果是大文件,进行文件操作
			if (rpcResponse.getFileType() == 1) {
				RpcResponse bigResponse = null;
				String[] paths = new String(rpcResponse.getContent()).split(",");
				for (int i = 0; i < paths.length; i++) {
					request = creatRpcBigRequest(downloadAppKey, paths[i], fileId, i + 1, paths.length);
					request.setSequence(rpcResponse.getSequence());
					bigResponse = call.largeFileDownloadCall(request);
					os.write(bigResponse.getContent());
					os.flush();
					// 销毁内容。
					bigResponse.setContent(null);
				}
			} else {
				// A file with any other fileType arrives whole in the first response and is
				// written in one call.
				os.write(rpcResponse.getContent());
			}
		} finally {
			// The stream is closed in every case, including streams supplied by the caller.
			if (os != null) {
				os.close();
			}
		}
		return creatBaseFileInfo(rpcResponse);
	}

	/**
	 * 根据条件搜索
	 * 
	 * @param searchBean
	 * @return
	 * @throws Exception
	 */
	public List<FileInfo> search(SearchBean searchBean) throws Exception {
		// Returns null without calling the server when there is no bean, or when it has no
		// dycQualifiers and lacks either date.
		if (searchBean == null) {
			return null;
		}
		if (searchBean.getDycQualifiers() == null
				&& (searchBean.getStartDate() == null || searchBean.getEndDate() == null)) {
			return null;
		}
		RpcRequest request = RequestFactory.creatRequest(appKey, appSecure, null, null, 0L);
		request.setProcess((byte) 6);
		request.setSearchBean(searchBean);
		RpcResponse rpcResponse = call.call(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
		// Converts each common-bean FileInfo into the client FileInfo, copying only rowKey, name
		// and size.
		List<com.prinerel.volans.common.bean.FileInfo> list = rpcResponse.getFileInfos();
		List<FileInfo> rtFileInfo = new ArrayList<FileInfo>(list.size());
		FileInfo fileInfo = null;
		for (com.prinerel.volans.common.bean.FileInfo info : list) {
			fileInfo = new FileInfo();
			fileInfo.setRowKey(info.getRowKey());
			fileInfo.setName(info.getName());
			fileInfo.setSize(info.getSize());
			rtFileInfo.add(fileInfo);
		}
		return rtFileInfo;
	}

	/**
	 * @name 删除文件，根据fileId删除
	 * @param fileId
	 * @return
	 */
	public FileInfo delete(String fileId) throws Exception {
		// Delete by id uses process 2 with rowKey set; the time-range delete below uses the same
		// code with start and end times instead.
		RpcRequest request = RequestFactory.creatRequest(appKey, appSecure, null, null, 0L);
		request.setRowKey(fileId);
		request.setProcess((byte) 2);
		RpcResponse rpcResponse = call.call(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
		return creatBaseFileInfo(rpcResponse);
	}

	/**
	 * 根据时间删除文件
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            截止时间
	 */
	@Override
	public void delete(long startTime, long endTime) throws Exception {
		RpcRequest request = RequestFactory.creatRequest(appKey, appSecure, null, null, 0L);
		request.setDeleteStartTime(startTime);
		request.setDeleteEndTime(endTime);
		request.setProcess((byte) 2);
		RpcResponse rpcResponse = call.call(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
	}

	/**
	 * @exists 判断文件是否存在
	 * @param verifyAppKey
	 *            验证app
	 * @param fileId
	 *            key值
	 * @return
	 * @throws Exception
	 */
	public boolean exists(String verifyAppKey, String fileId) throws Exception {
		// Built with this instance's credentials, then the request appKey is replaced by
		// verifyAppKey, so the check runs against that app's key.
		RpcRequest request = RequestFactory.creatRequest(appKey, appSecure, null, null, 0L);
		request.setRowKey(fileId);
		request.setAppKey(verifyAppKey);
		request.setProcess((byte) 4);
		RpcResponse rpcResponse = call.call(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
		// A non-null rowKey in the response is what signals that the file exists.
		if (rpcResponse.getRowKey() != null) {
			return true;
		}
		return false;
	}

	/**
	 * @name 验证
	 * @param appKey
	 * @param appSecure
	 * @throws Exception
	 */
	private void authenticate(String appKey, String appSecure) throws Exception {
		// Process 5 only checks the credentials; a returned error becomes an exception.
		RpcRequest request = RequestFactory.creatRequest(appKey, appSecure, null, null, 0L);
		request.setProcess((byte) 5);
		RpcResponse rpcResponse = call.call(request);
		if (rpcResponse.getError() != null) {
			throw new Exception(rpcResponse.getError());
		}
	}

	public VolansDaoImpl(String appKey, String appSecure) throws Exception {
		// Authentication runs before the fields are assigned, so a failed check throws out of the
		// constructor.
		authenticate(appKey, appSecure);
		this.appKey = appKey;
		this.appSecure = appSecure;
	}

	/**
	 * 连接指定服务器
	 * 
	 * @param appKey
	 * @param appSecure
	 * @param hosts
	 *            ip:端口
	 * @throws Exception
	 */
	public VolansDaoImpl(String appKey, String appSecure, String hosts) throws Exception {
		// The host is set on the instance returned by BinaryNettyClient.getSingleInstance() before
		// authenticating, so that check already runs after the host is set.
		BinaryNettyClient.getSingleInstance().settHost(hosts);
		authenticate(appKey, appSecure);
		this.appKey = appKey;
		this.appSecure = appSecure;
	}

}
