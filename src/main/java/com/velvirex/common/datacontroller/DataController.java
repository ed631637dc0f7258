/*
 * Reads and writes app-wide values in Android SharedPreferences, always through the application
 * context from MainApplication. Most values live in the file named by preferenceKey; the server
 * address alone lives in the file named by StorageModule.preferenceKey. The two dialog checks
 * build per-version keys by appending versionCode, so each app version has its own check date and
 * its own forced-update flag. shouldShowUpdateDialog and shouldShowFreeUpdateDialog can write as
 * well as read in one call, so calling them changes stored state. Writes use apply(), which
 * updates the in-memory preferences at once and persists them in the background.
 */
package com.velvirex.common.datacontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvirex.AppDef;
import com.velvirex.MainApplication;
import com.velvirex.module.StorageModule;

import java.util.Date;

/**
 *
 * 框架化的数据交互管理类
 * 
 */
public class DataController {
	
	/**
	 * log标签
	 */
	private static final String TAG = "--DataController--";
	
	/**
	 * 单例对象
	 */
	private static DataController mInstance = null;

	/**
	 * 获取单例对象
	 * 
	 * @return 返回对象引用
	 */
	public static DataController sharedInstance() {
		// Creates the single instance on first call; every method below is static, so the instance
		// carries no state.
		if (mInstance == null) {
			mInstance = new DataController();
		}
		return mInstance;
	}
	
	/**
	 * 保护方法，禁止外部初始化调用，保证调用安全性
	 */
	protected DataController() {
	}

	/**
	 *  prefenrence文件名
	 */
	private static String preferenceKey = "TuoTianFileCache";
	
	/**
	 * 获取首本的VersionCode
	 * 
	 * @return  在preference中设置了该项时返回存储的值，否则返回-1
	 */
	public static int getFirstVersionCode() {
        Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // -1 comes back until saveFirstVersionCode has stored a value under this key.
        return sharedRef.getInt("CarrentFirstVersionCode", -1);
	}
	
	/**
	 * 保存首本的VersionCode号
	 * 
	 * @param firstVersion
	 *            启动VersionCode
	 */
	public static void saveFirstVersionCode(int firstVersion) {
		Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedRef.edit();
        
        editor.putInt("CarrentFirstVersionCode", firstVersion);
        // apply() persists asynchronously, but a getFirstVersionCode call right after already sees
        // the new value because the in-memory map is updated immediately.
        editor.apply();
	}
	
	/**
	 * 获取首次启动时间
	 * 
	 * @return 启动应用时间 在preference中设置了该项时返回存储的值，否则返回-1
	 */
	public static long getFirstOpenApp() {
        Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // Same -1 default as getFirstVersionCode; the stored long is whatever saveFirstOpenApp was
        // given, in the caller's unit.
        return sharedRef.getLong("CarrentFirstOpenApp", -1);
	}
	
	/**
	 * 保存首次启动时间
	 * 
	 * @param firstOpenApp
	 *            启动日期
	 */
	public static void saveFirstOpenApp(long firstOpenApp) {
		Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedRef.edit();
        
        editor.putLong("CarrentFirstOpenApp", firstOpenApp);
        editor.apply();
	}
	
	/***************************************** serverName *****************************************/
	/**
	 * 获取serverName
	 * 
	 * @return server地址
	 */
	public static String getServerAddress() {
		Context ctx = MainApplication.getAppContext();
		SharedPreferences sharedRef = ctx.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
		// Falls back to AppDef.kAPIServerAddress while nothing has been saved under
		// AppDef.kServerUrlKey.
		return sharedRef.getString(AppDef.kServerUrlKey, AppDef.kAPIServerAddress);
	}
	   
    /**
     * 设置serverName
     *
     * @param server
     *            服务器地址字符串
     */
    public static void setServerAddress(String server) {
        Context ctx = MainApplication.getAppContext();
        // Writes to StorageModule's preference file, the same one getServerAddress reads, not to
        // this class's preferenceKey file.
        SharedPreferences sharedRef = ctx.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedRef.edit();
        
        try {
            editor.putString(AppDef.kServerUrlKey, server);
        } catch (Exception e) {
        }
                
        editor.apply();
    }
    
    /***************************************** 升级检查日期判断 *****************************************/
    
    /**
     * 保存升级检查的日期(Unix秒数)
     * 
     * @param versionCode
     *          版本数字序号
     */
    public static void saveCheckUpdateDate(int versionCode) {
        
        // 获取当前日期距离1970年1月1日的秒数
        Date date = new Date();
        // Milliseconds divided by 1000 give whole seconds since the epoch, the unit
        // shouldShowUpdateDialog compares against.
        long days = (date.getTime() / 1000);
        
        Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedRef.edit();
        
        // The key is per version, e.g. versionCode 12 gives "checkUpdateDate_12", so a new version
        // starts with no saved date.
        editor.putLong("checkUpdateDate_" + versionCode, days);
        editor.apply();
    }
    
    /**
     * 获取升级检查的日期
     * 
     * @return 升级检查日期(Unix秒数)，未保存时返回0
     */
    public static long getCheckUpdateDate(int versionCode) {
       
        Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // 0 means never saved; shouldShowUpdateDialog treats any value not above 0 as a first
        // visit.
        long lastCheck = sharedRef.getLong("checkUpdateDate_" + versionCode, 0);

        return lastCheck;        
    }
    
    /**
     * 根据保存的升级检查日期判断是否需要升级检查
     * 
     * @return 是否需要升级检查
     */
    public static boolean shouldShowUpdateDialog(int versionCode) {
        
        boolean result = false;
        
        // 读取之前的检查日期
        long lastCheck = getCheckUpdateDate(versionCode);
        
        // 如果之前有保存检查日期的话
        if (lastCheck > 0) {
            // 获取当前日期距离1970年1月1日的秒数
            Date date = new Date();
            // Current time in seconds, the same unit saveCheckUpdateDate stores.
            long currentSec = (date.getTime() / 1000);
            
            // 24小时以后结果为true
            if (((currentSec - lastCheck) >= 24 * 60 * 60)) {
                // True once at least 86400 seconds have passed, e.g. saved 1000 and now 87400
                // gives exactly 86400 and true. The saved date is not refreshed here, so later
                // calls keep returning true until saveCheckUpdateDate runs again.
                result = true;
            } else {
                result = false;
            }
            
        } else {
            // 没有保存检查日期，说明是首次进入，保存日期，返回false
            saveCheckUpdateDate(versionCode);
            // The first call for a version records now and answers false, so true can first come a
            // day later.
            result = false;
        }
        
        return result;
    }
    
    /***************************************** 强更检查日期判断 *****************************************/
    
    /**
     * 保存强更检查的标识
     */
    public static void saveHasShowFreeUpdateDialog(int versionCode) {
        Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedRef.edit();
        
        // Only true is ever written and nothing in this class clears it, so the flag stays set for
        // that versionCode.
        editor.putBoolean("hasShowfreeUpdate_" + versionCode, true);
        editor.apply();
    }
    
    /**
     * 获取强更检查的标识
     */
    public static boolean getHasShowFreeUpdateDialog(int versionCode) {
        
        Context ctx = MainApplication.getAppContext();
        SharedPreferences sharedRef = ctx.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // False until saveHasShowFreeUpdateDialog has run for this versionCode.
        return sharedRef.getBoolean("hasShowfreeUpdate_" + versionCode, false);
    }
    
    /**
     * 根据保存的强更检查标识判断是否需要弹出强更框
     * 
     * @return 是否需要强更检查
     */
    public static boolean shouldShowFreeUpdateDialog(int versionCode) {

        boolean result = false;
        
        // 读取之前是否弹出过强更对话框的标识
        boolean hasShown = getHasShowFreeUpdateDialog(versionCode);
        
        // 没有弹出过的话，保存标识，返回true
        if (hasShown == false) {
            // The flag is saved before returning true, so only the first call per versionCode
            // returns true and every later one returns false.
            saveHasShowFreeUpdateDialog(versionCode);
            result = true;
        } else {
            // 已经弹出过，返回false
            result = false;
        }
        
        return result;
    }
}
