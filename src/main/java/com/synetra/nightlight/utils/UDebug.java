/*
 * Debugging helpers for stack traces, toasts, console logging and a memory summary. Because
 * isDebuggable returns false, log, oups and printExceptionStackTrace print nothing.
 */
package com.synetra.nightlight.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import javax.security.auth.x500.X500Principal;

public class UDebug
{
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Always false, which silences every print gated on it.
     */
    public static boolean isDebuggable()
    {return false;}
    
    public static boolean isDebuggableNotChangeable()
    {return false;}

    public static final void forceCrash(String message) {
        // Throws on the calling thread; nothing here catches it.
        throw new IllegalArgumentException(message);
    }

    public static String getStackTrace()
    {
        // A new Exception records the caller's current stack.
        return Log.getStackTraceString(new Exception());
    }

    public static void printStackTrace()
    {
        System.out.println(Log.getStackTraceString(new Exception()));
    }

    public static void printExceptionStackTrace(final Throwable e)
    {
        if (e != null && isDebuggable())
        {
            System.out.println("============= STACK TRACE (start)");
            e.printStackTrace();
            System.out.println("============= STACK TRACE (end)");
        }
    }

    public static void toastShort(Context c, CharSequence msg)
    {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context c, CharSequence msg)
    {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }

    public static final void log(CharSequence message)
    {
        if (isDebuggable())
            System.out.println("=== " + message);
    }

    public static final void oups(CharSequence message)
    {
        if (isDebuggable())
            System.out.println("=== OUPS :: " + message);
    }
    
    public static String getUsedMemorySize()
    {
	    String memUse;
	    
	    try
	    {
		    Runtime info = Runtime.getRuntime();
		    long free = info.freeMemory();
		    long total = info.totalMemory();
		    // Integer division happens before the float cast, so 5,500,000 bytes shows as 5.0 MB.
		    memUse = "Total: " + (float) (total / 1048576L)   + " MB\n"
		             + "Free:  " + (float) (free  / 1048576L) + " MB\n"
		             + "Used:  " + (float) ((total - free) / 1048576L) + " MB";
	    }
	    
	    catch (Exception e)
	    {
		    UDebug.printExceptionStackTrace(e);
		    // "N/A" is returned when reading the runtime fails.
		    memUse = "N/A";
	    }
	    
	    return memUse;
    }
}
