/*
 * Routes every log call through one private path. format builds the text from the message and
 * arguments, and write appends the throwable's stack trace and passes the result to Log.println at
 * the chosen priority under TAG. The many public names are aliases that each fix only a level and
 * whether a throwable is given. Overloads that take a message and a throwable pass no arguments,
 * so those messages never go through String.format.
 */
package logging;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's logging facade: every level writes through {@link android.util.Log} under one tag.
 * Each level takes a message with optional {@link String#format} arguments, a throwable, or both.
 */
public final class Logger {
    public static final String TAG = "Aldevex";

    private Logger() {
    }

    /**
     * A null message becomes empty, and a message with no arguments is returned as is, so a
     * literal '%' in it is never read as a format specifier.
     */
    private static String format(String message, Object... args) {
        if (message == null) return "";
        if (args == null || args.length == 0) return message;
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(message);
            for (Object arg : args) sb.append(' ').append(arg);
            return sb.toString();
        }
    }

    private static void write(int priority, Throwable t, String message, Object... args) {
        String text = format(message, args);
        // The stack trace goes on its own line after the message; with no message, as in
        // error(Throwable), the text is the stack trace alone.
        if (t != null) text = (text.isEmpty() ? "" : text + '\n') + Log.getStackTraceString(t);
        Log.println(priority, TAG, text);
    }

    public static void debug(String message, Object... args) { write(Log.DEBUG, null, message, args); }
    /**
     * Java picks this overload over the varargs one when the second argument is a Throwable, so
     * the throwable is logged with its trace instead of being used as a format argument.
     */
    public static void debug(String message, Throwable t) { write(Log.DEBUG, t, message); }
    public static void d(String message, Object... args) { write(Log.DEBUG, null, message, args); }
    public static void d(String message, Throwable t) { write(Log.DEBUG, t, message); }
    public static void log(String message, Object... args) { write(Log.DEBUG, null, message, args); }

    public static void info(String message, Object... args) { write(Log.INFO, null, message, args); }
    public static void i(String message, Object... args) { write(Log.INFO, null, message, args); }
    public static void logInfo(String message, Object... args) { write(Log.INFO, null, message, args); }

    public static void warn(String message, Object... args) { write(Log.WARN, null, message, args); }
    public static void warn(String message, Throwable t) { write(Log.WARN, t, message); }
    /**
     * Here the throwable comes first, followed by a format message and its arguments, and that
     * order tells it apart from warn(String, Throwable).
     */
    public static void warn(Throwable t, String message, Object... args) { write(Log.WARN, t, message, args); }
    public static void w(String message, Object... args) { write(Log.WARN, null, message, args); }
    public static void warning(Throwable t, String message, Object... args) { write(Log.WARN, t, message, args); }

    public static void error(String message, Object... args) { write(Log.ERROR, null, message, args); }
    public static void error(String message, Throwable t) { write(Log.ERROR, t, message); }
    public static void error(Throwable t) { write(Log.ERROR, t, null); }
    public static void error(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void e(String message, Object... args) { write(Log.ERROR, null, message, args); }
    public static void e(String message, Throwable t) { write(Log.ERROR, t, message); }
    public static void e(Throwable t) { write(Log.ERROR, t, null); }
    public static void e(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void exception(Throwable t) { write(Log.ERROR, t, null); }
    public static void exception(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void logException(Throwable t) { write(Log.ERROR, t, null); }
    public static void logException(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void logError(String message, Object... args) { write(Log.ERROR, null, message, args); }
    public static void logError(String message, Throwable t) { write(Log.ERROR, t, message); }
    public static void logError(Throwable t) { write(Log.ERROR, t, null); }
    public static void logError(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void errorWithCause(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
}
