/*
 * Static helpers for the launcher's files and formatting. They locate the app's external files
 * directory and its download and Resources subfolders, measure and empty those folders, and reset
 * them when the stored version differs from the APK's version code. rootDir returns null when no
 * external storage is found, so the path-building helpers need hasStorage to be true first or they
 * throw NullPointerException.
 */
package jp.co.ixvonor.bale.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import jp.co.ixvonor.bale.GameActivity;
import jp.co.ixvonor.bale.Log;

public
class Helper
{
	public static final int PRETTY_BUFFER_SIZE = 64 * 1024;
	
	/**
	 * Reads the version code of this app's own package. A failed lookup is logged and rethrown as
	 * an unchecked exception.
	 */
	public static int apkVersionCode(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo
				(context.getPackageName(), 0);
			return info.versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Log.print(e);
			throw new RuntimeException("failed to get PackageInfo");
		}
	}

	public static File rootDir(Context context)
	{
		File dir = context.getExternalFilesDir(null);
		if(dir == null)
		{
			Log.print("external storage not found(return null)");
		}
		return dir;
	}

	public static String downloadDirPath(Context context)
	{
		return rootDir(context).getAbsolutePath() + "/download";
	}

	public static long freeSizeOfStorage(Context context)
	{
		return GameActivity.freeSizeOfStorage(rootDir(context).getAbsolutePath());
	}

	public static boolean hasStorage(Context context)
	{
		return rootDir(context) != null;
	}

	public static String resourceDirPath(Context context)
	{
		return rootDir(context).getAbsolutePath() + "/Resources";
	}

	/**
	 * Sums only plain files directly inside Resources, so subfolders are not counted. A missing
	 * folder gives 0.
	 */
	public static long resourceDirSize(Context context)
	{
		long result;
		result = 0;
		File dir = new File(resourceDirPath(context));
		if(!dir.exists()){
			return result;
		}
		File list[] = dir.listFiles();
		for(File file : list)
		{
			if(file.isFile()){
				result += file.length();
			}
		}
		return result;
	}

	/**
	 * Deletes only top-level files, leaving subfolders and their contents. The results of delete
	 * are ignored.
	 */
	public static void clearDownloadDir(Context context)
	{
		File dir = new File(downloadDirPath(context));
		if(!dir.exists()){
			return;
		}
		File list[] = dir.listFiles();
		for(File file : list)
		{
			if(file.isFile()){
				file.delete();
			}
		}
	}

	public static void clearResourceDir(Context context)
	{
		File dir = new File(resourceDirPath(context));
		if(!dir.exists()){
			return;
		}
		File list[] = dir.listFiles();
		for(File file : list)
		{
			if(file.isFile()){
				file.delete();
			}
		}
	}

	/**
	 * On a mismatch, both folders are emptied before the new version is recorded. In every case
	 * the XML is set to the APK's code, marked not completed and saved.
	 */
	public static void crearDataIfVersionMissmatch
		(Context context, VersionXml xml, int apkVersionCode)
	{
		if(xml.versionCode() != apkVersionCode)
		{
			Log.print("resource version missmatch. delete all resources");
			clearResourceDir(context);
			clearDownloadDir(context);
		}
		xml.versionCode(apkVersionCode);
		xml.completed(false);
		xml.save();
	}

	/**
	 * Converts bytes to decimal megabytes with one fraction digit by taking the first digit after
	 * the point and adding one. For example, 1,234,567 bytes gives "1.234567", so 2 becomes 3 and
	 * the result is "1.3". A 9 carries into the integer part, so 1.95 becomes "2.0".
	 */
	public static String toMByteString(long byteSize)
	{
		String result = String.valueOf(byteSize / (1000 * 1000.0f));
		{
			int commaIndex;
			commaIndex = result.indexOf(".");
			if(commaIndex != -1)
			{
				int integerPart = Integer.valueOf(result.substring(0, commaIndex));
				int beginIndex = commaIndex + 1;
				int endIndex = 2 + commaIndex;
				try
				{
					int decimalPart = Integer.valueOf(result.substring(beginIndex, endIndex)).intValue() + 1;
					if(decimalPart == 10)
					{
						integerPart += 1;
						decimalPart = 0;
					}

					result = integerPart + "." + decimalPart;
				}
				catch(NumberFormatException e)
				{
					Log.print(e);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text after the last slash, so "a/b/c.zip" gives "c.zip". A path with no slash
	 * comes back unchanged.
	 */
	public static String tipOfPath(String path)
	{
		int index = path.lastIndexOf("/");
		if(index != -1)
		{
			path = path.substring(index + 1);
		}
		return path;
	}
}
