/*
 * Boots a guest Android system inside the app and then hands the screen over to FullActivity. Most
 * control passes through EventBus messages that event() handles on the main thread.
 * "no_update_version", "failure_update_version" and "update_download_success" lead to getLcd,
 * which posts "initVirtualMachine". That message either starts the guest directly or runs
 * intiConfiguration, whose "Unpack" message extracts the rootfs and then posts "START_VIRTUAL".
 * Alongside, two local sockets take commands: "sheng_break" takes single bytes that change the
 * stored IS_LCD resolution mode or inject Back, and "virtual" answers app-list and app-copy
 * requests. Screen sizes computed in getLcd are kept in fields and passed to FullActivity as
 * extras.
 */
package com.tellavex.redfingeros;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;

import butterknife.ButterKnife;

import com.tellavex.redfingeros.PackageList.appItemBean;
import com.tellavex.redfingeros.Socket.SocketCallBack;
import com.tellavex.redfingeros.Socket.SocketServerUtils;
import com.tellavex.redfingeros.http.HttpManager;
import com.tellavex.redfingeros.http.NetworkUtil;
import com.tellavex.redfingeros.updateutils.MyUpdateUtils;
import com.tellavex.redfingeros.updateutils.VersionHelper;
import com.tellavex.redfingeros.util.APPListUtil;
import com.tellavex.redfingeros.util.Constant;
import com.tellavex.redfingeros.util.EventBusMessage;
import com.tellavex.redfingeros.util.GeneralUtil;
import com.tellavex.redfingeros.util.GsonUtil;
import com.tellavex.redfingeros.util.PermissonsUtil;
import com.tellavex.redfingeros.util.ScreenUtils;
import com.tellavex.redfingeros.util.ZipUtils;
import com.tellavex.redfingeros.utils.CheckPhoneInfoTools;
import com.tellavex.redfingeros.utils.DeleteFileUtil;
import com.tellavex.redfingeros.utils.FileUtils;
import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.redfingeros.utils.Utils;
import com.tellavex.redfingeros.utils.log.LogUtils;
import com.tellavex.redfingeros.view.ErrorMessageDialog;
import com.tellavex.redfingeros.zygote_service.ManagerServiceUtil;
import com.tellavex.redfingeros.zygote_service.MyService;
import com.umeng.analytics.MobclickAgent;
import com.xuexiang.xupdate.entity.CustomResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is registered with EventBus from onCreate until onDestroy. Several fields are
 * written on worker or socket threads and read later on the main thread.
 */
public class LauncherActivity extends AppCompatActivity
{
    /**
     * Set in initdate and used to copy the bundled split rootfs asset, so it stays null until
     * initdate has run.
     */
    private AssetManager mAsset = null;
    /**
     * Downloaded ROM archive taken from an "initVirtualMachine" message; null means the bundled
     * asset is used instead.
     */
    File rootfs = null;

    /**
     * Created in initViews. startFullActivity calls isShowing on it without a null check, so
     * initViews must run before the guest is shown.
     */
    ProgressDialog initDialog;

    /**
     * Reads from the shared preferences singleton. Callers cast the result, so the type of the
     * default fixes the expected type, as with (int) getParam("IS_LCD", 0).
     */
    public Object getParam(String key, Object defaultObject) {
        return PreferencesUtil.getInstance().getParam(key, defaultObject);
    }

    /**
     * Returns the key, not the stored value.
     */
    public Object saveParam(String key, Object ob) {
        PreferencesUtil.getInstance().saveParam(key, ob);
        return key;
    }

    /**
     * Update-check result stored on "have_update_version"; unpack reads its ROM version to record
     * it once the patch finishes.
     */
    private CustomResult customResult;
    /**
     * Text channel named "virtual", created in socketServer and reused by its callbacks to send
     * replies.
     */
    private SocketServerUtils socketServerUtils;

    /**
     * Starts audio and both socket listeners before choosing a boot path. "haveROMZIP" holds the
     * path of a ROM downloaded in an earlier run, or "" when there is none.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        {
            setContentView(R.layout.act_launcher);
            ButterKnife.bind(this);
            EventBus.getDefault().register(this);
            //上报app列表
            HttpManager.getInstance().reportAppList(this);
            startMusicThread();
            socketServer();
            mThreadVirtual();
            if (PreferencesUtil.getInstance().getParam("haveROMZIP", "").equals(""))
            {
                // A patch_done marker means a rootfs is already unpacked. An update check runs
                // only while the guest is not yet live; otherwise booting goes straight on as "no
                // update".
                if (chechRomValid()) {

                    if (!MyApplication.getInstance().systemIsLive)
                        MyUpdateUtils.checkUpdate(this);
                    else
                    {
                        EventBusMessage eventBusMessage = new EventBusMessage("no_update_version");
                        EventBus.getDefault().post(eventBusMessage);
                    }
                }else {
                    // No unpacked ROM exists, so a download is required, and that needs the
                    // network.
                    if (NetworkUtil.isNetWork(this)) {
                        MyUpdateUtils.checkUpdate(this);
                    } else {
                        showCheckMsgDialog();
                    }
                }
            } else {
                // A pending ROM from a previous run is used once. initdate is called here because
                // the "update_download_success" handler does not call it. The key is cleared on
                // both branches.
                String url = (String) PreferencesUtil.getInstance().getParam("haveROMZIP", "");
                File file = new File(url);
                if (file.exists()) {
                    initdate();
                    EventBusMessage eventBusMessage = new EventBusMessage(url, "update_download_success");
                    EventBus.getDefault().post(eventBusMessage);
                } else {
                    EventBusMessage eventBusMessage = new EventBusMessage("no_update_version");
                    EventBus.getDefault().post(eventBusMessage);
                }
                PreferencesUtil.getInstance().saveParam("haveROMZIP", "");
            }
        }
        // Runs after the boot path has been chosen; it only shows blocking dialogs that exit the
        // app.
        isCheckPhone();
    }

    /**
     * Applies one command byte from the "sheng_break" socket, on that socket's thread. IS_LCD is 0
     * for native size, 1 for 720x1280 and 2 for 1080x1920. LATER_ON values only store the mode for
     * the next start, DEFAULT values store it and restart the app, and unknown bytes are ignored.
     */
    private void judgeAgreement(int data) {
        switch (data) {
            case Constant.LATER_ON_DEFAULT_RESOLUTION_1080:
                saveParam("IS_LCD", 2);
                break;
            case Constant.LATER_ON_DEFAULT_RESOLUTION_720:
                saveParam("IS_LCD", 1);
                break;
            case Constant.LATER_ON_DEFAULT_RESOLUTION:
                saveParam("IS_LCD", 0);
                break;
            case Constant.PHYSICAL_RETURN_KEY:
                // sendKeyDownUpSync must not run on the main thread; here it runs on the listener
                // thread.
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                break;
            case Constant.DEFAULT_RESOLUTION_1080:
                saveParam("IS_LCD", 2);
                GeneralUtil.restartAPP(getApplicationContext());
                break;
            case Constant.DEFAULT_RESOLUTION_720:
                saveParam("IS_LCD", 1);
                GeneralUtil.restartAPP(getApplicationContext());
                break;
            case Constant.DEFAULT_RESOLUTION:
                saveParam("IS_LCD", 0);
                GeneralUtil.restartAPP(getApplicationContext());
                break;
        }

    }

    /**
     * The server socket is bound in the Linux abstract namespace under "sheng_break"; the fields
     * hold the current client.
     */
    LocalServerSocket lsssheng_break = null;
    LocalSocket socket = null;

    /**
     * Echoes the received byte back as an acknowledgement. write(int) sends only the low 8 bits,
     * so an end-of-stream value of -1 goes out as 0xFF.
     */
    private void socketWrite(OutputStream os, final int intString) {

        try {
            os.write(intString);//写出数据
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so only one listener thread exists per process even if the activity is recreated;
     * that thread keeps the instance that first created it.
     */
    private static Thread mThreadVirtual = null;

    private void mThreadVirtual(){
        if (mThreadVirtual == null)
        {
            //线程等待连接建立
            mThreadVirtual = new Thread()
            {
                @Override
                public void run ( )
                {
                    try
                    {
                        lsssheng_break = new LocalServerSocket("sheng_break");
                        // Serves one client at a time: accept, read one byte, echo it, apply it,
                        // then wait for the next connection.
                        while(true){
                            socket = lsssheng_break.accept();//接收客户端socket
                            // Set on every connection, whatever byte follows.
                            mVirtualExit = true;
                            InputStream is = socket.getInputStream();//socket的输入流
                            OutputStream os = socket.getOutputStream();//socket的输出流
                            // Returns 0..255, or -1 if the client closed without sending.
                            int intString = is.read();
                            Log.e("receiver", "内容为：" + intString);
                            socketWrite(os, intString);
                            judgeAgreement(intString);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        LogUtils.e("receiver", e.getMessage().toString());
                    }
                }
            };
            mThreadVirtual.start();
        }
    }

    /**
     * socket 通讯监听
     */
    private void socketServer() {
        // Replies go back over the same connection through socketServerUtils.
        socketServerUtils = new SocketServerUtils("virtual");
        socketServerUtils.setConnectionListener(new SocketCallBack() {
            @Override
            public void connectSuc() {

            }

            @Override
            public void connectBreak() {

            }

            // Copy requests are checked first; any other text is matched against plain commands.
            @Override
            public void getData(String data) {
                if (handleSocketData(data))
                    return;
                switch (data) {
                    // Replies with the installed-app list as JSON; unmatched strings get no reply.
                    case "getAppInfo":
                        List<appItemBean> appItemBeans = APPListUtil.getAppItems(LauncherActivity.this);
                        String appData  = GsonUtil.GsonString(appItemBeans);
                        socketServerUtils.SendDataStream(appData);
                        break;
                }
            }
        });

    }

    /**
     * 判断复制文件 是否成功
     */
    private boolean handleSocketData(String data) {
        // A message is "COPYAPP" followed by JSON for an appItemBean. replace removes every
        // occurrence of the marker before parsing. The text result is sent back, and true is
        // returned whenever the marker was present, even if the copy failed, so getData stops
        // there.
        boolean isTrue = false;
        if (data.contains("COPYAPP")) {
            LogUtils.e("COPYAPP");
            String appFilePath = data.replace("COPYAPP", "");
            appItemBean appItemBean = GsonUtil.GsonToBean(appFilePath, appItemBean.class);
            if (Utils.mycopyFileapp(appItemBean.packagename, appItemBean.itemContent, getApplicationInfo())) {
                LogUtils.e("复制成功");
                socketServerUtils.sendData("复制成功");
            } else {
                LogUtils.e("复制失败");
                socketServerUtils.sendData("复制失败");
            }
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the unpack and start steps run.
     */
    private void initViews() {
        initDialog = new ProgressDialog(this);
        initDialog.setCancelable(false);
        initDialog.setMessage("启动正在初始化");
        initDialog.show();
    }

    /**
     * Fills m_szw/m_szh with the device size (after Utils.getNotchScreenWH), m_szsw/m_szsh with
     * scaled sizes and m_fscale with scale factors, then posts "initVirtualMachine" carrying
     * rootPath, which may be null.
     */
    private void getLcd(String rootPath) {
        if(DBG) Log.d(TAG, "MY_DEBUG_GETPHONE_W" + ScreenUtils.getScreenWidth(this));
        if(DBG) Log.d(TAG, "MY_DEBUG_GETPHONE_H" + ScreenUtils.getRealHeight(this));
        int[] wh = {ScreenUtils.getScreenWidth(this), ScreenUtils.getRealHeight(this)};
        wh = Utils.getNotchScreenWH(this,wh);

        m_szw = String.valueOf(wh[0]);
        m_szh = String.valueOf(wh[1]);

        if(DBG) Log.d(TAG, "MY_DEBUG_GETPHONE_W" + m_szw);
        if(DBG) Log.d(TAG, "MY_DEBUG_GETPHONE_H" + m_szh);

        // Mode 1 writes 720x1280 and mode 2 writes 1080x1920 into slots 2 and 3 of the array from
        // getNotchScreenWH; mode 0 leaves it as returned.
        int isLcd = (int) getParam("IS_LCD", 0);
        if (isLcd == 1) {
            wh[2] = 720;
            wh[3] = 1280;
        } else if (isLcd == 2) {
            wh[2] = 1080;
            wh[3] = 1920;
        }

        // Start values of 1 and 0 before Utils.getWH, which receives the arrays and can write to
        // them.
        m_fscale = new float[2];
        m_fscale[0] = 1;
        m_fscale[1] = 1;
        int[] wh_scale = {0, 0};

        Utils.getWH(wh, m_fscale, wh_scale);

        m_szsw = String.valueOf(wh_scale[0]);
        m_szsh = String.valueOf(wh_scale[1]);

        LogUtils.d(TAG, "MY_DEBUG_GETPHONE_ m_szsw=" + m_szsw + " m_szsh=" + m_szsh
                + " m_fscalew=" + m_fscale[0] + " m_fscaleh=" + m_fscale[1]);

        // From Android 9, cutout insets exist only once the decor view is attached, so the work is
        // posted to it. The "initVirtualMachine" post sits inside the Runnable so m_szh is final
        // before it is used. Example: real height 2340 and a first cutout rect from top 0 to
        // bottom 80 give m_szh "2260".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            final View content = getWindow().getDecorView();
            content.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = content.getRootWindowInsets();
                    if(windowInsets!=null){
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if(displayCutout!=null){
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if(rects.size()>0){
                                Rect mRect = rects.get(0);
                                int realHeight = ScreenUtils.getRealHeight(LauncherActivity.this);
                                int mHeight = realHeight - (mRect.bottom - mRect.top);
                                LogUtils.d("getNotchScreenWH", mHeight + "");
                                m_szh = String.valueOf(mHeight);
                            }
                        }
                    }
                    EventBusMessage eventBusMessage = new EventBusMessage(rootPath, "initVirtualMachine");
                    EventBus.getDefault().post(eventBusMessage);
                }
            });
        }else{
            EventBusMessage eventBusMessage = new EventBusMessage(rootPath, "initVirtualMachine");
            EventBus.getDefault().post(eventBusMessage);
        }
    }

    /**
     * "64" selects the 64-bit busybox asset. It is set in initdate, which must therefore run
     * before intiConfiguration.
     */
    private String strArch;

    /**
     * Sets mAsset, strDataDir, isHuawei and strArch. Several boot paths call it, so it can run
     * more than once.
     */
    private void initdate() {
        mAsset = getAssets();
        PermissonsUtil.verifyForegroundPermissions(this);

        strDataDir = getApplicationInfo().dataDir;
        // Brand is compared in lower case, so both "HUAWEI" and "Honor" match.
        isHuawei = android.os.Build.BRAND.toLowerCase().equals("huawei") || android.os.Build.BRAND.toLowerCase().equals("honor");
        if (isHuawei) {
            ManagerServiceUtil.ManagerService();
            if(DBG) Log.d(TAG, "get isHuawei");
        }

        strArch = GeneralUtil.getArchType();
    }

    static {
        //导入本地库System
        System.loadLibrary("native-lib");
        // The library loads once, when the class initializes, before any native method here can be
        // called.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static boolean DBG = true;

    public static String TAG = "SHENG";
    /**
     * 0 until "START_VIRTUAL" has been handled. After that, initVirtualMachine reopens
     * FullActivity instead of running the start scripts again.
     */
    public static int virtualStarted = 0;

    /**
     * startAudioPlayer runs on its own thread, so onCreate does not wait for it to return.
     */
    private void startMusicThread() {
        new Thread() {
            @Override
            public void run() {
                startAudioPlayer("xxxx");
            }
        }.start();
    }

    /**
     * Chooses the Huawei flag in the init command line and the extra service start in
     * StartVirtualMachine.
     */
    private static boolean isHuawei = false;

    /**
     * unpack treats a return of -1 from deRootfs on patch.sh as an error, logs it and continues.
     */
    public native int deRootfs(final String szScriptName);

    public native int fixLink(String path);
    public native int startOneProcess(int index);

    public native int zygote_mgr(String path);

    /**
     * Set to true on each "sheng_break" connection and reset to false when FullActivity is
     * reopened for a running guest.
     */
    public static boolean mVirtualExit = false;
    // 虚拟机的数据区目录
    public static String strDataDir = null;

    /*这里是启动程序便初始化音频播放设备*/
    public static AudioTrack mAudioTrack = null;
    public static int mbuffersize = 0;

    /**
     * Creates the 44.1 kHz stereo 16-bit streaming track only on the first call and starts it
     * playing; later calls reuse it. The returned value is the minimum buffer size, which is also
     * the track's buffer size.
     */
    public static int GetAudioConnect() {
        Log.d(TAG, "GetAudioConnect");
        if (mAudioTrack == null) {
            mbuffersize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            Log.d(TAG, "buffersize=" + String.valueOf(mbuffersize));
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    mbuffersize,
                    AudioTrack.MODE_STREAM);
            mAudioTrack.play();//开始播放
        }
        return mbuffersize;
    }

    /**
     * Requires GetAudioConnect to have created mAudioTrack. Returns the byte count written, or
     * AudioTrack's negative error code, which is logged and passed through.
     */
    public static int AudioWriteData(byte[] bytes, int i, int mlen) {
        int len = mAudioTrack.write(bytes, i, bytes.length);
        if (len < 0) {
            Log.d(TAG, "AudioWriteData write");
        }
        return len;
    }


    public static native boolean startAudioPlayer(String strArgs);

    // 虚拟机的可执行文件及rootfs压缩包的路径
    public static File rootFile = new File(MyApplication.getInstance().getApplicationInfo().dataDir, "osimg");

    /**
     * Device width and height in pixels as strings. They go into run_init01.sh and into
     * FullActivity's "w" and "h" extras.
     */
    String m_szw;
    String m_szh;

    /**
     * Scaled width and height from Utils.getWH, sent to FullActivity as "sw" and "sh".
     */
    String m_szsw;
    String m_szsh;
    float[] m_fscale;
    int time;
    /**
     * Guard so deleteResidualFile keeps only one waiting thread at a time.
     */
    private boolean isWaitiing;

    /**
     * On a worker thread, places the ROM archive as osimg/os.tar.gz, copies busybox, reads the
     * density and writes the start scripts, then posts "Unpack". getLcd must have set m_szw/m_szh
     * first, because run_init01.sh embeds them.
     */
    private void intiConfiguration(File rootfs) {

        LogUtils.d(TAG, "intiConfiguration");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataDir = getApplicationInfo().dataDir;
                final StringBuffer cmd = new StringBuffer();

                File file = new File(dataDir, "osimg");
                // Recorded here and read again by zipjavaCompress, which copies the same archive
                // once more.
                isNeedUpdateROM = rootfs != null;
                if (!isNeedUpdateROM) {
                    GeneralUtil.copySplitRootfs(file.getPath() + "/os.tar.gz", "rootfs.zip", mAsset, MyApplication.getInstance());
                } else {
                    FileUtils.copyFile(rootfs, new File(file.getPath() + "/os.tar.gz"));
                }
                LogUtils.d("FileUtilsdir", file.getPath() + "/os.tar.gz  " + MyApplication.getInstance().getExternalCacheDir().getPath());

                if(strArch.equals("64"))
                {
                    GeneralUtil.copyAsset(file.getPath() + "/busybox", "mbx.zip.64", MyApplication.getInstance());
                }else
                {
                    GeneralUtil.copyAsset(file.getPath() + "/busybox","mbx.zip", MyApplication.getInstance());
                }

                // Keeps "320" if the hidden Build.getString lookup throws; otherwise it takes the
                // ro.sf.lcd_density system property.
                String density = "320";
                try {
                    Method m = Build.class.getDeclaredMethod("getString", String.class);
                    m.setAccessible(true);
                    density = (String) m.invoke(new Build(), "ro.sf.lcd_density");

                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Each command gets the shared cmd buffer, with ";" appended between calls.
                GeneralUtil.RunLocalUserCommand(file.getPath(), "chmod 755 " + file.getPath() + "/busybox", cmd);
                cmd.append(";");

                //set os info
                try {
                    FileOutputStream OSInfoOutput;
                    // deroot01.sh extracts os.tar.gz into r, logs the listing to exe_busybox01,
                    // renames r/rootfs to r/ot01, and writes the derootfs01_end marker.
                    String payPathInfo = "#!/system/bin/sh" + "\ncd " + file.getPath() + "\nmkdir r"  + "\ninfo=`" + file.getPath() + "/busybox tar -zvxf ./os.tar.gz -C " + file.getPath() + "/r`" + "\necho \"$info\" > exe_busybox01" + "\nmv " + file.getPath() + "/r/rootfs " + file.getPath() + "/r/ot01" + "\necho \"1\" > derootfs01_end\n";
                    OSInfoOutput = new FileOutputStream(file.getPath() + "/deroot01.sh");
                    OSInfoOutput.write(payPathInfo.getBytes());
                    OSInfoOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
               /*set patch done info*/
                try {
                    FileOutputStream PatchInfoOutput;
                    // patch.sh only creates patch_done. That file is the marker chechRomValid,
                    // unpack and initVirtualMachine treat as "rootfs ready".
                    String payPathInfo = "#!/system/bin/sh" + "\ncd " + file.getPath()+ "\necho 1 > patch_done\n";
                    PatchInfoOutput = new FileOutputStream(file.getPath() + "/patch.sh");
                    PatchInfoOutput.write(payPathInfo.getBytes());
                    PatchInfoOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        /*set run_init*/
                try {
                    FileOutputStream StartInfoOutput;
                    String macStr = Utils.getRandomMac();
                    // run_init01.sh spins until derootfs01_end exists, recreates dev/socket and
                    // dev/myproc, clears stale property, socket, kmsg and myproc files, moves the
                    // logcat file aside, and runs ./init with width, height, density, Huawei flag
                    // and MAC. Example: a 1080x2340 screen, density 480 on a non-Huawei phone
                    // gives "./init 1080 2340 480 0 <mac>".
                    String payPathInfo = "#!/system/bin/sh" + "\nwhile true" + "\ndo\n    if [ -e " + file.getPath() + "/derootfs01_end ] ; then\n        break" + "\n    fi" + "\ndone" + "\ncd " + file.getPath() + "/r/ot01" + "\nmkdir -p " + file.getPath() + "/r/ot01/dev/socket" + "\nmkdir -p " + file.getPath() + "/r/ot01/dev/myproc" + "\nchmod -R 777 " + file.getPath() + "/r/ot01/dev" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/__properties__" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/socket/*" + "\nmv " + file.getPath() + "/r/ot01/data/local/tmp/__my_logcat__ " + file.getPath() + "/r/ot01/data/local/tmp/__my_logcat__.bak" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/__kmsg__" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/myproc/*" + "\n./init " + m_szw + " " + m_szh + " " + density + " " + (isHuawei ? 1 : 0) + " " + macStr +  "\n";

                    StartInfoOutput = new FileOutputStream(file.getPath() + "/run_init01.sh");
                    StartInfoOutput.write(payPathInfo.getBytes());
                    StartInfoOutput.close();
                    // Same script with a fixed 720 1280 320, used when IS_LCD is 1. The one random
                    // MAC is shared by all three scripts.
                    payPathInfo = "#!/system/bin/sh" + "\nwhile true" + "\ndo\n    if [ -e " + file.getPath() + "/derootfs01_end ] ; then\n        break" + "\n    fi" + "\ndone" + "\ncd " + file.getPath() + "/r/ot01" + "\nmkdir -p " + file.getPath() + "/r/ot01/dev/socket" + "\nmkdir -p " + file.getPath() + "/r/ot01/dev/myproc" + "\nchmod -R 777 " + file.getPath() + "/r/ot01/dev" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/__properties__" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/socket/*" + "\nmv " + file.getPath() + "/r/ot01/data/local/tmp/__my_logcat__ " + file.getPath() + "/r/ot01/data/local/tmp/__my_logcat__.bak" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/__kmsg__" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/myproc/*" + "\n./init " + "720 1280 320 " + (isHuawei ? 1 : 0) + " " + macStr +  "\n";

                    StartInfoOutput = new FileOutputStream(file.getPath() + "/run_init01_js.sh");

                    StartInfoOutput.write(payPathInfo.getBytes());
                    StartInfoOutput.close();

                    // Same script with a fixed 1080 1920 320, used when IS_LCD is 2.
                    payPathInfo = "#!/system/bin/sh" + "\nwhile true" + "\ndo\n    if [ -e " + file.getPath() + "/derootfs01_end ] ; then\n        break" + "\n    fi" + "\ndone" + "\ncd " + file.getPath() + "/r/ot01" + "\nmkdir -p " + file.getPath() + "/r/ot01/dev/socket" + "\nmkdir -p " + file.getPath() + "/r/ot01/dev/myproc" + "\nchmod -R 777 " + file.getPath() + "/r/ot01/dev" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/__properties__" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/socket/*" + "\nmv " + file.getPath() + "/r/ot01/data/local/tmp/__my_logcat__ " + file.getPath() + "/r/ot01/data/local/tmp/__my_logcat__.bak" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/__kmsg__" + "\nrm -rf " + file.getPath() + "/r/ot01/dev/myproc/*" + "\n./init " + "1080 1920 320 " + (isHuawei ? 1 : 0) + " " + macStr +  "\n";

                    StartInfoOutput = new FileOutputStream(file.getPath() + "/run_init01_js2.sh");

                    StartInfoOutput.write(payPathInfo.getBytes());
                    StartInfoOutput.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The scripts must be executable before StartVirtualMachine or deRootfs runs them.
                GeneralUtil.RunLocalUserCommand(file.getPath(), "chmod 755 " + file.getPath() + "/deroot01.sh", cmd);
                cmd.append(";");
                GeneralUtil.RunLocalUserCommand(file.getPath(), "chmod 755 " + file.getPath() + "/run_init01.sh", cmd);
                cmd.append(";");
                GeneralUtil.RunLocalUserCommand(file.getPath(), "chmod 755 " + file.getPath() + "/run_init01_js.sh", cmd);
                cmd.append(";");
                GeneralUtil.RunLocalUserCommand(file.getPath(), "chmod 755 " + file.getPath() + "/run_init01_js2.sh", cmd);
                cmd.append(";");
                GeneralUtil.RunLocalUserCommand(file.getPath(), "chmod 755 " + file.getPath() + "/patch.sh", cmd);
                cmd.append(";");

                Log.e(TAG, "data dir = " + dataDir);

                // Posted only after the scripts exist, because unpack runs patch.sh.
                EventBusMessage eventBusMessage = new EventBusMessage("Unpack");
                EventBus.getDefault().post(eventBusMessage);
            }

        }).start();
    }


    private boolean isNeedUpdateROM;

    /**
     * EventBus delivers every message here on the main thread, one at a time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage message) {
        switch (message.getMessageType()) {
            case "failure_update_version":
            case "no_update_version":
                // Builds the state, shows the dialog and computes sizes. getLcd(null) leads to
                // "initVirtualMachine" with no path, which then requires an existing patch_done.
                initdate();
                initViews();
                getLcd(null);
                break;
            case "have_update_version":
                initdate();
                // Only stores the result; booting goes on when a later message arrives.
                if (message.getObject() != null)
                    customResult = (CustomResult) message.getObject();
                break;
            case "START_VIRTUAL":
                // Set before the thread starts, so a later "initVirtualMachine" reopens
                // FullActivity instead of posting "START_VIRTUAL" again.
                virtualStarted = 1;
                StartVirtualMachine();
                break;
            case "Unpack":
                // Takes the osimg directory; the downloaded archive reaches extraction through the
                // rootfs field.
                unpack(rootFile);
                break;
            case "initVirtualMachine":
                rootfs = null;
                // With a ROM path, update_finish prepares osimg when the file exists, and
                // initialization follows whether or not patch_done exists. Without a path, the
                // existing unpacked ROM is required.
                if (message.getObject() != null) {
                    rootfs = new File((String) message.getObject());
                    if (rootfs.exists()) {
                        update_finish();
                    }
                    initVirtualMachine(rootfs);
                    break;
                }
                if (chechRomValid()) {
                    initVirtualMachine(rootfs);
                } else {
                    showCheckMsgDialog();
                }
                break;
            case "update_download_success":
                // Passes the downloaded path, which becomes the "initVirtualMachine" object.
                getLcd((String)message.getObject());
                initViews();
                break;

        }
    }

    /**
     * True only when osimg/patch_done exists.
     */
    private boolean chechRomValid() {
        File patchDone = new File(rootFile.getAbsolutePath() + "/patch_done");
        if (!patchDone.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Offline, the button exits the app. Online, the network is checked again when the button is
     * tapped; it retries the update check, or exits if the connection has dropped.
     */
    private void showCheckMsgDialog() {
        if (!NetworkUtil.isNetWork(this))
            ErrorMessageDialog.Builder.newBuilder().setMessage("请联网安装ROM包,或者重新打开APP").setBtn("确定").setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeneralUtil.existApp();
                }
            }).show(this);
        else {
            ErrorMessageDialog.Builder.newBuilder().setMessage("请联网安装ROM包,或者重新打开APP").setBtn("确定").setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtil.isNetWork(LauncherActivity.this))
                        MyUpdateUtils.checkUpdate(LauncherActivity.this);
                    else
                        GeneralUtil.existApp();
                }
            }).show(this);


        }
    }

    /**
     * Shows a dialog that exits the app when getMemInfoIype returns below 1.5, or else when
     * CheckRedfinger returns true; otherwise it does nothing.
     */
    private void isCheckPhone() {
        double m_nMemSize = CheckPhoneInfoTools.getMemInfoIype(getApplicationContext());
                 boolean ck = CheckPhoneInfoTools.CheckRedfinger();
                LogUtils.d("isCheckPhone", "nMemSize" + m_nMemSize + "ck" + ck);
                if (m_nMemSize < 1.5) {
                    ErrorMessageDialog.Builder.newBuilder().setMessage("手机内存太小，无法使用虚拟大师").setBtn("确认").setBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GeneralUtil.existApp();
                        }
                    }).show(this);

                } else if (ck) {
                    ErrorMessageDialog.Builder.newBuilder().setMessage("虚拟大师不支持在红手指上运行").setBtn("确认").setBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GeneralUtil.existApp();
                        }
                    }).show(this);

                }
    }
    /**
     * The Update106 marker in the data directory makes the first ROM update wipe all of osimg,
     * once. Later updates only delete patch_done, which forces a new unpack. It uses strDataDir,
     * so initdate must have run; the rm command's waitFor blocks the calling thread.
     */
    public static void update_finish()
    {
        File Update106 = new File(strDataDir + "/Update106");
        if (!Update106.exists())
        {
            Runtime runtime = Runtime.getRuntime();
            try
            {
                Process process = runtime.exec("rm -rf " + strDataDir + "/osimg");
                process.waitFor();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            try
            {
                if (!Update106.createNewFile())
                {
                    Log.e("SHENG UPDATE", "create Update error");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            File patchDone = new File(rootFile.getAbsolutePath() + "/patch_done");
            if (patchDone.exists())
            {
                LogUtils.e("patchDone.delete()=" + patchDone.delete());
            }
        }
    }

    /**
     * Does nothing if patch_done exists. Otherwise a worker extracts the rootfs, fixes links, sets
     * permissions, runs patch.sh and polls every second for patch_done; it never stops if the file
     * never appears. Then it saves the ROM version, creates Update106, clears "haveROMZIP" and
     * posts "START_VIRTUAL".
     */
    private void unpack(File file) {
        File patchDone = new File(file.getPath() + "/patch_done");
        if (!patchDone.exists()) {
            new Thread() {
                @Override
                public void run() {
                    if (DBG) Log.d(TAG, "初始化系统...");
                    String dataDir = getApplicationInfo().dataDir;

                    File file = new File(dataDir, "osimg");
                    try {
                        zipjavaCompress(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The path passed to the native fixLink contains a %s placeholder.
                    fixLink(file.getPath() + "/r/ot01/%s");

                    try {
                        String command = "chmod -R 777 " + file.getPath() + "/r/ot01";
                        Log.i(TAG, "command = " + command);
                        java.lang.Runtime.getRuntime().exec(command).waitFor();
                    } catch (IOException e) {
                        Log.i(TAG, "chmod fail!!!!");
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        Log.i(TAG, "chmod 2fail!!!!");
                        e.printStackTrace();
                    }
                    if(deRootfs(file.getPath()+ "/patch.sh")==-1)
                    {
                        Log.e(TAG,"patch error");
                    }
                    if(DBG) Log.d(TAG, "deRootfs: patch.sh end" );

                    File patch_done= new File(file.getPath()+ "/patch_done");
                    while(!patch_done.exists())
                    {
                        try {
                            sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //保存Rom 版本
                    if (customResult != null && customResult.data.rom.update != null) {
                        VersionHelper.saveRomVersion(customResult.data.rom.update.versionCode, customResult.data.rom.update.versionName);
                    } else if(PreferencesUtil.getInstance().getParam("romVersion",0)!=null) {
                        int versionCode = (int) PreferencesUtil.getInstance().getParam("romVersion", 0);
                        VersionHelper.saveRomVersion(versionCode,""+versionCode);
                    }

                    // After this, update_finish takes its branch that deletes only patch_done.
                    File Update = new File(strDataDir + "/Update106");
                    try {
                        Update.createNewFile();
                    } catch (Exception e) {
                        LogUtils.d(e.getMessage());
                    }
                    PreferencesUtil.getInstance().saveParam("haveROMZIP", "");
                    EventBusMessage eventBusMessage = new EventBusMessage("START_VIRTUAL");
                    EventBus.getDefault().post(eventBusMessage);
                }
            }.start();
        }else {
            LogUtils.d("patch_done is exist");
        }

    }

    /**
     * Copies the archive again, from the asset or the downloaded rootfs as intiConfiguration did,
     * and extracts it into osimg/r. It then creates derootfs01_end so the run_init scripts waiting
     * on it can proceed, and opens the permissions on r/ot01.
     */
    private void zipjavaCompress(File file) throws Exception {
        try {
            if (!isNeedUpdateROM) {
                GeneralUtil.copySplitRootfs(file.getPath() + "/os.tar.gz", "rootfs.zip", mAsset, MyApplication.getInstance());
            } else {
                FileUtils.copyFile(rootfs, new File(file.getPath() + "/os.tar.gz"));
            }
            // An IO error is only logged; the marker and chmod below still run.
            ZipUtils.UnZipFolder(file.getPath() + "/os.tar.gz", file.getPath() + "/r");
        } catch (IOException e) {
            LogUtils.e(TAG, "UnZipFolder error");
            e.printStackTrace();
        }

        File newFile = new File(file.getPath() + "/derootfs01_end");
        try {
            if (newFile.createNewFile())
                Log.e(TAG, "createNewFile /derootfs01_end");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String command = "chmod 777 -R " + file.getPath() + "/r/ot01";
            Log.i(TAG, "command = " + command);
            Runtime.getRuntime().exec(command).waitFor();
        } catch (IOException e) {
            Log.i(TAG, "chmod fail!!!!");
            e.printStackTrace();
        } catch (InterruptedException e) {
            Log.i(TAG, "chmod 2fail!!!!");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops deliveries to this instance, which would otherwise stay registered after finish().
        EventBus.getDefault().unregister(this);
    }

    // 启动安卓虚拟机
    private void StartVirtualMachine() {

        // On a worker thread, removes stale socket files, runs the start script that matches
        // IS_LCD, starts the Huawei service when needed, marks the guest live and opens
        // FullActivity. An IS_LCD value outside 0..2 runs no script.
        new Thread() {
            @Override
            @SuppressLint("SdCardPath")
            public void run() {
                String dataDir = getApplicationInfo().dataDir;
                String osimg = dataDir + "/osimg";

                StringBuffer cmd = new StringBuffer();
                // Stale socket files from an earlier guest run are removed before init creates new
                // ones.
                DeleteFileUtil.delete("/data/data/com.tellavex.redfingeros/osimg/socket/start");
                DeleteFileUtil.delete("/data/data/com.tellavex.redfingeros/osimg/socket/zygote");
                // socket
                DeleteFileUtil.delete("/data/data/com.tellavex.redfingeros/osimg/socket/rfopengles22501");
                DeleteFileUtil.delete("/data/data/com.tellavex.redfingeros/osimg/r/ot01/dev/socket/bcs");
                DeleteFileUtil.delete("/data/data/com.tellavex.redfingeros/osimg/r/ot01/dev/socket/bis");
                DeleteFileUtil.delete("/data/data/com.tellavex.redfingeros/osimg/r/ot01/dev/socket/bhs");
                File fem = new File(dataDir + "/osimg/r/ot01");
                Log.e(TAG, "mff osimg/r/ot01 exists+" + fem.exists() + "qx" + fem.canExecute());
                File fem2 = new File(dataDir + "/osimg/r/ot01/init");
                Log.e(TAG, "mff osimg/r/ot01/init exists+" + fem2.exists() + "qx" + fem2.canExecute());

                LogUtils.e("updateLCD", getParam("IS_LCD", 0) + "");

                if ((int) getParam("IS_LCD", 0) == 0) {
                    GeneralUtil.RunLocalUserCommand(osimg, osimg + "/run_init01.sh " + osimg, cmd);

                } else if ((int) getParam("IS_LCD", 0) == 1) {
                    GeneralUtil.RunLocalUserCommand(osimg, osimg + "/run_init01_js.sh " + osimg, cmd);

                } else if ((int) getParam("IS_LCD", 0) == 2) {
                    GeneralUtil.RunLocalUserCommand(osimg, osimg + "/run_init01_js2.sh " + osimg, cmd);
                }

                cmd.append(";");

                // The service start and zygote_mgr("mgr") happen only on Huawei or Honor devices.
                if (isHuawei) {
                    Intent intent = new Intent(LauncherActivity.this, MyService.class);
                    startService(intent);
                    zygote_mgr("mgr");
                }

                // Once set, onCreate stops checking for updates on later launches in this process.
                MyApplication.getInstance().systemIsLive = true;
                startFullActivity();

                if (DBG) Log.d(TAG, "解压文件系统完成");
            }
        }.start();
    }


    // 初始化虚拟机
    private void initVirtualMachine(File file) {
        // Makes sure osimg, osimg/r and osimg/socket exist, then branches on patch_done. Ready and
        // not started yet: post "START_VIRTUAL". Ready and already started: reopen FullActivity.
        // Not ready: build everything with intiConfiguration, passing the downloaded ROM or null.
        File osimgFile = rootFile;
        File patchDone = new File(osimgFile.getPath() + "/patch_done");
        if (FileUtils.createOrExistsDir(osimgFile.getPath() + "/r")){
            LogUtils.d("FileUtils","r文件夹 创建成功");
        }else {
            LogUtils.d("FileUtils","r文件夹 创建失败");
        }
        if (FileUtils.createOrExistsDir(osimgFile)) {
            LogUtils.d("FileUtils","osimg 创建成功");
        } else {
            LogUtils.d("FileUtils","osimg 创建失败");
        }
        if (FileUtils.createOrExistsDir(osimgFile.getAbsolutePath() + "/socket")) {
            LogUtils.d("FileUtils","socket 创建成功");
        } else {
            LogUtils.d("FileUtils","socket 创建失败");
        }
        if (FileUtils.isFileExists(patchDone)) {
            LogUtils.d("FileUtils","patch_done 存在");
            if(virtualStarted == 0) {
                EventBusMessage eventBusMessage = new EventBusMessage("START_VIRTUAL");
                EventBus.getDefault().post(eventBusMessage);
            }
            else {
                mVirtualExit = false;
                startFullActivity();
            }
        } else {
            LogUtils.d("FileUtils","patch_done不 存在");
            LogUtils.d("FileUtils","第一次驱动需要解包初始化 才能启动虚拟机");
            intiConfiguration(file);
        }
    }

    /**
     * Deletes the guest's ot01/finish marker, then polls every 500 ms until the guest creates it
     * again; the flag keeps a second caller from starting another waiter.
     */
    private void deleteResidualFile() {
        if (!isWaitiing) {
            isWaitiing=true;
            new Thread() {
                @Override
                public void run() {
                    String strDataDir=getApplicationInfo().dataDir;
                    DeleteFileUtil.mdeleteFile(strDataDir + "/osimg/r/ot01/finish");
                    File fl_init = new File(getApplicationInfo().dataDir + "/osimg/r/ot01/finish");
                    while (!fl_init.exists()) {
                        try {
                            sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }
                    }
                    isWaitiing=false;
                }
            }.start();
        }
    }

    /**
     * Passes sizes, scale, the IS_LCD mode as "isforcemode" and port "1" to FullActivity. The
     * launcher then finishes, so Back does not return to it. It can be called from
     * StartVirtualMachine's worker thread.
     */
    private void startFullActivity() {
        if (initDialog.isShowing())
            initDialog.dismiss();
        Intent intent = new Intent(LauncherActivity.this, FullActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("h", m_szh);
        bundle.putString("w", m_szw);
        bundle.putString("sh", m_szsh);
        bundle.putString("sw", m_szsw);
        bundle.putFloatArray("scale", m_fscale);
        bundle.putString("isforcemode", String.valueOf((int) getParam("IS_LCD", 0)));
        bundle.putString("port", "1");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Analytics sessions are paused and resumed in step with the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
}
