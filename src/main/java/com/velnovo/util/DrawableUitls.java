package com.velnovo.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawableUitls {

	/**
	 * Writes the bitmap as a JPEG to dir + name, making the folder first. A null bitmap writes
	 * nothing.
	 */
	public static void savePhotoToSDCard(Bitmap photo, String dir, String name) {
		if (photo == null) {
			return;
		}
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
