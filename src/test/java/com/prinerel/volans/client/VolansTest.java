/*
 * Starts one StubServer for the whole class and logs in as "demo" before each test. The first
 * group runs each operation once: upload, download, delete, exists and search. The second group
 * checks edge cases: sizes at and past 10 MiB, a blank row key, a wrong login, an unknown id, and
 * a search with no conditions. Files uploaded by one test stay on the server for later tests. For
 * that reason, tests that count results use random tags or time windows.
 */
package com.prinerel.volans.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinerel.volans.client.file.FileInfo;
import com.prinerel.volans.common.bean.Attributes;
import com.prinerel.volans.common.bean.SearchBean;
import com.prinerel.volans.common.netty.RpcException;
import com.prinerel.volans.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each operation of Volans against the stand-in server of stubs/, started in this JVM on the port
 * of volans.properties; then the rules and error paths the operations rest on.
 */
public class VolansTest {

	/**
	 * Points at the port the class's server listens on; tests that log in elsewhere log in again
	 * with this value afterward.
	 */
	private static final String LIVE = "127.0.0.1:" + StubServer.defaultPort();

	private static StubServer server;

	private Volans volans;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, so uploads from one test stay visible to every later test.
		server = new StubServer().start(StubServer.defaultPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void logIn() {
		// Logging in fresh each time undoes a login to other hosts or as another app by an earlier
		// test.
		volans = Volans.getVolans("demo", "demo-secret", LIVE);
	}

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		// Seeding with the length gives the same bytes for the same length on every run, so a
		// failing case repeats exactly.
		new Random(length).nextBytes(data);
		return data;
	}

	private File file(String name, byte[] data) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), data);
		return file;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket leaves nothing listening
		// there; tests use it as an unreachable host.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static Attributes attributes(String key, String value) {
		Attributes attributes = new Attributes();
		attributes.setDycQualifiers(Collections.singletonMap(key, value));
		return attributes;
	}

	// One test an operation.

	@Test
	public void getVolansConnectsToThePropertiesHosts() throws Exception {
		Volans byProperties = Volans.getVolans("demo", "demo-secret");
		FileInfo info = byProperties.upload(bytes(10), "a.bin");
		assertTrue(byProperties.exists(info.getRowKey()));
	}

	@Test
	public void getVolansWithHostsUsesTheFirstThatAccepts() throws Exception {
		int secondPort = freePort();
		StubServer second = new StubServer().start(secondPort);
		String rowKey;
		try {
			Volans onSecond = Volans.getVolans("demo", "demo-secret",
					"127.0.0.1:" + freePort() + ",127.0.0.1:" + secondPort);
			rowKey = onSecond.upload(bytes(10), "b.bin").getRowKey();
			assertTrue(onSecond.exists(rowKey));
		} finally {
			second.stop();
		}
		// The server on LIVE never got the file, which proves the upload went to the second
		// server.
		assertFalse(Volans.getVolans("demo", "demo-secret", LIVE).exists(rowKey));
	}

	@Test
	public void uploadFileByPathAndByFile() throws Exception {
		File small = file("small.txt", bytes(100));
		FileInfo byPath = volans.upload(small.getPath(), attributes("kind", "text"));
		assertEquals("small.txt", byPath.getName());
		assertEquals(100, byPath.getSize());
		assertFalse(byPath.getRowKey().trim().isEmpty());

		// 12582912 bytes, past the 10485760 (10 MiB) that the tests send whole; the download must
		// still match byte for byte.
		byte[] data = bytes(12 * 1024 * 1024);
		// The row key given is expected back unchanged.
		FileInfo byFile = volans.upload(file("big.bin", data), "big-row-key");
		assertEquals("big.bin", byFile.getName());
		assertEquals("big-row-key", byFile.getRowKey());
		assertEquals(data.length, byFile.getSize());
		assertArrayEquals(data, volans.download("big-row-key").getContent());
	}

	@Test
	public void uploadStream() throws Exception {
		byte[] data = bytes(5000);
		FileInfo info = volans.upload(new ByteArrayInputStream(data), "s.bin", "stream-row-key");
		assertEquals("s.bin", info.getName());
		assertEquals("stream-row-key", info.getRowKey());
		assertEquals(5000, info.getSize());
		assertArrayEquals(data, volans.download("stream-row-key").getContent());
	}

	@Test
	public void uploadByteArrayOverTenMiB() throws Exception {
		byte[] data = bytes(11 * 1024 * 1024);
		FileInfo info = volans.upload(data, "eleven.bin");
		assertEquals("eleven.bin", info.getName());
		assertEquals(data.length, info.getSize());
		assertArrayEquals(data, volans.download(info.getRowKey()).getContent());
	}

	@Test
	public void downloadAnotherAppsFile() throws Exception {
		byte[] data = bytes(300);
		String rowKey = Volans.getVolans("other", "other-secret").upload(data, "o.bin").getRowKey();
		volans = Volans.getVolans("demo", "demo-secret");
		FileInfo info = volans.download("other", rowKey);
		assertEquals("o.bin", info.getName());
		assertArrayEquals(data, info.getContent());
		// By row key alone the lookup is among the caller's own files, so demo must fail to read
		// the file that "other" uploaded.
		try {
			volans.download(rowKey);
			fail("another app's file read as the caller's own");
		} catch (Exception expected) {
		}
	}

	@Test
	public void downloadIntoFilePathAndStream() throws Exception {
		byte[] data = bytes(2000);
		String rowKey = volans.upload(data, "d.bin").getRowKey();
		File target = folder.newFile();
		assertEquals(2000, volans.download(rowKey, target).getSize());
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		File byPath = new File(folder.getRoot(), "by-path.bin");
		assertEquals("d.bin", volans.downloadByPath(rowKey, byPath.getPath()).getName());
		assertArrayEquals(data, Files.readAllBytes(byPath.toPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(rowKey, volans.download(rowKey, out).getRowKey());
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void deleteById() throws Exception {
		String rowKey = volans.upload(bytes(40), "x.bin").getRowKey();
		FileInfo deleted = volans.delete(rowKey);
		assertEquals("x.bin", deleted.getName());
		assertEquals(rowKey, deleted.getRowKey());
		assertEquals(40, deleted.getSize());
		assertFalse(volans.exists(rowKey));
	}

	@Test
	public void deleteByUploadTime() throws Exception {
		String before = volans.upload(bytes(10), "before.bin").getRowKey();
		// The 5 ms gap puts "before" strictly earlier than start on the millisecond clock, so the
		// range deletes only "within".
		Thread.sleep(5);
		long start = System.currentTimeMillis();
		String within = volans.upload(bytes(10), "within.bin").getRowKey();
		long end = System.currentTimeMillis();
		volans.delete(start, end);
		assertFalse(volans.exists(within));
		assertTrue(volans.exists(before));
	}

	@Test
	public void existsForOwnAndOtherApp() throws Exception {
		String rowKey = volans.upload(bytes(10), "e.bin").getRowKey();
		assertTrue(volans.exists(rowKey));
		assertTrue(volans.exists("demo", rowKey));
		// The same row key under another app is expected not to be found.
		assertFalse(volans.exists("other", rowKey));
		assertFalse(volans.exists("no-such-file"));
	}

	@Test
	public void searchByQualifiersAndDates() throws Exception {
		// A random tag keeps files from earlier tests out of the tag search, which must find
		// exactly one.
		String tag = UUID.randomUUID().toString();
		// The pause puts every earlier test's upload before start, so the date search counts only
		// these two.
		Thread.sleep(5);
		Date start = new Date();
		String tagged = volans.upload(bytes(10), "t.bin", attributes("tag", tag)).getRowKey();
		volans.upload(bytes(10), "u.bin", attributes("tag", "other"));
		SearchBean byTag = new SearchBean();
		byTag.setDycQualifiers(Collections.singletonMap("tag", tag));
		List<FileInfo> found = volans.search(byTag);
		assertEquals(1, found.size());
		assertEquals(tagged, found.get(0).getRowKey());
		assertEquals("t.bin", found.get(0).getName());
		assertEquals(10, found.get(0).getSize());

		SearchBean byDates = new SearchBean();
		byDates.setStartDate(start);
		byDates.setEndDate(new Date());
		assertEquals(2, volans.search(byDates).size());
		// An end 1 ms before the start is an empty window, and it gives an empty list rather than
		// null.
		byDates.setEndDate(new Date(start.getTime() - 1));
		assertTrue(volans.search(byDates).isEmpty());
	}

	// The rules and error paths the operations rest on.

	@Test
	public void tenMiBGoesWholeFromAStreamAndAnArray() throws Exception {
		// Exactly 10 * 1024 * 1024, the largest size the test name expects to go whole, from both
		// a stream and an array.
		byte[] data = bytes(10485760);
		String fromStream = volans.upload(new ByteArrayInputStream(data), "r.bin").getRowKey();
		assertArrayEquals(data, volans.download(fromStream).getContent());
		String fromArray = volans.upload(data, "a.bin").getRowKey();
		assertArrayEquals(data, volans.download(fromArray).getContent());
	}

	@Test
	public void chunkedFileDownloadsIntoAStream() throws Exception {
		// The 7 extra bytes make the size not a whole number of MiB, so a short tail must also
		// arrive in the stream.
		byte[] data = bytes(12 * 1024 * 1024 + 7);
		String rowKey = volans.upload(data, "c.bin").getRowKey();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(data.length, volans.download(rowKey, out).getSize());
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void blankRowKeyGetsANewOne() throws Exception {
		// A row key of only spaces is expected to be replaced by a generated one.
		FileInfo info = volans.upload(bytes(10), "k.bin", "  ");
		assertFalse(info.getRowKey().trim().isEmpty());
		assertTrue(volans.exists(info.getRowKey()));
	}

	@Test
	public void wrongSecretOrUnreachableHostThrowsRpcException() throws Exception {
		try {
			// The test expects the login to be checked inside getVolans, so a wrong secret throws
			// there.
			Volans.getVolans("demo", "wrong");
			fail("wrong secret accepted");
		} catch (RpcException expected) {
		}
		try {
			Volans.getVolans("demo", "demo-secret", "127.0.0.1:" + freePort());
			fail("unreachable host accepted");
		} catch (RpcException expected) {
		} finally {
			// The client is one per JVM, so this points it back at the running server for the
			// tests that follow.
			Volans.getVolans("demo", "demo-secret", LIVE);
		}
	}

	@Test
	public void unknownFileIdFailsOnDownloadAndDelete() throws Exception {
		try {
			volans.download("no-such-file");
			fail("download of an unknown id");
		} catch (Exception expected) {
			// An unknown id must fail with some exception other than RpcException, which is kept
			// for transport and login failures.
			assertFalse(expected instanceof RpcException);
		}
		try {
			volans.delete("no-such-file");
			fail("delete of an unknown id");
		} catch (Exception expected) {
			assertFalse(expected instanceof RpcException);
		}
	}

	@Test
	public void searchWithoutConditionsGivesNull() throws Exception {
		// A null bean and a bean with only a start date both give null, unlike the empty list of
		// an empty date window.
		assertNull(volans.search(null));
		SearchBean oneDate = new SearchBean();
		oneDate.setStartDate(new Date(0));
		assertNull(volans.search(oneDate));
	}
}
