/*
 * Static, lazily cached facts about the running app and its session. It reads the channel id from
 * the "cn" asset, the version name and code from PackageManager, and an MD5 hex fingerprint of the
 * signing certificate, and it holds the tokens and the VIP flag kept in SettingsWrapper. Lookups
 * reach the Context through AppEntry.getContext, so they return empty or zero results until
 * AppEntry.setContext has run. The caches treat an empty string or zero as not yet computed, so a
 * failed lookup is retried on the next call rather than remembered.
 */
package com.zenvevan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenvevan.settings.SettingsWrapper;
import com.umeng.commonsdk.statistics.common.MLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppInfo {

	public static final String UNLOCK_SHARE_CHANNEL = "600177";
	private static final String DEFAULT_CHANNEL = "000000";
	
	private static int mAppVersion;
	private static String mVersionName;
	private static String mSigntureMd5;
	private static String mChannelId;

	public static String getChannelId() {
		// Only a non-empty channel is cached; when the asset is missing or blank the default is
		// returned uncached, so the asset is read again on every later call.
		if (!TextUtils.isEmpty(mChannelId)) {
			return mChannelId;
		}

		AppInfo.mChannelId = getAssetFile("cn");
		if (TextUtils.isEmpty(AppInfo.mChannelId)) {
			return DEFAULT_CHANNEL;
		}
		return AppInfo.mChannelId;
	}

	public static String getVersionName(Context context) {
		if (!TextUtils.isEmpty(mVersionName)) {
			return mVersionName;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		if (null != pm) {
			try {
				packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) {
			}
		}
		// A missing package or a null versionName becomes "", which the check above treats as
		// uncached, so the lookup repeats next time.
		mVersionName = packageInfo == null || packageInfo.versionName == null ? ""
				: packageInfo.versionName;
		return mVersionName;
	}

	public static int getCurrentVersion(Context context) {
		// Zero marks the value as not loaded, so an app whose versionCode really is 0 is queried
		// on every call.
		if (mAppVersion != 0) {
			return mAppVersion;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo == null) {
				return mAppVersion;
			} else {
				mAppVersion = packageInfo.versionCode;
			}
		} catch (Throwable ignore) {
		}

		return mAppVersion;
	}

	public static int getHostVersion() {
		return AppInfo.HOST_CLIENT_VERSION;
	}

	private static final int HOST_CLIENT_VERSION = 1;

	public static int getMaxHeapSize() {
		try {
			ActivityManager	manager = (ActivityManager) AppEntry.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The memory class is the per-app heap limit in megabytes; any failure, including a
			// null context, yields 0.
			return manager.getMemoryClass();
		} catch (Throwable ignore) {

		}
		return 0;
	}

	public static synchronized String getSigntureMD5() {
		if (!TextUtils.isEmpty(mSigntureMd5)) {
			return mSigntureMd5;
		}

		try {
            Context ctx = AppEntry.getContext();

                PackageManager pm = ctx.getPackageManager();

			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is used: its bytes are parsed as an X.509 certificate, and
			// the MD5 of the encoded certificate becomes a 32-character lowercase hex string.
			Signature[] signatures = pi.signatures;
			X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(c.getEncoded());
			mSigntureMd5 = encodeHex(digest.digest());
		} catch (Exception e) {
			mSigntureMd5 = "";
		}

		return mSigntureMd5;
	}

	private static String encodeHex(byte[] data) {
		if (data == null) {
			return null;
		}
		final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();
		int l = data.length;
		StringBuilder builder = new StringBuilder(l << 1);
		for (byte aData : data) {
			// Masking with 0xF0 before the unsigned shift keeps negative bytes in range: byte -1
			// gives 0xF0 >>> 4 = 15, 'f', then 0x0F & -1 = 15, 'f', so "ff".
			builder.append(DIGITS_LOWER[(0xF0 & aData) >>> 4]);
			builder.append(DIGITS_LOWER[0x0F & aData]);
		}
		return builder.toString();
	}

	public static final String getAssetFile(String assetName) {
        BufferedReader reader = null;
        InputStream is = null;
        InputStreamReader inputReader = null;
        String result = "";
        try {
            Context ctx = AppEntry.getContext();

            if (ctx == null) {
                return result;
            }
            AssetManager am = ctx.getAssets();
            is = am.open(assetName);
            if (is != null) {
                inputReader = new InputStreamReader(is);
                reader = new BufferedReader(inputReader, 32);
                // Only the first line is read and trimmed. An empty file makes readLine return
                // null, which is passed back as null, while a missing context or an IOException
                // gives "".
                result = reader.readLine();
                if (result != null) {
                    result = result.trim();
                }
            }
        } catch (IOException e) {
            MLog.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

	public static String getVersionNameByCode(int code){
		if (code<100){
			return null;
		}
		String version=code+"";
		char[] codeArray = version.toCharArray();
		try {
			version = codeArray[0]+"."+codeArray[2]+"."+codeArray[3]+"."+new String(codeArray, 4, codeArray.length - 4);
		}catch (Exception e){
			e.printStackTrace();
		}
		return version;
	}

	public static String getPackageName(){
		return MainActivity.sAppPkg;
	}

	public static String getToken() {
		// A saved login token wins; otherwise the device token stored by AppEntry's device login
		// is used.
		if (!TextUtils.isEmpty(SettingsWrapper.getInstance().getSaveAccessLoginToken())) {
			return SettingsWrapper.getInstance().getSaveAccessLoginToken();
		}
		return SettingsWrapper.getInstance().getDeviceAccessLoginToken();
	}

	public static boolean isVip() {
		if(SettingsWrapper.getInstance().getSaveAccessLoginIsVip() == 1) {
			return true;
		}
		return false;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getAccountSystemToken() {
		// Prefers the third-party account token, falling back to the device token saved by
		// AppEntry's registration callback.
		if (!TextUtils.isEmpty(SettingsWrapper.getInstance().getUserThirdToken())) {
			return SettingsWrapper.getInstance().getUserThirdToken();
		}
		return SettingsWrapper.getInstance().getUserDeviceToken();
	}

	public static String getChannelId2() {
		return "0";
	}
}
