/*
 * Fills a plain request or a chunk request with the app login, file name, bytes and size, and
 * gives each request a fresh random sequence. Process and timeout stay 0, so RemoteCall waits its
 * default.
 */
package com.prinerel.volans.client.rpc;

import com.prinerel.volans.common.netty.remote.RpcBigRequest;
import com.prinerel.volans.common.netty.remote.RpcRequest;

import java.util.UUID;

/**
 * 请求工厂: builds requests, each with a new unique sequence.
 */
public class RequestFactory {

	/**
	 * @return a plain request
	 */
	public static RpcRequest creatRequest(String appKey, String appSecure, String fileName, byte[] content,
			long fileSize) {
		return fill(new RpcRequest(), appKey, appSecure, fileName, content, fileSize);
	}

	/**
	 * @return a chunk request
	 */
	public static RpcBigRequest creatBaseBigRequest(String appKey, String appSecure, String fileName,
			byte[] content, long fileSize) {
		return fill(new RpcBigRequest(), appKey, appSecure, fileName, content, fileSize);
	}

	/**
	 * Being generic, it returns the same subtype it is given, so a chunk request keeps its chunk
	 * fields.
	 */
	private static <T extends RpcRequest> T fill(T request, String appKey, String appSecure, String fileName,
			byte[] content, long fileSize) {
		request.setAppKey(appKey);
		request.setAppSecure(appSecure);
		request.setFileName(fileName);
		request.setContent(content);
		request.setFileSize(fileSize);
		// A random UUID keeps sequences apart in the client's map of waits.
		request.setSequence(UUID.randomUUID().toString());
		return request;
	}
}
