/*
 * Handles uncaught exceptions. Each exception is logged to Crashlytics. In debuggable builds, a
 * formatted report with the stack trace and the direct cause is printed; then the exception is
 * passed to a chained handler if one was given, and the process is killed in every case. App
 * installs it through the Context constructor, which leaves the chained handler null; only the
 * other constructor sets it.
 */
package com.synetra.nightlight.global;

import android.content.Context;
import android.os.Process;

import com.crashlytics.android.Crashlytics;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.utils.UDebug;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private Context mCtx;

    public GlobalExceptionHandler(Context ctx)
    {
        this.mCtx = ctx;
    }

    // Pass in the original default uncaught exception handler so it gets called as well
    public GlobalExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler)
    {
        mDefaultExceptionHandler = pDefaultExceptionHandler;
    }

    /**
     * Guards against reentry: if formatting or forwarding raises a new uncaught exception, the
     * nested call returns at once, and its finally block still kills the process.
     */
    private volatile boolean crashing = false;

    @Override
    public void uncaughtException(Thread t, Throwable e) 
    {
        // Log Crashlytics exception as well
        Crashlytics.logException(e);

        try {
            if (crashing) return;
            crashing = true;

            // log exception in a custom format to the console
            if(UDebug.isDebuggable())
            {
            	System.out.println("=========== DEBUGGABLE :: true");
            	
            	// init msg
            	String e_final = "";

                 // The report is built into one string and printed in a single call, so its lines
                 // stay together in logcat.
                 e_final += e.toString() + "\n\n";

                 e_final += "=========== Stack trace ===========\n\n";
                  
                 // get stack elements
                 StackTraceElement[] arr = e.getStackTrace();
                 for(int i=0; i < arr.length; i++)
                 {
                     e_final += "    " + arr[i].toString() + "\n";
                 }
                 e_final += "===========\n\n";
                 
                 // if a cause exists, output it as well
                 e_final += "=========== Cause ===========\n\n";
                 // Only the direct cause is printed; deeper causes further down the chain are not
                 // walked.
                 Throwable cause = e.getCause();
                 if (cause != null) 
                 {
                	 e_final += cause.toString() + "\n\n";
                 
	                 arr = cause.getStackTrace();
	                 for(int i=0; i < arr.length; i++)
	                 {
	                     e_final += "    " + arr[i].toString() + "\n";
	                 }
                 }
                 e_final += "===========\n\n";
               	
                String the_msg = "GLOBAL ERROR :: " + e_final;
                
                // output everything to logcat
                System.out.println(the_msg);
            }
            else {
            	System.out.println("=========== DEBUGGABLE :: false");
            }
            
            // Forwarding happens inside the try block, so a chained handler runs before the
            // finally block kills the process.
            if (mDefaultExceptionHandler != null)
            	mDefaultExceptionHandler.uncaughtException(t, e);
        
        } catch (Throwable inError) {
            // Errors raised while handling are reported through CrashReport using mCtx. Any
            // failure there is swallowed, so the finally block is still reached.
            try {
            	// Send message that we are in Global error
            	CrashReport.logGeneric(mCtx, inError);
            	System.out.println("Unexpected error in MyExceptionHandler!" + inError);
            	
            } catch (Throwable ignored) {               
            }
        }  finally {
            // Killing the process is unconditional, so no thread carries on after an uncaught
            // exception.
            Process.killProcess(Process.myPid());
        }
    }
}
