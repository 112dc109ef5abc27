package com.tellavex.redfingeros.utils.log;

/**
 * 日志打印接口，用于自定义日志打印机
 */
public interface LogUtilPrinterInterface {

    /**
     * Tags are Object rather than String, so any object can serve as a tag; json and xml take
     * String tags.
     */
    void v(Object tag, String msg);

    void d(Object tag, String msg);

    void i(Object tag, String msg);

    void w(Object tag, String msg);

    void e(Object tag, String msg);

    void wtf(Object tag, String msg);

    void printD(Object tag, String msg);

    void printE(Object tag, String msg);

    void json(String tag, String json);

    void xml(String tag, String xml);

    Settings getSettings();
}
