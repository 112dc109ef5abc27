package com.tellavex.redfingeros;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.redfingeros.view.ErrorMessageDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: a new phone and process for the app, and waiting for what the app does. */
class Phone {

    static Application newPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.newProcess();
        AppRunner.phone(app, null, 4, true);
        return app;
    }

    /** Serves the main looper at real speed until the condition holds, for 30 seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The next activity the app starts whose class is the one given. */
    static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A ROM downloaded before the app was ended, which it sets up at its start. */
    static void withDownloadedRom(Application app) throws IOException {
        File rom = new File(app.getFilesDir(), "rom.zip");
        Files.copy(Paths.get("target/rootfs.zip"), rom.toPath());
        PreferencesUtil.getInstance().saveParam("haveROMZIP", rom.getPath());
    }

    private static Dialog errorDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ErrorMessageDialog && dialog.isShowing()) return dialog;
        }
        return null;
    }

    /** The message of the ErrorMessageDialog that shows, or null. */
    static String dialogMessage() {
        Dialog dialog = errorDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
    }

    static void clickDialogButton() {
        errorDialog().findViewById(R.id.text_submit).performClick();
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
