package com.velvirex.checkupdate.vo;

/**
 * 版本检查更新result
 * 
 */
public class ApkUpdateResult {
	
	/**
	 * 版本号
	 */
	public String  version;
	
	/**
	 * 版本数字序号
	 */
	public int version_code;
	
	/**
	 * 信息
	 */
	public String message;
	
	/**
	 * 下载地址
	 */
	public String url;
	
	/**
	 * 是否强制更新
	 */
	public boolean force;
	
}
