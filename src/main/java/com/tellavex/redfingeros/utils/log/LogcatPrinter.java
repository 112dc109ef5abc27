/*
 * Prints to android.util.Log at each level, turning the tag into text with String.valueOf. json
 * and xml re-indent their input by four spaces before printing it at debug level. When the input
 * cannot be parsed, they print it unchanged at error level.
 */
package com.tellavex.redfingeros.utils.log;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志打印机 over android.util.Log.
 */
public class LogcatPrinter implements LogUtilPrinterInterface {
    private final Settings settings = new Settings();

    @Override
    public void v(Object tag, String msg) {
        // String.valueOf turns a null tag into the text "null" rather than failing.
        Log.v(String.valueOf(tag), msg);
    }

    @Override
    public void d(Object tag, String msg) {
        Log.d(String.valueOf(tag), msg);
    }

    @Override
    public void i(Object tag, String msg) {
        Log.i(String.valueOf(tag), msg);
    }

    @Override
    public void w(Object tag, String msg) {
        Log.w(String.valueOf(tag), msg);
    }

    @Override
    public void e(Object tag, String msg) {
        Log.e(String.valueOf(tag), msg);
    }

    @Override
    public void wtf(Object tag, String msg) {
        Log.wtf(String.valueOf(tag), msg);
    }

    @Override
    public void printD(Object tag, String msg) {
        // printD and printE only forward to d and e, and nothing here checks showLog.
        d(tag, msg);
    }

    @Override
    public void printE(Object tag, String msg) {
        e(tag, msg);
    }

    @Override
    public void json(String tag, String json) {
        try {
            // Trimming first lets leading whitespace still be seen as the start of an array.
            String text = json.trim();
            // A leading "[" selects JSONArray and anything else JSONObject, so a top-level scalar
            // fails as an object and reaches the catch. For example, {"a":1} becomes three lines
            // with "a" indented by four spaces.
            d(tag, text.startsWith("[") ? new JSONArray(text).toString(4) : new JSONObject(text).toString(4));
        } catch (JSONException e) {
            e(tag, "invalid json: " + json);
        }
    }

    @Override
    public void xml(String tag, String xml) {
        try {
            // A transformer made without a stylesheet copies its input to its output, so the only
            // change is the indentation set below.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The standard INDENT property does not set a width; this extra property sets it to
            // four spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            d(tag, out.toString());
        } catch (Exception e) {
            e(tag, "invalid xml: " + xml);
        }
    }

    @Override
    public Settings getSettings() {
        return settings;
    }
}
