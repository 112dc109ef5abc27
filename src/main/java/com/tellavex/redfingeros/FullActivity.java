package com.tellavex.redfingeros;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import com.tellavex.redfingeros.utils.log.LogUtils;

import java.util.Arrays;

/**
 * 虚拟机画面: one full-screen view whose drawing buffer has the virtual system's resolution
 * (sw x sh), shown at the screen's size. The virtual system's renderer draws into it.
 */
public class FullActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        LogUtils.d("FullActivity", "w=" + bundle.getString("w") + " h=" + bundle.getString("h")
                + " sw=" + bundle.getString("sw") + " sh=" + bundle.getString("sh")
                + " scale=" + Arrays.toString(bundle.getFloatArray("scale"))
                + " isforcemode=" + bundle.getString("isforcemode") + " port=" + bundle.getString("port"));
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().setFixedSize(Integer.parseInt(bundle.getString("sw")), Integer.parseInt(bundle.getString("sh")));
        setContentView(surfaceView);
    }
}
