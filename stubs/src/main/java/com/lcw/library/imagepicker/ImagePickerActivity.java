// Stand-in for the lcw image picker's screen: opens the system picker and answers RESULT_OK with the chosen
// files' paths (at most maxCount) in the string list extra "selectItems". A content Uri without a file path
// is copied into the cache folder.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return;
		ImagePicker p = ImagePicker.getInstance();
		Intent it = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
		it.setType(p.showVideo ? (p.showImage ? "*/*" : "video/*") : "image/*");
		if (p.showImage && p.showVideo)
			it.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
		it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, p.maxCount > 1);
		startActivityForResult(Intent.createChooser(it, p.title), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> paths = new ArrayList<>();
		if (resultCode == RESULT_OK && data != null) {
			int max = ImagePicker.getInstance().maxCount;
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++)
					addPath(paths, clip.getItemAt(i).getUri());
			} else if (data.getData() != null) {
				addPath(paths, data.getData());
			}
		}
		setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK,
				new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths));
		finish();
	}

	private void addPath(ArrayList<String> paths, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			paths.add(uri.getPath());
			return;
		}
		String name = "pick" + System.currentTimeMillis();
		try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead()) {
					paths.add(c.getString(data));
					return;
				}
				int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (display >= 0 && c.getString(display) != null)
					name = new File(c.getString(display)).getName();
			}
		} catch (Exception e) {
			// no metadata: copy under a generated name
		}
		File file = new File(getCacheDir(), name);
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			paths.add(file.getAbsolutePath());
		} catch (Exception e) {
			// unreadable: skipped
		}
	}
}
