package com.prinerel.volans.common.netty;

/**
 * A failed remote call: no reachable server, a refused login, a lost connection or a timeout.
 */
public class RpcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public RpcException(String message) {
		super(message);
	}

	/**
	 * @param cause the failure that stopped the call
	 */
	public RpcException(Throwable cause) {
		super(cause);
	}
}
