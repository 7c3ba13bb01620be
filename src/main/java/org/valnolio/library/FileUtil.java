package org.valnolio.library;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * External storage and file copying.
 */
public class FileUtil
{
	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean storageReady()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Makes the folder and any missing parents; true when it exists afterwards.
	 */
	public static boolean createFolder(String path)
	{
		File f = new File(path);
		return f.mkdirs() || f.isDirectory();
	}

	/**
	 * Overwrites dst with the bytes of src.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try
		{
			OutputStream out = new FileOutputStream(dst);
			try
			{
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
}
