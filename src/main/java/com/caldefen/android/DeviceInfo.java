package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.caldefen.android.support.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one snapshot of device facts taken when the object is built. The fields are serialized
 * under their JsonKey names, and nothing here refreshes them afterwards.
 */
public final class DeviceInfo {
	private static DeviceInfo instance;

	private static final byte[] keyBytes = {
	83, -84, 52, -26, -50, 20, 4, -13, 36, -17, 6, -9, 27, -20, -15, 23, -78, -6, -7, -1, -51, -5, 10, 13, -1, -11, 37, -21, 31, -35, -3,
	1, 21, -9, 2, 9, 3, 37, -45, 2, -1, -43, 13, -11, 12, -12, 5, 8, 7, 56, -57, -3, -4, 17, -7, -4, 72, -51, 4, -17, 17, 0, -6, -1, -5,
	77, -28, 13, -18, 9, 13, -3, 5, -11, 33, -16, 0, -15, 13, -11, 15, -9, -3, -11, 12, -12, 5, 8, 7, -32, -53, 7, 17, -12, 4, 0, 2, -11, 12,
	-12, 5, 8, 7, 56, -57, -3, -4, 17, -7, -4, 72, -49, 0, -15, 13, -4, 3, 66, -29, 14, -6, -3, -41, 11, -37, 7, 16, -3, 12, -9, -6
	};

	// Builds a string from the deltas stored in keyBytes
	private final static String decode(int keyIndex, int offset, int skew){
		// Output length is 32 - offset. The first char is 119 - skew, and each later char adds 2
		// minus the next keyBytes entry, read from keyIndex + 4 onward. A length of 0 or less
		// throws, as does reading past the table end. Each byte becomes one char with a zero high
		// byte.
		int s = keyIndex + 4;
		int len = 32 - offset;
		int k = 119 + (0 - skew);
		byte[] chars = new byte[len];
		for(int i = 0; ; ) {
			chars[i] = (byte)k;
			if (++i == len) {
				return new String(chars, 0).intern();
			}
			k += (0-keyBytes[s++]) + 2;
		}
	}

	/**
	 * Zero returns the same placeholder string used elsewhere for unknown values. Otherwise the
	 * largest unit whose value is strictly above 1 is chosen, stepping by 1024. Example: 1,572,864
	 * bytes gives 1536 KB and 1.5 MB, so the MB branch is used. Exactly 1024 bytes gives dKb == 1,
	 * which fails the > 1 test, so it prints as 1024 in the byte unit. Negative input also lands
	 * in the byte branch.
	 */
	private final static String formatBytes(long bytes) {
		String formattedSize = decode(70, 0-keyBytes[118], 0-keyBytes[122]);
		if(bytes != 0) {
			final double dByte = (bytes), dKb = dByte/(1<<0xA), dMb = dKb/(1<<0xA),
				dGb = dMb/(1<<0xA), dTb = dGb/(1<<0xA);
			String fileSize, fileSizeUnit;
			final DecimalFormat df = new DecimalFormat(decode(90, 0-keyBytes[66], keyBytes[56] - 1));

			if (dTb > 1) {fileSize = df.format(dTb); fileSizeUnit = decode(keyBytes[61], 0-keyBytes[118], 'W');}
			else if (dGb > 1) {fileSize = df.format(dGb); fileSizeUnit = decode(120, 0-keyBytes[118], 'W');}
			else if (dMb > 1) {fileSize = df.format(dMb); fileSizeUnit = decode(keyBytes[26], 0-keyBytes[118], 'W');}
			else if (dKb > 1) {
				fileSize = df.format(dKb);
				fileSizeUnit = decode(118, 0-keyBytes[118], 'W');
			}
			else {fileSize = df.format(dByte); fileSizeUnit = decode(0x55, 0-keyBytes[3], 'W');}
			formattedSize = (fileSize).concat(fileSizeUnit);
		}
		return formattedSize;
	}
	/**
	 * Starts from the DisplayMetrics size, then tries a Display method looked up by name that
	 * fills a Point. If that call fails for any reason, the metrics size is kept.
	 */
	private final static String getScreenDiagonal(Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(decode(122, 0-keyBytes[3], keyBytes[61]));
		if (windowManager != null) {
			final Display display = windowManager.getDefaultDisplay(); final DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics); int realScreenHeight = outMetrics.heightPixels;
			int realScreenWidth = outMetrics.widthPixels;
			try {
				final Point point = new Point(); Display.class.getMethod(decode(keyBytes[34], keyBytes[32], keyBytes[126]), Point.class).invoke(display, point);
				realScreenHeight = point.y;
				realScreenWidth = point.x;
			} catch (Exception e) {decode(keyBytes[53], keyBytes[123], keyBytes[35]); Log.getStackTraceString(e);
			}
			final DisplayMetrics metrics = new DisplayMetrics(); windowManager.getDefaultDisplay().getMetrics(metrics);
			final float ppiw = metrics.xdpi;
			// An int divided by a float is float division, so fractional inches are not truncated.
			final double widthPPIFactor = realScreenWidth/ppiw;
			final float ppih = metrics.ydpi;  //vertical pixels per inch
			final double heightPPIFactor = realScreenHeight/ppih;
			// Example: 1080 x 1920 at 480 dpi on both axes gives 2.25 and 4.0 inches, so the
			// diagonal is sqrt(5.0625 + 16), about 4.59.
			final double widthInches = Math.pow(widthPPIFactor, 0 + (2)),
			heightInches = Math.pow(heightPPIFactor, 2 + (0)), diagonalInches = Math.sqrt(widthInches + heightInches);
			final String diagColor = String.format(decode(keyBytes[119], 0-keyBytes[66], keyBytes[0] - 1), (diagonalInches));
			return diagColor;
		}
		// With no window manager, the result is the same placeholder as formatBytes(0).
		return decode(70, 0-keyBytes[118], 0-keyBytes[122]);
	}

	/**
	 * Adds one entry per launchable activity whose app lacks FLAG_SYSTEM. An app with two such
	 * activities is added twice, because the list is not deduplicated. If an exception occurs,
	 * whatever was collected so far is returned.
	 */
	private ArrayList getNonSystemPackages(Context context) {
		final ArrayList list = new ArrayList();
		try {
			final Intent mainIntent = new Intent(decode(0x5D, keyBytes[10], keyBytes[10]|16), null);
			mainIntent.addCategory(decode(39, keyBytes[61], keyBytes[61]|0x16));
			// 0x10200000 is FLAG_ACTIVITY_NEW_TASK (0x10000000) combined with
			// FLAG_ACTIVITY_RESET_TASK_IF_NEEDED (0x00200000).
			mainIntent.setFlags(0x10200000);
			final List<ResolveInfo> installedActivityList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
			for (ResolveInfo info : installedActivityList) {
				ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
				boolean checkFirst = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
				if (!checkFirst) {
					list.add(applicationInfo.packageName);
				}
			}
		} catch (Exception ex) {
			decode(keyBytes[53], keyBytes[123], keyBytes[35]);
		}
		return list;
	}

	@JsonCodec.JsonKey("deviceModel")
	private String deviceModel;
	@JsonCodec.JsonKey("deviceType")
	private String deviceType;
	@JsonCodec.JsonKey("deviceArchitecture")
	private String deviceArchitecture;
	@JsonCodec.JsonKey("deviceProcessor")
	private String deviceProcessor;
	@JsonCodec.JsonKey("deviceRAM")
	private String deviceRAM;
	@JsonCodec.JsonKey("deviceInternalStorageTotalSpace")
	private String deviceInternalStorageTotalSpace;
	@JsonCodec.JsonKey("deviceInternalStorageUsedSpace")
	private String deviceInternalStorageUsedSpace;
	@JsonCodec.JsonKey("deviceInternalStorageAvailableSpace")
	private String deviceInternalStorageAvailableSpace;
	@JsonCodec.JsonKey("deviceExternalStorageTotalSpace")
	private String deviceExternalStorageTotalSpace;
	@JsonCodec.JsonKey("deviceExternalStorageAvailableSpace")
	private String deviceExternalStorageAvailableSpace;
	@JsonCodec.JsonKey("deviceExternalStorageUsedSpace")
	private String deviceExternalStorageUsedSpace;
	@JsonCodec.JsonKey("deviceScreenSize")
	private String deviceScreenSize;
	@JsonCodec.JsonKey("deviceScreenResolution")
	private String[] deviceScreenResolution;
	@JsonCodec.JsonKey("numberOfInstalledApps")
	private int numberOfInstalledApps;
	@JsonCodec.JsonKey("frequencyOfAppUsage")
	private String frequencyOfAppUsage;

	/**
	 * Every field is filled eagerly here. Each storage figure comes from its own StatFs read of
	 * the data directory, so used plus available need not add up exactly to total.
	 */
	private DeviceInfo(Context context) {
		deviceModel = Build.MODEL; 
		deviceType = decode(79, 25, 22);
		deviceArchitecture = Build.CPU_ABI;
		deviceProcessor = decode(70, 0-keyBytes[118], 0-keyBytes[122]);

		final ActivityManager activityManager = (ActivityManager) context.getSystemService(decode(keyBytes[56], 0 + ( keyBytes[15] + 1), (0 + ( keyBytes[15] + 1)) - 2));
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// If the service is missing, totalMem stays 0 and deviceRAM becomes the placeholder.
		if(activityManager != null)activityManager.getMemoryInfo(mi);
		final long ramAvailable = mi.totalMem; deviceRAM = formatBytes(ramAvailable);

		final File path1 = Environment.getDataDirectory(); final StatFs stat1 = new StatFs(path1.getPath());
		final long blockSize1 = stat1.getBlockSizeLong();
		final long totalBlocks = stat1.getBlockCountLong(); deviceInternalStorageTotalSpace = formatBytes(totalBlocks * blockSize1);

		final File path2 = Environment.getDataDirectory(); final StatFs stat2 = new StatFs(path2.getPath());
		final long blockSize2 = stat2.getBlockSizeLong();
		final long availableBlocks = stat2.getAvailableBlocksLong();
		final long totalBlocks2 = stat2.getBlockCountLong(); deviceInternalStorageUsedSpace = formatBytes((totalBlocks2 - availableBlocks) * blockSize2);

		final File path3 = Environment.getDataDirectory(); final StatFs stat3 = new StatFs(path3.getPath());
		final long blockSize3 = stat3.getBlockSizeLong();
		final long availableBlocks3 = stat3.getAvailableBlocksLong(); deviceInternalStorageAvailableSpace = formatBytes(availableBlocks3 * blockSize3);

		final String[] externalStorageStats = getExternalStorageStats(context);
		// Relies on getExternalStorageStats returning exactly three entries in the order total,
		// available, used.
		if (externalStorageStats.length == 3) {deviceExternalStorageTotalSpace = (externalStorageStats[0]);
		deviceExternalStorageAvailableSpace = (externalStorageStats[1]);
		deviceExternalStorageUsedSpace = (externalStorageStats[2]);
		} else {deviceExternalStorageTotalSpace = decode(70, 0-keyBytes[118], 0-keyBytes[122]);
		deviceExternalStorageUsedSpace = decode(70, 0-keyBytes[118], 0-keyBytes[122]);
		deviceExternalStorageAvailableSpace = decode(70, 0-keyBytes[118], 0-keyBytes[122]);}

		deviceScreenSize = getScreenDiagonal(context);

		final WindowManager windowManager = (WindowManager) context.getSystemService(decode(122, 0-keyBytes[3], keyBytes[61]));
		// If there is no window manager, both entries stay null.
		String[] screenResolution = new String[2];
		if (windowManager != null) {
			final Display display = windowManager.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			int width = point.y;
			int height = point.x;
			// The swap always makes width the shorter side, so a landscape 2400 x 1080 reading is
			// stored as 1080 and 2400.
			if(width > height) {
				int temp = height;
				height = width;
				width = temp;
			}
			screenResolution[0] = width + decode(keyBytes[44], 0-keyBytes[118], 'W');
			screenResolution[1] = height + decode(keyBytes[44], 0-keyBytes[118], 'W');
		}
		deviceScreenResolution = screenResolution;
		numberOfInstalledApps = getNonSystemPackages(context).size();
		frequencyOfAppUsage = decode(70, 0-keyBytes[118], 0-keyBytes[122]);
	}

	/**
	 * The first call's context decides every value. Later calls return that same cached object and
	 * ignore their argument.
	 */
	public static DeviceInfo getInstance(Context context) {
		if(instance == null)instance = new DeviceInfo(context);
		return instance;
	}

	/**
	 * Returns three placeholders unless getExternalFilesDirs lists exactly two directories and the
	 * second one exists. Any exception also leaves the placeholders in place.
	 */
	private  String[] getExternalStorageStats(Context context) {
		String [] externalStorageStats = new String[3]; externalStorageStats[0] = decode(70, 0-keyBytes[118], 0-keyBytes[122]); externalStorageStats[1] = decode(70, 0-keyBytes[118], 0-keyBytes[122]); externalStorageStats[2] = decode(70, 0-keyBytes[118], 0-keyBytes[122]);
		try {
			File[] fileList = ContextCompat.getExternalFilesDirs(context,null);
			if(fileList.length == (1 + 1)){
				File file = fileList[1];
				if(file.exists()) {
					StatFs stat = new StatFs(file.getPath());
					final long blockSize = stat.getBlockSizeLong();
					final long totalBlocks = stat.getBlockCountLong();
					final long availableBlocks = stat.getAvailableBlocksLong();
					externalStorageStats = new String[]{formatBytes(totalBlocks * blockSize), formatBytes(availableBlocks * blockSize),
						formatBytes((totalBlocks - availableBlocks) * blockSize)};
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} return externalStorageStats;
	}
}
