/*
 * Runs a single-threaded Netty server that reads Java-serialized RpcRequest objects, keeps every
 * app's files in memory, and replies with an RpcResponse carrying the request's sequence. The
 * synchronized handle checks the key and secret from apps.properties for every process except 4,
 * then dispatches by process number: 1 uploads, 2 deletes one row key or, with no row key, every
 * file uploaded within the delete window, 3 downloads, 4 reports whether a row key exists, 5
 * returns an empty reply and 6 searches by qualifiers and upload dates. A chunked upload gathers
 * RpcBigRequest parts under its sequence and replies only after the last in-order part, storing
 * the parts in a shared map under appKey/rowKey/order paths. Downloading that file returns its
 * comma-joined paths with file type 1, and a file-type-1 request then fetches one chunk by path.
 */
package com.prinerel.volans.stub;

import com.prinerel.volans.client.binary.BinaryNettyClient;
import com.prinerel.volans.common.bean.FileInfo;
import com.prinerel.volans.common.bean.SearchBean;
import com.prinerel.volans.common.netty.remote.RpcBigRequest;
import com.prinerel.volans.common.netty.remote.RpcRequest;
import com.prinerel.volans.common.netty.remote.RpcResponse;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the real file server, which can't be had here. It speaks the client's wire (one
 * Java-serialized object a frame), knows the apps of apps.properties (appKey=appSecure) and keeps
 * files in memory only. Started by main, it listens on the port of volans.properties, or on the port
 * given as the first argument.
 */
public class StubServer {

	private final Properties apps = load("/apps.properties");

	/** appKey to rowKey to file */
	private final Map<String, Map<String, StoredFile>> files = new HashMap<String, Map<String, StoredFile>>();

	/** chunk path to chunk, for every chunked file */
	private final Map<String, byte[]> chunks = new HashMap<String, byte[]>();

	/** sequence to the chunks of an upload received so far */
	private final Map<String, List<RpcBigRequest>> uploads = new HashMap<String, List<RpcBigRequest>>();

	private final EventLoopGroup group = new NioEventLoopGroup(1);

	private Channel channel;

	private static class StoredFile {
		String rowKey;
		String name;
		long size;
		long uploadTime = System.currentTimeMillis();
		Map<String, String> dycQualifiers;
		/** null for a chunked file */
		byte[] content;
		List<String> chunkPaths;
	}

	/**
	 * Starts the server and blocks until it stops.
	 * @param args [port]
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
		StubServer server = new StubServer().start(port);
		System.out.println("stand-in file server listening on port " + port);
		server.channel.closeFuture().sync();
	}

	/**
	 * @return the port of the first host in volans.properties
	 */
	public static int defaultPort() {
		String first = load("/volans.properties").getProperty("hosts").split(",")[0];
		return Integer.parseInt(first.substring(first.lastIndexOf(':') + 1).trim());
	}

	/**
	 * Binds the port and serves in the background.
	 * @return this server
	 */
	public StubServer start(int port) {
		ChannelFuture bound = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(
								new ObjectDecoder(BinaryNettyClient.MAX_OBJECT_SIZE, ClassResolvers.cacheDisabled(null)),
								new ObjectEncoder(), new SimpleChannelInboundHandler<RpcRequest>() {
									@Override
									protected void channelRead0(ChannelHandlerContext ctx, RpcRequest request) {
										RpcResponse response = handle(request);
										if (response != null) {
											ctx.writeAndFlush(response);
										}
									}
								});
					}
				}).bind(port).awaitUninterruptibly();
		if (!bound.isSuccess()) {
			group.shutdownGracefully();
			throw new IllegalStateException("cannot listen on port " + port, bound.cause());
		}
		channel = bound.channel();
		return this;
	}

	/**
	 * Closes the port and the server's threads.
	 */
	public void stop() {
		channel.close().syncUninterruptibly();
		group.shutdownGracefully();
	}

	private static Properties load(String resource) {
		Properties properties = new Properties();
		try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
			properties.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + resource, e);
		}
		return properties;
	}

	/** The answer to a request, or null while a chunked upload still waits for chunks. */
	private synchronized RpcResponse handle(RpcRequest request) {
		RpcResponse response = new RpcResponse();
		response.setSequence(request.getSequence());
		String secret = apps.getProperty(String.valueOf(request.getAppKey()));
		if (request.getProcess() != 4 && (secret == null || !secret.equals(request.getAppSecure()))) {
			response.setError("authentication failed for app " + request.getAppKey());
			return response;
		}
		Map<String, StoredFile> appFiles = filesOf(request.getAppKey());
		switch (request.getProcess()) {
		case 5:
			return response;
		case 1:
			return upload(request, response, appFiles);
		case 3:
			return download(request, response);
		case 2:
			if (request.getRowKey() == null) {
				Iterator<StoredFile> it = appFiles.values().iterator();
				while (it.hasNext()) {
					StoredFile file = it.next();
					if (file.uploadTime >= request.getDeleteStartTime() && file.uploadTime <= request.getDeleteEndTime()) {
						dropChunks(file);
						it.remove();
					}
				}
				return response;
			}
			StoredFile removed = appFiles.remove(request.getRowKey());
			if (removed == null) {
				response.setError("no file " + request.getRowKey());
				return response;
			}
			dropChunks(removed);
			return describe(response, removed);
		case 4:
			if (appFiles.containsKey(request.getRowKey())) {
				response.setRowKey(request.getRowKey());
			}
			return response;
		case 6:
			response.setFileInfos(search(request.getSearchBean(), appFiles));
			return response;
		default:
			response.setError("unknown process " + request.getProcess());
			return response;
		}
	}

	private RpcResponse upload(RpcRequest request, RpcResponse response, Map<String, StoredFile> appFiles) {
		StoredFile file = new StoredFile();
		file.rowKey = request.getRowKey() == null || request.getRowKey().trim().isEmpty()
				? UUID.randomUUID().toString() : request.getRowKey();
		file.name = request.getFileName();
		file.dycQualifiers = request.getAttributes() == null ? null : request.getAttributes().getDycQualifiers();
		List<RpcBigRequest> parts = null;
		if (request instanceof RpcBigRequest && ((RpcBigRequest) request).getTransferTimes() > 0) {
			RpcBigRequest chunk = (RpcBigRequest) request;
			parts = uploads.get(chunk.getSequence());
			if (parts == null) {
				parts = new ArrayList<RpcBigRequest>();
				uploads.put(chunk.getSequence(), parts);
			}
			// Chunks come in order on one connection; any other order fails the upload at once.
			if (chunk.getOrder() != parts.size() + 1 || chunk.getOrder() > chunk.getTransferTimes()) {
				uploads.remove(chunk.getSequence());
				response.setError("chunk " + chunk.getOrder() + " of " + chunk.getTransferTimes() + " out of order");
				return response;
			}
			parts.add(chunk);
			if (parts.size() < chunk.getTransferTimes()) {
				return null;
			}
			uploads.remove(chunk.getSequence());
		}
		dropChunks(appFiles.get(file.rowKey));
		if (parts == null) {
			file.content = request.getContent() == null ? new byte[0] : request.getContent();
			file.size = file.content.length;
		} else {
			file.chunkPaths = new ArrayList<String>();
			for (RpcBigRequest part : parts) {
				String path = request.getAppKey() + "/" + file.rowKey + "/" + part.getOrder();
				chunks.put(path, part.getContent());
				file.chunkPaths.add(path);
				file.size += part.getContent().length;
			}
		}
		appFiles.put(file.rowKey, file);
		return describe(response, file);
	}

	private RpcResponse download(RpcRequest request, RpcResponse response) {
		if (request.getFileType() == 1) {
			byte[] chunk = chunks.get(new String(request.getContent()));
			if (chunk == null) {
				response.setError("no chunk " + new String(request.getContent()));
			}
			response.setContent(chunk);
			return response;
		}
		String owner = request.getDownloadAppKey() == null ? request.getAppKey() : request.getDownloadAppKey();
		StoredFile file = filesOf(owner).get(request.getRowKey());
		if (file == null) {
			response.setError("no file " + request.getRowKey() + " of app " + owner);
			return response;
		}
		if (file.chunkPaths == null) {
			response.setContent(file.content);
		} else {
			response.setFileType((byte) 1);
			response.setContent(String.join(",", file.chunkPaths).getBytes());
		}
		return describe(response, file);
	}

	private List<FileInfo> search(SearchBean bean, Map<String, StoredFile> appFiles) {
		List<FileInfo> found = new ArrayList<FileInfo>();
		for (StoredFile file : appFiles.values()) {
			boolean match = true;
			if (bean.getDycQualifiers() != null) {
				for (Map.Entry<String, String> entry : bean.getDycQualifiers().entrySet()) {
					match &= file.dycQualifiers != null && entry.getValue() != null
							&& entry.getValue().equals(file.dycQualifiers.get(entry.getKey()));
				}
			}
			if (bean.getStartDate() != null && bean.getEndDate() != null) {
				match &= file.uploadTime >= bean.getStartDate().getTime() && file.uploadTime <= bean.getEndDate().getTime();
			}
			if (match) {
				FileInfo info = new FileInfo();
				info.setRowKey(file.rowKey);
				info.setName(file.name);
				info.setSize(file.size);
				found.add(info);
			}
		}
		return found;
	}

	private Map<String, StoredFile> filesOf(String appKey) {
		Map<String, StoredFile> appFiles = files.get(appKey);
		if (appFiles == null) {
			appFiles = new HashMap<String, StoredFile>();
			files.put(appKey, appFiles);
		}
		return appFiles;
	}

	private void dropChunks(StoredFile file) {
		if (file != null && file.chunkPaths != null) {
			for (String path : file.chunkPaths) {
				chunks.remove(path);
			}
		}
	}

	private static RpcResponse describe(RpcResponse response, StoredFile file) {
		response.setFileName(file.name);
		response.setRowKey(file.rowKey);
		response.setFileSize(file.size);
		return response;
	}
}
