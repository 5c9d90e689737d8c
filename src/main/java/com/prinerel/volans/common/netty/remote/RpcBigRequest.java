package com.prinerel.volans.common.netty.remote;

/**
 * One chunk of a chunked upload or download: order runs 1..transferTimes.
 */
public class RpcBigRequest extends RpcRequest {

	private static final long serialVersionUID = 1L;

	private int transferTimes;

	private int order;

	/** @return the number of chunks */
	public int getTransferTimes() {
		return transferTimes;
	}

	/** @param transferTimes the number of chunks */
	public void setTransferTimes(int transferTimes) {
		this.transferTimes = transferTimes;
	}

	/** @return this chunk's place, from 1 */
	public int getOrder() {
		return order;
	}

	/** @param order this chunk's place, from 1 */
	public void setOrder(int order) {
		this.order = order;
	}
}
