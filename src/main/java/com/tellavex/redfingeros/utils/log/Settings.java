package com.tellavex.redfingeros.utils.log;

/**
 * What LogUtils consults before it prints.
 */
public class Settings {
    /** Whether logs print at all */
    public boolean showLog = true;
    /** The tag of the calls that give none */
    public String tag = "SHENG";
}
