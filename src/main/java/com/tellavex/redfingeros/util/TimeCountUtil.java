/*
 * Runs a countdown on a TextView. Each tick disables it and shows the remaining seconds, and
 * onFinish re-enables it and restores the request-code text.
 */
package com.tellavex.redfingeros.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * description: 按钮时效倒计时
 */

public class TimeCountUtil extends CountDownTimer {
    private TextView btn;
    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }
    //计时过程显示
    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        if (millisUntilFinished == 0) {
            btn.setText("获取验证码");
        } else {
            // Seconds are truncated and padded to two digits: 59400 ms shows 59, and 5000 ms shows
            // 05.
            String code = autoGenericCode((int) (millisUntilFinished / 1000), 2);
            btn.setText(code + "后重试");
        }
    }
    private String autoGenericCode(int code, int digits) {
        return String.format("%0" + digits + "d", code);
    }
    //计时完毕时触发
    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btn.setClickable(true);
        btn.setText("获取验证码");
    }
}
