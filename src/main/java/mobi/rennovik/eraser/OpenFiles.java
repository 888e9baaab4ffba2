package mobi.rennovik.eraser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.io.File;

/**
 * Opens a file of the residual browser in a viewer chosen by its name's ending.
 */
public class OpenFiles {

	/**
	 * True when the name ends with one of the endings, ignoring case.
	 */
	public static boolean checkEndsWithInStringArray(String fileName, String[] fileEndings) {
		String name = fileName.toLowerCase();
		for (String ending : fileEndings) {
			if (name.endsWith(ending.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Video, image, torrent and text files get their own type; any other file lets the user pick
	 * an app. With no app to open it, nothing happens.
	 */
	public static void OpenFileByPath(Context context, File file) {
		Resources res = context.getResources();
		String name = file.getName();
		String type = "*/*";
		if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingVideo))) {
			type = "video/*";
		} else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingImage))) {
			type = "image/*";
		} else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingTorrent))) {
			type = "application/x-bittorrent";
		} else if (checkEndsWithInStringArray(name, res.getStringArray(R.array.fileEndingText))) {
			type = "text/plain";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
