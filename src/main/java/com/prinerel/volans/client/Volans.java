package com.prinerel.volans.client;

import com.prinerel.volans.client.dao.VolansDao;
import com.prinerel.volans.client.dao.impl.VolansDaoImpl;
import com.prinerel.volans.client.file.FileInfo;
import com.prinerel.volans.client.file.FileReader;
import com.prinerel.volans.common.bean.Attributes;
import com.prinerel.volans.common.bean.SearchBean;
import com.prinerel.volans.common.netty.RpcException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * @ClassName: Volans 
 * @Description: 操作接口 
 */
public class Volans {
	
	/**
	 * Overwritten by each getVolans call on the one shared instance; sent as the caller key by
	 * download and by exists(fileId).
	 */
	private String appKey;
	
	private Volans(){}
	
	/**
	 * Shared by every caller: each successful getVolans call replaces it, so the single Volans
	 * instance always works through the DAO built by the latest successful call.
	 */
	private static VolansDao volansDao = null;
	
	private static final Volans volans = new Volans();
	
	/**
	 * 上传文件
	 * @param filePath=/temp/test.jpg
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(String filePath) throws Exception{
		FileReader fileReader = new FileReader(filePath);
		// A null fileName makes the DAO take the name from the reader; the DAO closes the reader
		// when the upload ends, on success or failure.
		return volansDao.upload(fileReader,null,null,null);
	}
	
	/**
	 * 上传文件
	 * @param filePath=/temp/test.jpg
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(String filePath,Attributes attributes) throws Exception{		 
		FileReader fileReader = new FileReader(filePath);
		return  volansDao.upload(fileReader,null,null,attributes);
	}
	
	/**
	 * 上传文件
	 * @param file
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(File file,Attributes attributes) throws Exception{		 
		FileReader fileReader = new FileReader(file);
		return  volansDao.upload(fileReader,null,null,attributes);
	}
	
	/**
	 * 上传文件
	 * @param file
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(File file) throws Exception{		 
		FileReader fileReader = new FileReader(file);
		return  volansDao.upload(fileReader,null,null,null);
	}
	
	
	/**
	 * 上传文件
	 * @param file
	 * @param rowKey 如果手动设置值,则可通过该rowKey下载
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(File file,String rowKey,Attributes attributes) throws Exception{		 
		FileReader fileReader = new FileReader(file);
		return  volansDao.upload(fileReader,null,rowKey,attributes);
	}
	
	/**
	 * 上传文件
	 * @param file
	 * @param rowKey 如果手动设置值,则可通过该rowKey下载  
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(File file,String rowKey) throws Exception{		 
		FileReader fileReader = new FileReader(file);
		return  volansDao.upload(fileReader,null,rowKey,null);
	}
	
	
	/**
	 * 上传流文件
	 * @param is 文件流
	 * @param fileName 文件名称
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(InputStream is,String fileName,Attributes attributes) throws Exception{		 
		FileReader fileReader = new FileReader(is);
		return  volansDao.upload(fileReader,fileName,null,attributes);
	}
	
	
	/**
	 * 上传流文件
	 * @param is 文件流
	 * @param fileName 文件名称
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(InputStream is,String fileName) throws Exception{		 
		FileReader fileReader = new FileReader(is);
		return  volansDao.upload(fileReader,fileName,null,null);
	}
	
	
	
	/**
	 * 上传文件
	 * @param data 数据
	 * @param fileName 文件名称
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(byte[] data,String fileName,Attributes attributes) throws Exception{		 
		// Arrays over 10485760 bytes go up in 4194304-byte chunks; smaller ones go in one request.
		return volansDao.upload(data,fileName,null,attributes);
	}
	
	/**
	 * 上传文件
	 * @param data 数据
	 * @param fileName 文件名称
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(byte[] data,String fileName) throws Exception{		 
		return volansDao.upload(data,fileName,null,null);
	}
	
	
	/**
	 * 上传流文件
	 * @param is 文件流
	 * @param fileName 文件名称
	 * @param rowKey 如果手动设置值,则可通过该rowKey下载 
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(InputStream is,String fileName,String rowKey,Attributes attributes) throws Exception{		 
		FileReader fileReader = new FileReader(is);
		return  volansDao.upload(fileReader,fileName,rowKey,attributes);
	}
	
	
	/**
	 * 上传流文件
	 * @param is 文件流
	 * @param fileName 文件名称
	 * @param rowKey 如果手动设置值,则可通过该rowKey下载 
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(InputStream is,String fileName,String rowKey) throws Exception{		 
		FileReader fileReader = new FileReader(is);
		return  volansDao.upload(fileReader,fileName,rowKey,null);
	}
	
	
	
	/**
	 * 上传文件
	 * @param data 数据
	 * @param fileName 文件名称
	 * @param rowKey 如果手动设置值,则可通过该rowKey下载 
	 * @param attributes 属性
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(byte[] data,String fileName,String rowKey,Attributes attributes) throws Exception{		 
		return volansDao.upload(data,fileName,rowKey,attributes);
	}
	
	/**
	 * 上传文件
	 * @param data 数据
	 * @param fileName 文件名称
	 * @param rowKey 如果手动设置值,则可通过该rowKey下载 
	 * @return 返回fileInfo
	 * @throws Exception 
	 */
	public FileInfo upload(byte[] data,String fileName,String rowKey) throws Exception{		 
		return volansDao.upload(data,fileName,rowKey,null);
	}
	
	/**
	 * 下载byte
	 * @param fileId 文件ID
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo download(String fileId) throws Exception{
		// With a null downloadAppKey the whole file comes back in memory as the FileInfo content.
		return volansDao.download(this.appKey,null,fileId);
	}
	
	/**
	 * 下载byte
	 * @param downloadAppKey 下载app
	 * @param fileId 文件ID
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo download(String downloadAppKey,String fileId) throws Exception{
		return volansDao.download(this.appKey,downloadAppKey,fileId);
	}
	
	/**
	 * 下载文件
	 * @param downloadAppKey
	 * @param fileId 文件ID
	 * @param file 下载文件对象
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo download(String downloadAppKey,String fileId,File file) throws Exception{
		return volansDao.download(this.appKey,downloadAppKey,fileId,file);
	}
	
	/**	
	 * 下载文件
	 * @param fileId 文件ID
	 * @param file 下载文件对象
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo download(String fileId,File file) throws Exception{
		// The target file is created or truncated before the request is sent, so existing content
		// is lost even if the download then fails.
		return volansDao.download(this.appKey,null,fileId,file);
	}
	
	
	/**	
	 * 下载文件
	 * @param fileId 文件ID
	 * @param filePath 下载文件路径
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo downloadByPath(String fileId,String filePath) throws Exception{
		// Named differently because download(String, String) already means downloadAppKey plus
		// fileId.
		return volansDao.download(this.appKey,null,fileId,filePath);
	}
	
	
	/**	
	 * 下载文件
	 * @param downloadAppKey 下载app
	 * @param fileId 文件ID
	 * @param filePath 下载文件路径
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo downloadByPath(String downloadAppKey,String fileId,String filePath) throws Exception{
		return volansDao.download(this.appKey,downloadAppKey,fileId,filePath);
	}
	
	/**
	 * 下载流文件
	 * @param downloadAppKey 下载app
	 * @param fileId 文件ID
	 * @param os 流对象
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo download(String downloadAppKey,String fileId,OutputStream os) throws Exception{
		// The stream is closed when the download ends, even on error, so callers cannot keep
		// writing to it afterwards.
		return volansDao.download(this.appKey,downloadAppKey,fileId,os);
	}
	
	/**
	 * 下载流文件
	 * @param fileId 文件ID
	 * @param os 流对象
	 * @return 文件对象
	 * @throws Exception 
	 */
	public FileInfo download(String fileId,OutputStream os) throws Exception{
		return volansDao.download(this.appKey,null,fileId,os);
	}
	
	
	
	/**     
	 * 删除文件
	 * @param fileId 文件ID
	 * @return 返回文件对象
	 * @throws Exception      
	 */
	public FileInfo delete(String fileId) throws Exception{
		// Unlike exists and download, no app key is passed; the DAO uses the key it was
		// authenticated with.
		return volansDao.delete(fileId);
	}
	
	/**
	 * 根据开始时间结束时间范围删除数据
	 * @param startTime
	 * @param endTime
	 * @throws Exception
	 */
	public void delete(long startTime,long endTime) throws Exception{
		volansDao.delete(startTime,endTime);
	}
	
	
	/**
	 * 文件存在
	 * @param fileId 文件ID
	 * @return true 存在,false 不存在
	 * @throws Exception 
	 */
	public boolean exists(String fileId) throws Exception{
		return volansDao.exists(this.appKey,fileId);
	}
	
	
	/**
	 * 搜索文件
	 * @param searchBean
	 * @return 文件集合
	 * @throws Exception
	 */
	public List<FileInfo> search(SearchBean searchBean) throws Exception{
		return volansDao.search(searchBean);
	}
	
	
	/**
	 * @exists 判断文件是否存在
	 * @param appKey 验证app
	 * @param fileId key值
	 * @return
	 * @throws Exception
	 */
	public boolean exists(String appKey,String fileId) throws Exception{
		// Checks with the given app key instead of the one held here; the secret is still the
		// authenticated one.
		return volansDao.exists(appKey,fileId);
	}
	
	/**
	 * 获取操作对象
	 * @param appKey
	 * @param appSecure
	 * @return
	 */
    public final static synchronized Volans getVolans(String appKey,String appSecure){
    	try {
			// The DAO constructor authenticates with the server; if that fails, the exception is
			// wrapped in RpcException and neither volansDao nor appKey changes.
			volansDao = new VolansDaoImpl(appKey,appSecure);
		} catch (Exception e) {
			throw new RpcException(e);
		}
    	// Set only after authentication succeeded, so appKey and volansDao stay a matching pair.
    	volans.appKey = appKey;
    	return volans;
    }
	
    /**
     * 获取操作对象
     * @param appKey
     * @param appSecure
     * @param hosts 指定服务器 ip:端口,
     * @return
     */
    @Deprecated
    public final static synchronized Volans getVolans(String appKey,String appSecure,String hosts){
    	try {
			// The host list goes to a process-wide client singleton before authenticating.
			volansDao = new VolansDaoImpl(appKey,appSecure,hosts);
		} catch (Exception e) {
			throw new RpcException(e);
		}
    	volans.appKey = appKey;
    	return volans;
    }
}
