/*
 * Decides heuristically whether the device is rooted by running checks in order and stopping at
 * the first hit. Missing OTA certificates, any listed su binary or any writable listed directory
 * each return true at once. Only when all of these pass does it ask PackageManager about the
 * listed packages, which needs UnityPlayer.currentActivity to be set.
 */
package jp.co.telbenor.ctplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class RootCheck {
	
	private static final String TAG = "RootCheck";

	/**
	 * Finding neither file counts as rooted.
	 */
	private static final String[] otacertsPaths = {
			"/etc/security/otacerts.zip",
			"/system/etc/security/otacerts.zip"
		};

	private static final String[] suPaths = {
			"/system/bin/su",
			"/system/xbin/su",
			"/sbin/su",
			"/system/su",
			"/system/bin/.ext/.su",
			"/system/usr/we-need-root/su-backup",
			"/system/xbin/mu",
			"/system/bin/sx",
			"/system/xbin/sx",
			"/sbin/sx",
			"/system/sx",
		};

	/**
	 * Each of these is expected to deny writes to the app, so any writable one counts as rooted.
	 */
	private static final String[] readOnlyDirectories ={
			"/data",
			"/",
			"/system",
			"/system/bin",
			"/system/sbin",
			"/system/xbin",
			"/vendor/bin",
			"/sys",
			"/sbin",
			"/etc",
			"/proc",
			"/dev",
		};

	private static final String[] packageNames ={
			"com.noshufou.android.su",
			"eu.chainfire.supersu",
			"stericson.busybox",
			"de.robv.android.xposed.installer",
			"com.keramidas.TitaniumBackup",
			"com.thirdparty.superuser",
			"com.koushikdutta.superuser",
			"com.zachspong.temprootremovejb",
			"com.ramdroid.appquarantine"
		};

	public static boolean isRooted(){
		boolean isRooted = true;

		//zip がひとつでも存在するかチェック
		//otacerts.zipが存在しない場合はここで処理が終わる。
		for( String path : otacertsPaths ){
			boolean isExist = (new File(path)).exists();
			if (isExist) {
				isRooted = false;
				break;
			}
		}
		// isRooted stays true only when neither zip was found.
		if( isRooted ){
			Log.w(TAG, "not found 'otacerts.zip'");
			return isRooted;
		}

		//SUコマンドを使ってそうなパターン存在している
		//端末は当たりにする
		isRooted = true;
		for( String path : suPaths ){
			boolean isExist = (new File(path)).exists();
			if (isExist) {
				Log.w(TAG, "found '" + path + "'");
				return isRooted;
			}
		}

		//書き込み可能なパーティションが見つかったら
		//端末は当たりにする
		isRooted = true;
		for( String directory : readOnlyDirectories ){
			File file = new File(directory);
			if( file.exists() && file.canWrite() ){
				Log.w(TAG, "writable '" + directory + "'");
				return isRooted;
			}
		}

		//既知のroot化に使うアプリケーションがインストールされているか確認する
		isRooted = false;
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		PackageManager pkgmanager = context.getPackageManager();
		for (String packageName : packageNames) {
			try {
				// getApplicationInfo throws NameNotFoundException for a package that is not
				// installed, which is the normal path. The first installed one found ends the
				// loop.
				pkgmanager.getApplicationInfo(packageName, 0);
				Log.w(TAG, "found '" + packageName + "'");
				isRooted = true;
				break;
			} catch (PackageManager.NameNotFoundException e) {
				// 未インストール
			}
		}

		return isRooted;
	}
}
