/*
 * RemoteCall implements Call over the one BinaryNettyClient of the JVM. A plain call registers a
 * wait for the request's sequence, writes the request, blocks on the answer and drops the wait in
 * every case. A chunked upload writes each chunk and waits only for the write. The caller then
 * asks getCallResponse for the one answer, and that removes the wait. Chunk downloads go through
 * the plain call path. Each failure reaches the caller as an RpcException.
 */
package com.prinerel.volans.client.process;

import com.prinerel.volans.client.Call;
import com.prinerel.volans.client.binary.BinaryNettyClient;
import com.prinerel.volans.common.netty.RpcException;
import com.prinerel.volans.common.netty.remote.RpcBigRequest;
import com.prinerel.volans.common.netty.remote.RpcRequest;
import com.prinerel.volans.common.netty.remote.RpcResponse;

import io.netty.channel.ChannelFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 远程调用: each call waits up to the request's timeout, or DEFAULT_TIMEOUT when that is 0.
 */
public class RemoteCall implements Call {

	/** Milliseconds to wait when a request names no timeout. */
	public static final long DEFAULT_TIMEOUT = 30000L;

	/**
	 * Built eagerly when the class loads, so every caller shares one instance.
	 */
	private static final RemoteCall instance = new RemoteCall();

	/**
	 * All calls share this client's single connection and its map of waits keyed by sequence.
	 */
	private final BinaryNettyClient client = BinaryNettyClient.getSingleInstance();

	private RemoteCall() {
	}

	/**
	 * @return the remote call handler of this JVM
	 */
	public static RemoteCall getSingleInstance() {
		return instance;
	}

	public RpcResponse call(RpcRequest request) {
		// Registered before sending, because channelRead0 drops any answer whose sequence has no
		// wait yet.
		CompletableFuture<RpcResponse> answer = client.expect(request.getSequence());
		try {
			// A failed write fails the wait at once, so await throws with the write's cause
			// instead of running to the timeout.
			client.send(request).addListener(write -> {
				if (!write.isSuccess()) {
					answer.completeExceptionally(write.cause());
				}
			});
			return await(answer, request);
		} finally {
			// Removing the wait in finally, even after a timeout, keeps the map from growing; an
			// answer that comes later is ignored.
			client.forget(request.getSequence());
		}
	}

	public void largeFileUploadCall(RpcBigRequest request) {
		// The wait is registered on the first chunk, so an answer that comes before
		// getCallResponse asks is kept.
		client.expect(request.getSequence());
		ChannelFuture write = client.send(request);
		// False when the write is not done within the timeout; a request with timeout 0 waits
		// 30000 ms.
		if (!write.awaitUninterruptibly(timeoutOf(request))) {
			client.forget(request.getSequence());
			throw new RpcException("timed out writing chunk " + request.getOrder() + " of " + request.getSequence());
		}
		if (!write.isSuccess()) {
			client.forget(request.getSequence());
			throw new RpcException(write.cause());
		}
	}

	/**
	 * expect returns the wait registered on the first chunk, with any answer already stored in it.
	 */
	public RpcResponse getCallResponse(RpcRequest request) {
		try {
			return await(client.expect(request.getSequence()), request);
		} finally {
			client.forget(request.getSequence());
		}
	}

	public RpcResponse largeFileDownloadCall(RpcBigRequest request) {
		return call(request);
	}

	/**
	 * A timeout becomes an RpcException naming the sequence, a failed future is unwrapped to its
	 * cause, and an interrupt sets the thread's flag again before throwing.
	 */
	private RpcResponse await(CompletableFuture<RpcResponse> answer, RpcRequest request) {
		long timeout = timeoutOf(request);
		try {
			return answer.get(timeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new RpcException("no answer to " + request.getSequence() + " in " + timeout + " ms");
		} catch (ExecutionException e) {
			throw new RpcException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RpcException(e);
		}
	}

	/**
	 * A timeout of 0 or less falls back to the default, so 0 gives 30000 and 5000 gives 5000.
	 */
	private long timeoutOf(RpcRequest request) {
		return request.getTimeout() > 0 ? request.getTimeout() : DEFAULT_TIMEOUT;
	}
}
