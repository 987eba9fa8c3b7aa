// Replacement for aFileChooser's FileUtils, which no registry here serves:
// only the member the app calls.
package com.ipaulpro.afilechooser.utils;

import android.net.Uri;

import java.io.File;

public class FileUtils {

	// the File of a file:// Uri, else null
	public static File getFile(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		return null;
	}
}
