/*
 * Writes a throwable to the host log: its message, each of its stack frames, and then either the
 * cause's frames or, with no cause, the full stack-trace string, so frames appear a second time.
 * It also prints to standard error. A null throwable logs a single line. A registered host is
 * required.
 */
package com.obtenix.qmsdk.common.util;

import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;

public class DumpExceptionUtil {
    public static void DumpToLog(Throwable ex ){
        if (ex == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("uncaughtException ex:"+ex);
            return ;
        }

        Log.w("uncaughtException", "详细信息：");
        HostInterfaceManager.getHostApplicationItf().addlog("handleException:"+ex.getMessage());
        ex.printStackTrace();
        for (StackTraceElement se : ex.getStackTrace()) {
            HostInterfaceManager.getHostApplicationItf().addlog(se.toString());
        }
        Throwable cause = ex.getCause();
        if (cause != null) {
            for (StackTraceElement se : cause.getStackTrace()) {

                HostInterfaceManager.getHostApplicationItf().addlog(se.toString());
            }
        } else {
            HostInterfaceManager.getHostApplicationItf().addlog(Log.getStackTraceString(ex));
        }
    }

}
