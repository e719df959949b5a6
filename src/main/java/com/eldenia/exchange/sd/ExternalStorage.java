package com.eldenia.exchange.sd;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the storages a user can write to: the primary external storage ("sdCard") and the
 * removable ones mounted beside it ("externalSdCard", "externalSdCard2", ...), read from
 * /proc/mounts.
 */
public class ExternalStorage
{
	public static final String SD_CARD = "sdCard";
	public static final String EXTERNAL_SD_CARD = "externalSdCard";

	public static Map<String, File> getAllStorageLocations()
	{
		Map<String, File> map = new LinkedHashMap<String, File>();

		File primary = Environment.getExternalStorageDirectory();
		if (primary != null)
			map.put(SD_CARD, primary);

		List<String> mounts = new ArrayList<String>();
		File mountFile = new File("/proc/mounts");
		if (mountFile.canRead())
		{
			try (BufferedReader reader = new BufferedReader(new FileReader(mountFile)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					// "device mountpoint type options ..."; removable cards are vfat, exfat or
					// fuse mounts under /storage or /mnt.
					String[] parts = line.split(" ");
					if (parts.length < 3)
						continue;
					String point = parts[1];
					String type = parts[2];
					if ((type.equals("vfat") || type.equals("exfat") || type.equals("sdcardfs") || type.equals("fuse"))
							&& (point.startsWith("/storage/") || point.startsWith("/mnt/")))
						mounts.add(point);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		int count = 1;
		for (String point : mounts)
		{
			File root = new File(point);
			if (!root.isDirectory() || !root.canRead() || map.containsValue(root))
				continue;
			if (primary != null && root.getAbsolutePath().equals(primary.getAbsolutePath()))
				continue;
			map.put(count == 1 ? EXTERNAL_SD_CARD : EXTERNAL_SD_CARD + count, root);
			count++;
		}
		return map;
	}
}
