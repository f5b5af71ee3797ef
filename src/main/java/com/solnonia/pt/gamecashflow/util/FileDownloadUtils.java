/*
 * Looks up a DownloadManager entry by id and returns its file Uri only when that download finished
 * successfully.
 */
package com.solnonia.pt.gamecashflow.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FileDownloadUtils {

	/**
	 * 取得已下載完成的檔案
	 * @param context
	 * @param fileId DownloadManager的下載id
	 * @return 檔案的Uri，沒有下載完成的檔案時回傳null
	 */
	public static Uri getDownloadFile(Context context, Long fileId) {
		// A null or negative id returns null without asking the system.
		if (fileId == null || fileId < 0) {
			return null;
		}
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(fileId));
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()
					&& cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				return dm.getUriForDownloadedFile(fileId);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
