/*
 * Provides shared, deduplicated loggers that write to Android's Log with a tag and a name prefix.
 * create() returns the existing logger for a tag and name pair or registers a new one. setLevel
 * changes the static level and recomputes every registered logger's cached flags under the same
 * lock, so each call only tests a boolean before formatting. The int factories all map to tag Rtcc
 * and name Module plus the number.
 */
package app.call.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One logger per SDK module or named component; every logger follows the global level set by {@link #setLevel(int)}.
 * Messages are {@link String#format} patterns, formatted only when the level lets them through.
 */
public class Logger {

    private static final List<Logger> loggers = new ArrayList<>();

    /**
     * Android priority threshold; the default INFO hides debug output until setLevel lowers it.
     */
    private static int level = Log.INFO;

    public final String tag;
    public final String name;
    public final Locale locale = Locale.US;

    public boolean enabled;
    public boolean debug;
    public boolean debugEnabled;
    public boolean infoEnabled;
    public boolean warnEnabled;
    public boolean errorEnabled;

    private Logger(String tag, String name) {

        this.tag = tag;
        this.name = name;
        // Runs inside create's lock, so the flags match the level current at creation.
        apply();
    }

    public static Logger create(int module) {

        return create("Rtcc", "Module" + module);
    }

    public static Logger forModule(int module) {

        return create(module);
    }

    public static Logger get(int module) {

        return create(module);
    }

    public static Logger get(String tag, String name) {

        return create(tag, name);
    }

    public static Logger create(String tag, String name) {

        synchronized (loggers) {
            for (Logger logger : loggers) {
                if (logger.tag.equals(tag) && logger.name.equals(name)) return logger;
            }
            Logger logger = new Logger(tag, name);
            loggers.add(logger);
            return logger;
        }
    }

    /**
     * @param androidLevel one of {@link Log#VERBOSE} .. {@link Log#ERROR}
     */
    public static void setLevel(int androidLevel) {

        synchronized (loggers) {
            level = androidLevel;
            for (Logger logger : loggers) logger.apply();
        }
    }

    private void apply() {

        // Android priorities rise from VERBOSE to ERROR, so setLevel(Log.WARN) turns debug and
        // info off and keeps warn and error on.
        debugEnabled = level <= Log.DEBUG;
        debug = debugEnabled;
        enabled = debugEnabled;
        infoEnabled = level <= Log.INFO;
        warnEnabled = level <= Log.WARN;
        errorEnabled = level <= Log.ERROR;
    }

    private String format(String format, Object... args) {

        // Without arguments the text is used as is, so a literal % in print or trace is not parsed
        // as a format.
        String message = args == null || args.length == 0 ? format : String.format(locale, format, args);
        // Example: Logger.get(19).debug("enabled(%b)", true) logs under tag Rtcc as "Module19:
        // enabled(true)".
        return tag.equals(name) ? message : name + ": " + message;
    }

    public void log(String format, Object... args) {

        if (debugEnabled) Log.d(tag, format(format, args));
    }

    public void debug(String format, Object... args) {

        if (debugEnabled) Log.d(tag, format(format, args));
    }

    public void debugf(String format, Object... args) {

        debug(format, args);
    }

    public void print(String message) {

        debug(message);
    }

    public void trace(String message) {

        // Tests the static level directly, because no cached flag covers VERBOSE.
        if (level <= Log.VERBOSE) Log.v(tag, format(message));
    }

    public void info(String format, Object... args) {

        if (infoEnabled) Log.i(tag, format(format, args));
    }

    public void i(String message) {

        info(message);
    }

    public void warn(String format, Object... args) {

        if (warnEnabled) Log.w(tag, format(format, args));
    }

    public void alert(String format, Object... args) {

        warn(format, args);
    }

    public void error(String format, Object... args) {

        if (errorEnabled) Log.e(tag, format(format, args));
    }

    public void errorf(String format, Object... args) {

        error(format, args);
    }

    public void e(String format, Object... args) {

        error(format, args);
    }

    public void error(Throwable throwable) {

        // String.valueOf turns a null message into "null"; the throwable is passed on so its stack
        // trace is logged.
        if (errorEnabled) Log.e(tag, format(String.valueOf(throwable.getMessage())), throwable);
    }
}
