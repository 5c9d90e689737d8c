/*
 * Reads an input stream in chunks of up to 4 MiB and collects the bytes in an in-memory buffer for
 * the caller to drain. Each hasNext call reads one chunk into that buffer, and getByte returns and
 * clears it. getAllByte reads all remaining data at once.
 */
package com.prinerel.volans.client.file;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileReader {

	private ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 1024 * 4);// 构造一个字节数组流来存储文件内容
	private BufferedInputStream bis = null;
	private byte[] temp = new byte[4 * 1024 * 1024];// 字节流缓冲区大小
	private String fileName = null;

	public FileReader(String filePath) throws FileNotFoundException {
		this(new File(filePath));
	}

	public FileReader(File file) throws FileNotFoundException {
		this(new FileInputStream(file));
		// The name is set only when built from a File, so it stays null for the InputStream
		// constructor.
		this.fileName = file.getName();
	}

	public FileReader(InputStream in) {
		this.bis = new BufferedInputStream(in);// 用一个文件输入流构造一个缓冲数据流--------------------
	}

	/**
	 * 获取可以读取的字节数
	 * @return
	 * @throws IOException
	 */
	public int getAvailable() throws IOException {
		return bis.available();
	}

	/**
	 * 获取文件名
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 获取消息发送的次数
	 * @return
	 * @throws IOException
	 */
	public int getSize() throws IOException {
		// This rounds up. For example, 9 MiB available gives 2 full chunks plus a 1 MiB remainder,
		// so 3.
		int times = bis.available() / (4 * 1024 * 1024);
		if (bis.available() % (4 * 1024 * 1024) != 0) {
			times += 1;
		}
		return times;
	}

	/**
	 * 判断是否还有文件可以读取
	 * @return
	 * @throws IOException
	 */
	public boolean hasNext() throws IOException {
		// A single read may fill less than the whole 4 MiB buffer.
		int size = bis.read(temp);
		if (size == -1) {
			return false;
		}
		// The chunk is appended, so repeated calls without getByte in between pile up data.
		bos.write(temp, 0, size);
		bos.flush();

		return true;
	}

	/**
	 * 获取所有的byte数据
	 * @return
	 * @throws IOException
	 */
	public byte[] getAllByte() throws IOException {
		int size = 0;
		while ((size = bis.read(temp)) != -1) {
			bos.write(temp, 0, size);
		}
		// The result also includes chunks buffered by earlier hasNext calls that were not yet
		// drained.
		return bos.toByteArray();
	}

	/**
	 * 获取一次有效文件数据
	 * @return
	 */
	public byte[] getByte() {
		byte[] arry = bos.toByteArray();
		// Resetting the buffer makes the next getByte return only data read after this call.
		bos.reset();
		return arry;
	}

	/**
	 * 关闭流
	 */
	public void close() {
		if (bos != null) {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
