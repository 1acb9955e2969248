/*
 * Android helpers that LibAgent uses to copy text to the clipboard and to launch the system
 * installer for a downloaded APK. Every method goes through the static s_instance, which must hold
 * the running Activity before any call. installApk loosens permissions on the APK and its folder.
 * On Android 7 and later it wraps the file in a FileProvider content URI, and on Android 8 and
 * later it first checks the unknown-sources permission. When that permission is missing, it opens
 * settings and stops, so installApk must be called again after the user grants it.
 */
package com.org.lib;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public final class NativeUtils {
	
	static Activity s_instance;

	public static void LOG() {
		Log.d("Test","NativeUtils Log print");
	}

	/**
	 * Posts to the UI thread, so the clipboard is written after this method returns.
	 */
	public static void copyText(final String text)
	{
			s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					  ClipboardManager clip = (ClipboardManager) s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
					  clip.setText(text);
				}
			});

	}



	/**
	 * Holds the last requested path. It is overwritten on every call, even when installApk stops
	 * at the permission check.
	 */
	static String INSTALL_URL = "";// 安装包的路径

	/**
	 * Request code passed to startActivityForResult when the install-source settings screen is
	 * opened.
	 */
	static int INSTALL_PERMISS_CODE = 10000;
	public static void installApk(String url) {
		Log.d("jswrapper","installApk url::"+url + "|" + INSTALL_URL);
		INSTALL_URL = url;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		chmodAllPermission(url);
		// For "/sdcard/dl/game.apk", the folder "/sdcard/dl" also gets mode 0755, so the installer
		// can reach the file. A path without a slash skips this step.
		int index = url.lastIndexOf("/");
		if (index != -1){
			String tempDirPath = url.substring(0, index);
			chmodAllPermission(tempDirPath);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 如果SDK版本>=24
			if (!checkOpenInstallPermission()){
				return;
			}
			// For "/sdcard/dl/game.apk" this gives fileName "game.apk", and dirPath becomes
			// "/sdcard/dl/".
			String fileName = url.substring(url.lastIndexOf("/")+1); // 获取文件名
			String dirPath = url.replace(fileName,""); // 获取文件文件所在根目录
			File file = new File(dirPath,fileName);
			/*** 将file转换为uri
			 *  1：设置apk的URI,转换uri
			 * FileProvider是一种特殊的ContentProvider。原理是内容提供者。应用数据访问共享。
			 * 参数二一定要和Manifest 文件中的authorities 一致, 否则FileProvider.getUriForFile()会出如下错误
			 * IllegalArgumentException: Failed to find configured root that contains ...
			 *  以及java.lang.SecurityException: Provider must not be null
			 */
			Uri apkUri = FileProvider.getUriForFile(s_instance,s_instance.getPackageName() +".fileprovider", file);
			//添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			/*** 2：设置安装帮助文件的URI  */
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}else{
			intent.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.android.package-archive");
		}

		// Both branches reach this call. Below Android 7 the intent carries a plain file URI
		// instead of a content URI.
		s_instance.startActivity(intent); // 启动安装程序
	}


	private static void  chmodAllPermission(String path){
		File file = new File(path);
		if (!file.exists()){
			return;
		}
		// API 21 and later uses Os.chmod with octal 0755, which gives the owner full access and
		// everyone else read and execute. Older versions use File setters instead: read and
		// execute for everyone, write removed for all users and then restored for the owner only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Os.chmod(path, 0755);
			} catch (ErrnoException e) {
				e.printStackTrace();
			}
		}else{
			file.setExecutable(true, false);
			file.setReadable(true, false);
			file.setWritable(false, false);
			file.setWritable(true, true);
		}
	}

	/**
	 * 判断是否有安装权限
	 */
	public static boolean checkOpenInstallPermission() {
		// Below Android 8 this returns true without checking, since the per-app unknown-sources
		// permission starts at that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 先获取是否有安装未知来源应用的权限
			boolean haveInstallPermission = isHasInstallPermissionWithO();
			if (haveInstallPermission) {
				Log.v("NativeUtil", "hasInstallPermission");
			}else{
				Log.v("NativeUtil", "no hasInstallPermission");
			}
			if (!haveInstallPermission) {
				startInstallPermissionSettingActivity();
				return false;
			}
		}
		return true;
	}

	public static void startInstallPermissionSettingActivity() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("package:" + s_instance.getPackageName()));
		// 告诉系统要启动管理未知应用程序安装的界面
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		}else{
			intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
		}
		s_instance.startActivityForResult(intent,INSTALL_PERMISS_CODE);
		Toast.makeText(s_instance,"请打开未知应用安装权限",Toast.LENGTH_SHORT).show();
	}

	/**
	 * canRequestPackageInstalls exists only from API 26, so callers must guard it with the O check
	 * as checkOpenInstallPermission does.
	 */
	public static boolean isHasInstallPermissionWithO() {
		PackageManager packageManager = s_instance.getPackageManager();
		return packageManager.canRequestPackageInstalls();
	}


	/**
	 * Errors such as a missing source path are printed and swallowed, so the caller gets no sign
	 * of failure.
	 */
	public static void renameDir(String srcPath,String newPath){
		Log.d("NativeUtils","renameDir");
		try {
			Os.rename(srcPath,newPath);
		} catch (ErrnoException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the application label of the running package, read through the application context's
	 * package manager.
	 */
	public static String getAppName() {
		PackageManager pm = null;
		ApplicationInfo appInfo = null;
		try {
			pm = s_instance.getApplicationContext().getPackageManager();
			appInfo = pm.getApplicationInfo(s_instance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) pm.getApplicationLabel(appInfo);
	}

}
