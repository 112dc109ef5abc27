package com.tellavex.redfingeros.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

/**
 * description: 对话框
 */

public class DialogUitl {
	private static ProgressDialog mProgressDialog;

	//显示加载进度
	public static void showProgressDialog(final Context ct, final String msg) {
		// Each call starts a new thread whose Looper never quits, and the dialog belongs to that
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//在子线程中准备Looper后创建并显示dialog
				Looper.prepare();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = new ProgressDialog(ct);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
				Looper.loop();
			}
		}).start();
	}
	//消除
	public static void dismissProgressDialog() {
		if(mProgressDialog!=null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			mProgressDialog = null;
		}
	}
}
