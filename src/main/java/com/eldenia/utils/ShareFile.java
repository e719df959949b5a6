package com.eldenia.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Offers a file to other apps through ACTION_SEND.
 */
public class ShareFile
{
	// Returns false when there is no file to share.
	public static boolean share(Activity activity, File file)
	{
		if (activity == null || file == null || !file.exists())
			return false;

		// file:// uris are passed as elsewhere in the app, with the VM policy that allows them.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		String type = null;
		String name = file.getName();
		if (name.lastIndexOf('.') >= 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		if (type == null)
			type = "*/*";

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		activity.startActivity(Intent.createChooser(intent, name));
		return true;
	}
}
