/*
 * Talks to the app over its "virtual" and "sheng_break" Unix-domain sockets, with
 * ShadowLocalSocket exposing them as files. Over "virtual", messages framed by a length prefix
 * list the installed apps and copy one into the virtual system. Over "sheng_break", single bytes
 * change the resolution, go back, and restart the app. A report of the installed apps sent to the
 * update server on port 8765 is also checked.
 */
package com.tellavex.redfingeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import com.google.gson.Gson;
import com.tellavex.redfingeros.PackageList.appItemBean;
import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.stubs.ShadowLocalSocket;
import com.tellavex.stubs.UpdateServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SocketsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        app = Phone.newPhone();
        // Installs com.example.one and com.example.two, each with an APK file whose content is
        // just its own name, so the listing has known entries.
        for (String name : new String[]{"one", "two"}) {
            File apk = folder.newFile("com.example." + name + ".apk");
            Files.write(apk.toPath(), name.getBytes(StandardCharsets.UTF_8));
            AppRunner.install(app, "com.example." + name, apk.getPath());
        }
        // Leftover socket files are deleted so that connect waits for sockets created during this
        // test.
        Files.deleteIfExists(ShadowLocalSocket.path("virtual"));
        Files.deleteIfExists(ShadowLocalSocket.path("sheng_break"));
    }

    private SocketChannel connect(String name) throws Exception {
        // The socket file appears once the app listens, and connecting before that would fail.
        Phone.waitFor(() -> ShadowLocalSocket.path(name).toFile().exists());
        SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        channel.connect(UnixDomainSocketAddress.of(ShadowLocalSocket.path(name)));
        return channel;
    }

    /**
     * Each message is a 4-byte big-endian length followed by UTF-8 bytes, and the answer is framed
     * the same way. For example, "getAppInfo" is sent as the length 10 followed by 10 bytes.
     */
    private String exchange(SocketChannel channel, String message) throws Exception {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(Channels.newOutputStream(channel));
        out.writeInt(bytes.length);
        out.write(bytes);
        DataInputStream in = new DataInputStream(Channels.newInputStream(channel));
        byte[] answer = new byte[in.readInt()];
        in.readFully(answer);
        return new String(answer, StandardCharsets.UTF_8);
    }

    private appItemBean item(SocketChannel channel, String packageName) throws Exception {
        // The answer is a JSON array of appItemBean, searched here by package name.
        for (appItemBean item : gson.fromJson(exchange(channel, "getAppInfo"), appItemBean[].class)) {
            if (item.packagename.equals(packageName)) return item;
        }
        throw new AssertionError(packageName + " not listed");
    }

    @Test
    public void theVirtualSystemListsAndCopiesTheApps() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        try (SocketChannel virtual = connect("virtual")) {
            appItemBean one = item(virtual, "com.example.one");
            // strHave is the text "false" or "true", not a boolean, and an app starts as not
            // copied.
            assertEquals("false", one.strHave);
            assertTrue(one.itemContent.endsWith("com.example.one.apk") && one.icon.length() > 0);
            // A copy request is "COPYAPP" followed at once by the item's JSON.
            assertEquals("复制成功", exchange(virtual, "COPYAPP" + gson.toJson(one)));
            assertEquals("true", item(virtual, "com.example.one").strHave);
            // Copying one app leaves the other app's strHave unchanged.
            assertEquals("false", item(virtual, "com.example.two").strHave);
            // Pointing itemContent at a file that does not exist must make the copy fail.
            one.itemContent = folder.getRoot() + "/missing.apk";
            assertEquals("复制失败", exchange(virtual, "COPYAPP" + gson.toJson(one)));
        }
    }

    @Test
    public void theInstalledAppsAreReported() throws Exception {
        // Clearing the static report keeps a report from an earlier test from satisfying the wait.
        UpdateServer.lastReport = null;
        com.sun.net.httpserver.HttpServer server = UpdateServer.start(folder.getRoot(), 8765);
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            Phone.waitFor(() -> UpdateServer.lastReport != null);
            // The report must name both installed packages and include a uuid key.
            assertTrue(UpdateServer.lastReport.contains("\"com.example.one\"") && UpdateServer.lastReport.contains("\"com.example.two\""));
            assertTrue(UpdateServer.lastReport.contains("\"uuid\""));
        } finally {
            server.stop(0);
        }
    }

    private int sendByte(int code) throws Exception {
        try (SocketChannel channel = connect("sheng_break")) {
            Channels.newOutputStream(channel).write(code);
            // read returns the single reply byte, or -1 if the app closes the socket without
            // replying, which would fail the test's equality check.
            return Channels.newInputStream(channel).read();
        }
    }

    @Test
    public void theBreakSocketSwitchesTheResolutionGoesBackAndRestarts() throws Exception {
        Phone.withDownloadedRom(app);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        FullActivity screen = Robolectric.buildActivity(FullActivity.class, Phone.started(FullActivity.class)).setup().get();
        // Each code is echoed back. 96 is expected to finish FullActivity.
        assertEquals(96, sendByte(96));
        Phone.waitFor(screen::isFinishing);
        // 94 sets IS_LCD to 1 and 93 sets it to 2, which the waits below confirm.
        assertEquals(94, sendByte(94));
        Phone.waitFor(() -> PreferencesUtil.getInstance().getParam("IS_LCD", 0).equals(1));
        assertEquals(93, sendByte(93));
        Phone.waitFor(() -> PreferencesUtil.getInstance().getParam("IS_LCD", 0).equals(2));
        // 99 starts LauncherActivity again with IS_LCD reset to 0 and then kills the process.
        assertEquals(99, sendByte(99));
        Phone.started(LauncherActivity.class);
        assertEquals(0, PreferencesUtil.getInstance().getParam("IS_LCD", -1));
        Phone.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
