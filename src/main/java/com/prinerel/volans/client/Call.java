package com.prinerel.volans.client;

import com.prinerel.volans.common.netty.remote.RpcBigRequest;
import com.prinerel.volans.common.netty.remote.RpcRequest;
import com.prinerel.volans.common.netty.remote.RpcResponse;

/**
 * 远程调用: sends requests to the file server and hands back its answers. A timeout or a lost
 * connection throws RpcException.
 */
public interface Call {

	/**
	 * Sends the request and waits for the answer to its sequence.
	 */
	RpcResponse call(RpcRequest request);

	/**
	 * Sends one chunk of a chunked upload and waits only until it is written.
	 */
	void largeFileUploadCall(RpcBigRequest request);

	/**
	 * Waits for the answer to the request's sequence, which may already have come.
	 */
	RpcResponse getCallResponse(RpcRequest request);

	/**
	 * Fetches one chunk of a chunked download and waits for its answer.
	 */
	RpcResponse largeFileDownloadCall(RpcBigRequest request);
}
