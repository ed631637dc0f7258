/*
 * Downloads one URL to a file on a background thread and reports progress, completion or failure
 * through a Handler. start() spawns the thread, which streams the response into a ".tmp" file
 * beside the target and renames it to the target name once the stream ends. Each step posts a
 * Message to DownloadHandler, which runs on the thread whose Looper it was bound to and forwards
 * to DownloadListener. Every failure path, including any exception, ends in one DOWNLOAD_FAILED
 * message.
 */
package com.velvirex.common.filedownloader;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvirex.common.utility.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley不能下载文件，简单实现一个下载器
 * 
 */
public class FileDownloader {
	
	/**
	 * Message.what codes shared between the download thread and DownloadHandler.
	 */
	private static int DOWNLOAD_ONGOING = 1;
	private static int DOWNLOAD_FINISH = 2;
	private static int DOWNLOAD_FAILED = 3;
	
	/**
	 * Bundle keys for the two longs in each progress message.
	 */
	private static String TOTAL_SIZE = "totalSize";
	private static String DOWNLOAD_SIZE = "downloadSize";
	
	/**
	 * Connect and read timeout in milliseconds, 30 seconds each.
	 */
	private static int TIME_OUT = 30 * 1000;
	
	private static int BUFFER_SIZE = 4096;
	
	private String url;
	private String toFilePath;
	
	private DownloadHandler handler;
	
	public FileDownloader(String url, String toFilePath, DownloadListener listener) {
		this.url = url;
		this.toFilePath = toFilePath;
		// Handler's no-argument constructor binds to the calling thread's Looper, so this must be
		// constructed on a thread that has one, such as the main thread, and listener callbacks
		// then run there.
		handler = new DownloadHandler(listener);
	}
	
	public void start(){
		new Thread(){
			@Override
			public void run() {
				try {
					// Requires mounted external storage; otherwise it fails at once without
					// opening a connection.
					if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
						String tmpUrl = StringUtils.fullUrl(url);
						URL downloadUrl = new URL(tmpUrl);
						Log.d("tuotian","download url: " + tmpUrl);
						HttpURLConnection conn = (HttpURLConnection)downloadUrl.openConnection();
						conn.setConnectTimeout(TIME_OUT);
						conn.setReadTimeout(TIME_OUT);
						// getContentLength returns -1 when the server sends no length; that, like
						// a zero length, goes to the failure branch below.
						long totalSize = conn.getContentLength();
						if(totalSize > 0){
							InputStream in = conn.getInputStream();
							// Splits at the last "/": "/sdcard/app/x.apk" gives directory
							// "/sdcard/app" and name "x.apk". A path with no "/" makes
							// substring(0, -1) throw, which the outer catch reports as failure.
							int lastBackslashIndex = toFilePath.lastIndexOf("/");
							String filePath = toFilePath.substring(0,lastBackslashIndex);
							String fileName = toFilePath.substring(lastBackslashIndex + 1);
							File file = new File(filePath);
							file.mkdirs();
							File tmpFile = new File(file, fileName + ".tmp");
							// Removes a temp file left by an earlier run before writing a new one.
							tmpFile.delete();
							FileOutputStream fos = new FileOutputStream(tmpFile);
							BufferedInputStream bis = new BufferedInputStream(in);
							int len = 0;
							byte[] bufferary = new byte[BUFFER_SIZE];
							long downloadSize = 0;
							try {
								while((len = bis.read(bufferary)) != -1){
									fos.write(bufferary,0, len);
									downloadSize = downloadSize + len;
									Bundle bundle = new Bundle();
									bundle.putLong(TOTAL_SIZE, totalSize);
									bundle.putLong(DOWNLOAD_SIZE, downloadSize);
									Message message = new Message();
									message.setData(bundle);
									message.what = DOWNLOAD_ONGOING;
									// One progress message per read, so at most BUFFER_SIZE bytes
									// between updates; downloadSize is the running total.
									handler.sendMessage(message);
								}
							} finally {
								// Streams and connection are closed even when a read or write
								// throws; the exception then reaches the outer catch.
								fos.close();
								bis.close();
								in.close();
								conn.disconnect();
							}
							
							File outputFile = new File(file, fileName);
							if(outputFile.exists()){
								// An existing target is removed so the rename can take its place.
								outputFile.delete();
							}
							// Only a successful rename counts as finished; otherwise the data
							// stays in the .tmp file and failure is reported.
							boolean renameSuccess = tmpFile.renameTo(outputFile);
							if(renameSuccess){
								Log.d("tuotian","download finish");
								Message message = new Message();
								message.what = DOWNLOAD_FINISH;
								handler.sendMessage(message);
							}else{
								Log.d("tuotian","download failed");
								Message message = new Message();
								message.what = DOWNLOAD_FAILED;
								handler.sendMessage(message);
							}
						}else{
							Log.d("tuotian","download failed");
							Message message = new Message();
							message.what = DOWNLOAD_FAILED;
							handler.sendMessage(message);
						}
					}else{
						Log.d("tuotian","download failed: external storage not mounted");
						handler.sendEmptyMessage(DOWNLOAD_FAILED);
					}
				}catch (Exception e) {
					// Any exception, such as a malformed URL or an I/O error, is reported as
					// DOWNLOAD_FAILED.
					Log.d("tuotian","download failed");
					e.printStackTrace();
					Message message = new Message();
					message.what = DOWNLOAD_FAILED;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	
	/**
	 * Turns worker-thread messages into listener calls on the Handler's thread; with a null
	 * listener every message is ignored.
	 */
	public static class DownloadHandler extends Handler{
		
		private DownloadListener listener;
		
		public DownloadHandler(DownloadListener listener){
			this.listener = listener;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            
            // 根据下载状态回调监听器
            if (msg.what == DOWNLOAD_ONGOING) {
            	long totalSize = msg.getData().getLong(TOTAL_SIZE);
            	long downloadSize = msg.getData().getLong(DOWNLOAD_SIZE);
            	if(listener != null){
            		listener.downloadProgress(totalSize, downloadSize);
            	}
            }else if(msg.what == DOWNLOAD_FINISH){
            	if(listener != null){
            		listener.downloadFinish();
            	}
            }else if(msg.what == DOWNLOAD_FAILED){
            	if(listener != null){
            		listener.downloadFailed();
            	}
            }
        }
	}
	
	
	public interface DownloadListener{
		/**
		 * totalSize is the response's Content-Length and downloadSize the bytes written so far,
		 * both in bytes.
		 */
		public void downloadProgress(long totalSize, long downloadSize);
		public void downloadFinish();
		public void downloadFailed();
	}
}
