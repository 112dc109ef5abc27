/*
 * Forwards debug and error messages to one shared LogcatPrinter, and drops them when that
 * printer's Settings have showLog off. The one-argument forms use the tag from the same Settings.
 */
package com.tellavex.redfingeros.utils.log;

/**
 * 日志工具类: prints through the program's LogUtilPrinterInterface, as its Settings say.
 */
public class LogUtils {
    /**
     * This is the only printer, and its Settings object is the one every call reads, so changing
     * showLog or tag there affects all later calls.
     */
    private static final LogUtilPrinterInterface printer = new LogcatPrinter();

    public static void d(String msg) {
        d(printer.getSettings().tag, msg);
    }

    public static void d(Object tag, String msg) {
        // Settings are read again on each call, so turning showLog off takes effect on the next
        // message.
        if (printer.getSettings().showLog) {
            printer.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(printer.getSettings().tag, msg);
    }

    public static void e(Object tag, String msg) {
        if (printer.getSettings().showLog) {
            printer.e(tag, msg);
        }
    }
}
