package com.prinerel.volans.client.binary;

import com.prinerel.volans.common.netty.RpcException;
import com.prinerel.volans.common.netty.remote.RpcRequest;
import com.prinerel.volans.common.netty.remote.RpcResponse;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端连接: one Netty connection to the first listed server that accepts. Each frame is one
 * Java-serialized object; each answer goes to the wait registered for its sequence.
 */
public class BinaryNettyClient {

	/** Largest frame in bytes: a 10 MiB request or answer with its fields. */
	public static final int MAX_OBJECT_SIZE = 16 * 1024 * 1024;

	private static final BinaryNettyClient instance = new BinaryNettyClient();

	private final Map<String, CompletableFuture<RpcResponse>> waiting = new ConcurrentHashMap<String, CompletableFuture<RpcResponse>>();

	private final EventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("volans-client", true));

	/** "ip:port[,ip:port...]" */
	private String hosts;

	private volatile Channel channel;

	private BinaryNettyClient() {
		Properties properties = new Properties();
		try (InputStream in = BinaryNettyClient.class.getResourceAsStream("/volans.properties")) {
			properties.load(in);
		} catch (Exception e) {
			throw new RpcException(e);
		}
		hosts = properties.getProperty("hosts");
	}

	/**
	 * @return the client of this JVM
	 */
	public static BinaryNettyClient getSingleInstance() {
		return instance;
	}

	/**
	 * Replaces the servers and drops the connection held, so the next request connects anew.
	 * @param hosts ip:port[,ip:port...]
	 */
	public synchronized void settHost(String hosts) {
		this.hosts = hosts;
		if (channel != null) {
			channel.close();
			channel = null;
		}
	}

	/**
	 * Registers a wait for the answer to a sequence; an existing wait is kept, with any answer it has.
	 * @return the answer to come
	 */
	public CompletableFuture<RpcResponse> expect(String sequence) {
		return waiting.computeIfAbsent(sequence, key -> new CompletableFuture<RpcResponse>());
	}

	/**
	 * Drops the wait for a sequence; a later answer to it is ignored.
	 */
	public void forget(String sequence) {
		waiting.remove(sequence);
	}

	/**
	 * Writes a request, connecting first when there is no connection.
	 * @return the write
	 */
	public ChannelFuture send(RpcRequest request) {
		return connect().writeAndFlush(request);
	}

	private synchronized Channel connect() {
		if (channel != null && channel.isActive()) {
			return channel;
		}
		Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000).handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new ObjectDecoder(MAX_OBJECT_SIZE, ClassResolvers.cacheDisabled(null)),
								new ObjectEncoder(), new ResponseHandler());
					}
				});
		for (String host : hosts.split(",")) {
			String[] address = host.trim().split(":");
			ChannelFuture future = bootstrap.connect(address[0], Integer.parseInt(address[1])).awaitUninterruptibly();
			if (future.isSuccess()) {
				channel = future.channel();
				return channel;
			}
		}
		throw new RpcException("no server reachable in " + hosts);
	}

	private class ResponseHandler extends SimpleChannelInboundHandler<RpcResponse> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, RpcResponse response) {
			CompletableFuture<RpcResponse> answer = waiting.get(response.getSequence());
			if (answer != null) {
				answer.complete(response);
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			// A connection dropped by settHost fails nothing: its waits may already be the next one's.
			if (ctx.channel() != channel) {
				return;
			}
			for (CompletableFuture<RpcResponse> answer : waiting.values()) {
				answer.completeExceptionally(new RpcException("connection lost to " + ctx.channel().remoteAddress()));
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}
}
