/*
 * Wraps android.util.Log behind a single tag and a level threshold, and prefixes each message with
 * its source location. log compares the priority against logLevel; if the message passes, getFlag
 * supplies the calling class, method and line, and the line is written through the Log method that
 * matches the priority.
 */
package com.lanrotro.alarmremind.common;

import android.util.Log;

public class MyLogUtil {

        /**
         VERBOSE：可用来打印一切类型的信息，通常情况下，只要你不准备把log发布到应用商店或者GitHub，你可以尽可能多的使用这个记录你的信息。

         DEBUG：用于关注应用的流程。排查app中的一些问题时，我们只需要关注我们加的log即可。

         INFO：关注一些app的状态信息，如果一个API被调用失败的信息。

         WARN：用于关注用户的操作行为。通常用来记录用户行为的log。
         如充值、提交订单、切换状态、等用户主动操作，且这些log必须已知、可预测、可编写打印log的代码片段。
         尽量只关注重要的、对app后台流程无影响的log。该部分不需要使用throw抛出的必须专门打印。

         ERROR：用于捕捉异常，如未知异常。但是需要使用throw的异常除外，
         我们需要在处理该异常的地方进行log定位，如果你在这里捕捉一个“未知”异常，这并没有太多帮助。同样，那些在进入catch处理真正的异常不做任何事情则只会使用printStackTrace打印的异常，我们将在该段代码里首先使用log打印该段异常。
         */

    private static String TAG = "AppLog";

    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;
    public static final int ASSERT  = 7;

    /**
     * Threshold used by log: only WARN, ERROR and ASSERT pass. For example, log(INFO, ...) tests 4
     * >= 5, which is false, so INFO calls print nothing.
     */
    private static int logLevel = WARN;    //filter logs out

    private static String getFlag() {
        //get log source code location
        final Thread thread = Thread.currentThread();
        // Depth 4 skips the frames of the stack walk itself, getFlag and log to reach the caller
        // of log. Calling getFlag from any other path would report the wrong frame.
        final StackTraceElement stack = thread.getStackTrace()[4];

        final String className = stack.getClassName();
        // For example "com.a.Foo" gives a lastIndexOf of 5 and a start of 6, so "Foo" is used. The
        // prefix then reads like "[Foo::run::42] ".
        final int subBeginIndex = className == null ? 0 : className.lastIndexOf('.') + 1;

        StringBuilder sb = new StringBuilder();
        sb.append('[')
                .append(className==null?null:className.substring(subBeginIndex))
                .append("::")
                .append(stack.getMethodName())
                .append("::")
                .append(stack.getLineNumber())
                .append("] ");
        return sb.toString();
    }

    public static void log(int priority, String content) {

        // Priorities outside 2 to 7 fall to default and print nothing. Each case repeats the
        // threshold check against logLevel.
        switch (priority) {
            case VERBOSE:
                if (priority >= logLevel){
                    Log.v(TAG, "VERBOSE: " + getFlag() + content);
                }
                break;
            case DEBUG:
                if (priority >= logLevel)
                    Log.d(TAG, "DEBUG: " + getFlag() + content);
                break;
            case INFO:
                if (priority >= logLevel)
                    Log.i(TAG, "INFO: " + getFlag() + content);
                break;
            case WARN:
                if (priority >= logLevel)
                    Log.w(TAG,"WARN: " + getFlag() + content);
                break;
            case ERROR:
                if (priority >= logLevel)
                    Log.e(TAG, "ERROR: " + getFlag() + content);
                break;
            case ASSERT:
                if (priority >= logLevel)
                    Log.wtf(TAG, "ASSERT: " + getFlag() + content);
                break;
            default:
                break;
        }
    }
    }
