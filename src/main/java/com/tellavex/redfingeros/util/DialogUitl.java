package com.tellavex.redfingeros.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

/**
 * description: 对话框
 */

public class DialogUitl {
	private static ProgressDialog mProgressDialog;
	// False once dismissProgressDialog has run, so a show whose thread starts later shows nothing.
	private static boolean mShowWanted;

	//显示加载进度
	public static synchronized void showProgressDialog(final Context ct, final String msg) {
		mShowWanted = true;
		// Each call starts a new thread; the dialog belongs to it, and its Looper quits when the
		// dialog is dismissed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//在子线程中准备Looper后创建并显示dialog
				Looper.prepare();
				synchronized (DialogUitl.class) {
					if (!mShowWanted) return;
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = new ProgressDialog(ct);
					mProgressDialog.setMessage(msg);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Looper.myLooper().quit();
						}
					});
					mProgressDialog.show();
				}
				Looper.loop();
			}
		}).start();
	}
	//消除
	public static synchronized void dismissProgressDialog() {
		mShowWanted = false;
		if(mProgressDialog!=null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			mProgressDialog = null;
		}
	}
}
