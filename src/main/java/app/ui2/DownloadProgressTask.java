/*
 * Polls the download manager for the upgrade download on the Timer thread and reports through the
 * dialog's progressHandler instead of touching views. It sends message 1 after storing the
 * percentage in state.state, message 2 once apkFile is set, and message 3 on failure.
 */
package app.ui2;

import android.app.DownloadManager;
import android.database.Cursor;

import java.io.File;
import java.net.URI;
import java.util.TimerTask;

/**
 * 下载进度任务
 */
public final class DownloadProgressTask extends TimerTask {
	public final UpgradeDialog state;

	public DownloadProgressTask(UpgradeDialog state) {
		super();
		this.state = state;
	}

	@Override
	public final void run() {
		Cursor cursor = state.downloadManager.query(state.downloadQuery);
		if (cursor != null && cursor.moveToFirst()) {
			switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
				case DownloadManager.STATUS_RUNNING: {
					final long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					final long size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					// Bytes done over total, truncated, so 2,500,000 of 10,000,000 gives 25.
					int percent = (int)((float)size / total * 100);
					state.state = percent;
					state.progressHandler.sendEmptyMessage(1);
					break;
				}
				case DownloadManager.STATUS_SUCCESSFUL: {
					// Success and failure cancel the shared timer so no further polls run; any
					// other status just waits for the next poll.
					state.pollTimer.cancel();
					state.state = 100;
					state.progressHandler.sendEmptyMessage(1);
					String path = cursor.getString(cursor.getColumnIndex("local_uri"));
					state.apkFile = new File(URI.create(path)); // 本地保存的文件路径
					state.progressHandler.sendEmptyMessage(2);
					break;
				}
				case DownloadManager.STATUS_FAILED: {
					state.pollTimer.cancel();
					state.progressHandler.sendEmptyMessage(3);
					break;
				}
			}
		}
		// The cursor is closed on every run, including when it has no row.
		if (cursor != null)
			cursor.close();
	}
}
