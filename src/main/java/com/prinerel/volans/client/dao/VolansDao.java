package com.prinerel.volans.client.dao;

import com.prinerel.volans.client.file.FileInfo;
import com.prinerel.volans.client.file.FileReader;
import com.prinerel.volans.common.bean.Attributes;
import com.prinerel.volans.common.bean.SearchBean;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * @ClassName VolansDao  
 * @Description 文件操作dao层 
 */
public interface VolansDao {
	
	/**
	 * 上传文件
	 * @param fileReader 文件基本操作对相
	 * @param attributes 文件属性
	 * @param fileName 文件名称
	 * @return
	 * @throws Exception
	 */
	public FileInfo upload(FileReader fileReader,String fileName,String rowKey,Attributes attributes) throws Exception; 
	
	/**
	 * 上传byte[]
	 * @param data 数据
	 * @param attributes 文件属性
	 * @param fileName 文件名称
	 * @return
	 * @throws Exception
	 */
	public FileInfo upload(byte[] data,String fileName,String rowKey,Attributes attributes) throws Exception; 
	
	/**
	 * 根据fileId删除文件
	 * @param fileId
	 * @return
	 */
	public FileInfo delete(String fileId) throws Exception;


	/**
	 * @name 下载文件
	 * @param appKey
	 * @param downloadAppKey 下载app
	 * @param fileId
	 * @return
	 */
	public FileInfo download(String appKey,String downloadAppKey,String fileId) throws Exception;
	
	
	/**
	 * 下载文件
	 * @param appKey
	 * @param downloadAppKey 下载app
	 * @param fileId
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public FileInfo download(String appKey,String downloadAppKey,String fileId,File file) throws Exception;
	
	
	/**
	 * 下载文件
	 * @param appKey
	 * @param downloadAppKey 下载app
	 * @param fileId
	 * @param os
	 * @return
	 * @throws Exception
	 */
	public FileInfo download(String appKey,String downloadAppKey,String fileId,OutputStream os) throws Exception;
	
	/**
	 * 下载文件
	 * @param appKey
	 * @param downloadAppKey 下载app
	 * @param fileId
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public FileInfo download(String appKey,String downloadAppKey,String fileId,String filePath) throws Exception;
	
	
	/** 
	 * 根据时间删除
	 * @param startTime
	 * @param endTime
	 * @throws Exception
	 */
	public void delete(long startTime,long endTime) throws Exception;
	
	/**
	 * 根据条件搜索
	 * @param searchBean
	 * @return
	 * @throws Exception
	 */
	public List<FileInfo> search(SearchBean searchBean) throws Exception;
	
	/**
	 * @exists 判断文件是否存在
	 * @param appKey 验证app
	 * @param fileId key值
	 * @return
	 * @throws Exception
	 */
	public boolean exists(String appKey,String fileId) throws Exception;
}
