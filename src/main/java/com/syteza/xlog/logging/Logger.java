/*
 * Static wrappers over android.util.Log that write only when the fixed level is at or below the
 * message priority; level 1 lets both info and debug through, and a suppressed call returns 0.
 */
package com.syteza.xlog.logging;

import android.util.Log;

public class Logger {
    
    private static int level = 1;
    
    public static int info(String tag, String content){
        if(level <= Log.INFO){
            return Log.i(tag, content);
        }
        return 0;
    }
    
    public static int debug(String tag, String content){
        if(level <= Log.DEBUG){
            return Log.d(tag, content);
        }
        return 0;
    }
}
