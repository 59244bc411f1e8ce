/*
 * Downloads an app update and opens the system installer. showDownloadDialog shows a progress
 * dialog that cannot be dismissed by back, then starts downloadApk on a worker thread, which
 * streams ver.url into a file in the app's files directory. The worker touches no views; it posts
 * DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAIL to mHandler, which updates the progress bar,
 * dismisses the dialog and starts the installer on the main thread. The cancel button sets
 * cancelUpdate, which stops the loop and deletes the partial file.
 */
package com.r2f.ww.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.r2f.ww.R;
import com.r2f.ww.obj.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new build of the app with a progress dialog and hands the file to the installer.
 */
public class UpdateManager {

	/**
	 * Message codes for mHandler; DOWNLOAD carries the percentage in arg1.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private AppVersion ver;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set by the worker thread before DOWNLOAD_FINISH is posted, and read by installApk on the
	 * main thread.
	 */
	private File apkFile;
	/** Set by the cancel button; the download loop checks it after every block. */
	private volatile boolean cancelUpdate = false;

	/**
	 * Bound to the main looper, so the UI work in handleMessage runs on the main thread whichever
	 * thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, AppVersion ver) {
		this.mContext = context;
		this.ver = ver;
	}

	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载 " + ver.versionName);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		downloadDialog = builder.create();
		// Only the cancel button closes the dialog, so a running download is always stopped with it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// The dialog has to exist first, because the handler uses downloadDialog and mProgress.
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// getExternalFilesDir returns null when external storage is unavailable, and
					// internal storage is used instead.
					File dir = mContext.getExternalFilesDir(null);
					if (dir == null)
						dir = mContext.getFilesDir();
					// A blank apkName falls back to the file name "update.apk".
					apkFile = new File(dir, Str.isBlank(ver.apkName) ? "update.apk" : ver.apkName);
					conn = (HttpURLConnection) new URL(ver.url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// The length is -1 when the server sends none; no progress messages are posted
					// then.
					int length = conn.getContentLength();
					is = conn.getInputStream();
					fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					long count = 0;
					int n;
					while (!cancelUpdate && (n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Example: 4,000,000 of 8,000,000 bytes gives 50. count is a long, so
							// count * 100 does not overflow for large files.
							Message msg = mHandler.obtainMessage(DOWNLOAD, (int) (count * 100 / length), 0);
							mHandler.sendMessage(msg);
						}
					}
					// The file is closed before the installer can open it, and fos is set to null
					// so that finally does not close it again.
					fos.close();
					fos = null;
					if (cancelUpdate)
						apkFile.delete();
					else
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (IOException e) {
					// After a cancel the dialog is already gone, so a read failure then shows no
					// message.
					if (!cancelUpdate)
						mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				} finally {
					try {
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
					} catch (IOException e) {
						// nothing left to do with a stream that fails to close
					}
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	private void installApk() {
		if (apkFile == null || !apkFile.exists())
			return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		// API 24+ takes the file only as a content Uri with a read grant (FileUriExposedException otherwise)
		Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(apkFile)
				: FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is set because mContext need not be an Activity; the read grant lets the
		// installer open the content Uri.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			mContext.startActivity(i);
		} catch (RuntimeException e) {
			// ActivityNotFoundException when nothing installs packages
			Toast.makeText(mContext, "无法打开安装包：" + apkFile.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
