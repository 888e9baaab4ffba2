/*
 * Presents an array of File objects as list rows: each row is inflated from the layout resource
 * passed to the constructor and filled with the file's name, formatted size, modification date and
 * an icon chosen from its type. The array is held by reference, and sort() reorders that same
 * array in place, using compare() to put names ending in .torrent first and the rest in ascending
 * name order.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class FileExplorerAdapter extends BaseAdapter {
	public static final int SORT_BY_SIZE_DESC = 0;
	public static final int SORT_BY_SIZE_ASC = 1;
	public static final int SORT_BY_NAME_ASC = 2;
	public static final int SORT_BY_NAME_DESC = 3;

	public static final String TAG = "FileExplorerAdapter";

	/**
	 * Backing array shared with the caller; getCount and getItem index straight into it, so it
	 * must be non-null before the adapter is asked for rows.
	 */
	File[] itemList = null;
	private LayoutInflater inflater = null;

	Context context;

	/**
	 * Layout resource id inflated for each new row.
	 */
	int id;

	public FileExplorerAdapter(Activity context, File[] items, int layout) {
		this.id = layout;
		this.context = context;
		itemList = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.length;
	}

	@Override
	public Object getItem(int position) {
		return itemList[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so the id of a file changes when sort() reorders the array.
		return position;
	}

	void sort() {
		if (itemList == null) {
			return;
		}
		// Bubble sort: each inner pass walks from the end down to i, swapping neighbours that
		// compare() says are out of order, so the smallest remaining item ends at index i. Arrays
		// of length 0 or 1 skip the loop, since length - 1 is then at most 0.
		for (int i = 0; i < (itemList.length - 1); ++i) {
			for (int j = (itemList.length - 2); j >= i; --j) {
				if (compare(itemList[j], itemList[j + 1])) {
					swap(itemList, j, j + 1);
				}
			}
		}
	}

	/**
	 * Returns true when file1 must come after file2. A .torrent name always precedes a non-torrent
	 * one; otherwise String.compareTo decides, which is case-sensitive, so "Zed" sorts before
	 * "abc".
	 */
	private boolean compare(File file1, File file2) {
		if (file1.getName().endsWith(".torrent")) {
			if (!file2.getName().endsWith(".torrent")) {
				return false;
			}
		} else {
			if (file2.getName().endsWith(".torrent")) {
				return true;
			}
		}

		if (file1.getName().compareTo(file2.getName())> 0){
			return true;
		}
		return false;
	}

	private void swap(File[] files, int i, int j) {
		File swap = files[i];
		files[i] = files[j];
		files[j] = swap;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every field below is overwritten, so nothing from
		// the previous file stays visible.
		if (convertView == null) {
			convertView = inflater.inflate(id, null);
		}
		TextView tvFileName = (TextView) convertView
				.findViewById(R.id.file_name);
		TextView tvFileSize = (TextView) convertView
				.findViewById(R.id.file_size);
		TextView tvFileModify = (TextView) convertView
				.findViewById(R.id.file_modify);

		ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);

		File file = (File) getItem(position);

		// Directories get the folder icon; for files the extension arrays are tried in the order
		// video, image, torrent, text, the first match wins, and a generic icon is used otherwise.
		if (file.isDirectory()) {
			icon.setImageResource(R.drawable.filetype_ic_folder);
		} else {
			String strFileName = file.getName();
			if (OpenFiles.checkEndsWithInStringArray(strFileName, context
					.getResources().getStringArray(R.array.fileEndingVideo))) {
				icon.setImageResource(R.drawable.filetype_ic_video);
			} else if (OpenFiles.checkEndsWithInStringArray(strFileName,
					context.getResources().getStringArray(
							R.array.fileEndingImage))) {
				icon.setImageResource(R.drawable.filetype_ic_img);
			} else if (OpenFiles.checkEndsWithInStringArray(strFileName,
					context.getResources().getStringArray(
							R.array.fileEndingTorrent))) {
				icon.setImageResource(R.drawable.filetype_ic_btf);
			} else if (OpenFiles.checkEndsWithInStringArray(strFileName,
					context.getResources().getStringArray(
							R.array.fileEndingText))) {
				icon.setImageResource(R.drawable.filetype_ic_text);
			} else {
				icon.setImageResource(R.drawable.filetype_ic_other);
			}
		}
		tvFileName.setText(file.getName());

		// Size comes from the byte count and the date from epoch milliseconds, both formatted by
		// Utils.
		tvFileSize.setText(Utils.formatSize(file.length()));
		tvFileModify.setText(Utils.formatDate(file.lastModified()));
		return convertView;
	}
}
