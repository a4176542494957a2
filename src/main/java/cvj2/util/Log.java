/*
 * Static logging facade that stamps each message with time, level, thread name and the calling
 * class and method. It writes the message to standard output or standard error and, once fileOpen
 * succeeds, to a buffered log file. Every public logging method compares printLevel's ordinal with
 * its own level and returns early when it is filtered out. Otherwise it builds the message text
 * and hands it to p, which is synchronized so lines from different threads do not interleave.
 * Shared state is the static flags plus the single file stream, which fileOpen sets and close
 * clears; fileOpen asserts no file is open yet.
 */
package cvj2.util;

import cvj2.app.gui.util.MsgBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;

public class Log {
    /**
     * Filtering compares ordinals, so declaration order matters: a message prints only when
     * printLevel's ordinal is at or past its level's. With printLevel DEBUG (ordinal 2), UT
     * messages (ordinal 3) are dropped while ERROR, WARNING and DEBUG pass.
     */
    static public enum Level {
        ERROR("ERR "), WARNING("WARN"), DEBUG("DBG "), UT("UT  ");
        String label;

        private Level(String l) {
            label = l;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance instead of sharing
     * one.
     */
    static private ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        }
    };

    static public Level printLevel = Level.DEBUG;

    static public boolean printClassFullname = true;

    static public boolean stdoutput = true;

    static public boolean stdoutputSync = false;

    static public boolean errWarnToStderr = false;

    static private PrintStream output;

    static public synchronized void fileOpen(File f) throws IOException {
        assert output == null;

        FileOutputStream fos = new FileOutputStream(f);
        // tryLock returns null when another process already holds a lock on the file; the user is
        // then told, the stream is closed and output stays null, so only console output continues.
        FileLock lock = fos.getChannel().tryLock();
        if (lock == null) {
            MsgBox.info("ログファイルに書き込めません", "他のアプリケーションがログファイルを開いているので、書き込みを行いません\n" + f);
            fos.close();
            return;
        }
        // Output is buffered and p never flushes it, so file content can lag behind the console
        // until close.
        output = new PrintStream(new BufferedOutputStream(fos));
    }

    static private synchronized void p(int depth, Level level, String s) {
        // Index 3 skips getStackTrace, p and the public logging method to reach the code that
        // called Log; each public method must call p directly, or the reported class and method
        // shift by one frame.
        StackTraceElement st = Thread.currentThread().getStackTrace()[depth];
        String date = dateFormat.get().format(new Date());
        // The s argument always begins with the parentheses that follow the method name, producing
        // text such as "Foo.bar(): msg".
        String outstr = date + " " + level + " " + Thread.currentThread().getName() + " " + "\u25a0 "
                + getClassName(st) + "." + st.getMethodName() + s;

        if (stdoutput) {
            // Only ERROR and WARNING can go to stderr, and only while errWarnToStderr is set;
            // every other case uses stdout.
            if (level.ordinal() <= Level.WARNING.ordinal() && errWarnToStderr) {
                System.err.println(outstr);
                if (stdoutputSync) {
                    System.err.flush();
                }
            } else {
                System.out.println(outstr);
                if (stdoutputSync) {
                    System.out.flush();
                }
            }
        }
        if (output != null) {
            output.println(outstr);
        }
    }

    static private String getClassName(StackTraceElement st) {
        String c = st.getClassName();
        if (printClassFullname) {
            return c;
        }
        // With printClassFullname off, "cvj2.util.Log" becomes "Log"; a class name without a
        // package has no dot and is returned unchanged.
        int i = c.lastIndexOf('.');
        if (i < 0) {
            return c;
        }
        return c.substring(i + 1);
    }

    static public void start() {
        if (printLevel.ordinal() < Level.DEBUG.ordinal()) {
            return;
        }
        p(3, Level.DEBUG, "(): start");
    }

    static public void start(Object... param) {
        if (printLevel.ordinal() < Level.DEBUG.ordinal()) {
            return;
        }
        p(3, Level.DEBUG, "(" + getObjString(param, ", ") + "): start");
    }

    static public void ut_start(Object... param) {
        if (printLevel.ordinal() < Level.UT.ordinal()) {
            return;
        }
        p(3, Level.UT, "(" + getObjString(param, ", ") + "): start");
    }

    static public void ut(Object... obj) {
        if (printLevel.ordinal() < Level.UT.ordinal()) {
            return;
        }
        // Unlike ut_start, which separates arguments with ", ", the arguments here are joined with
        // no separator, so callers include their own spacing.
        p(3, Level.UT, "(): " + getObjString(obj, ""));
    }

    static public void d(Object... obj) {
        if (printLevel.ordinal() < Level.DEBUG.ordinal()) {
            return;
        }
        p(3, Level.DEBUG, "(): " + getObjString(obj, ""));
    }

    static public void df(String format, Object... obj) {
        if (printLevel.ordinal() < Level.DEBUG.ordinal()) {
            return;
        }
        // The format string goes straight to String.format, so a bad pattern throws
        // IllegalFormatException out of the logging call itself.
        p(3, Level.DEBUG, "(): " + String.format(format, obj));
    }

    static public void d(Throwable e) {
        if (printLevel.ordinal() < Level.DEBUG.ordinal()) {
            return;
        }

        p(3, Level.DEBUG, "() " + getErrString(e));
    }

    static public void w(Object... obj) {
        if (printLevel.ordinal() < Level.WARNING.ordinal()) {
            return;
        }
        p(3, Level.WARNING, "(): " + getObjString(obj, ""));
    }

    static public void wf(String format, Object... obj) {
        if (printLevel.ordinal() < Level.WARNING.ordinal()) {
            return;
        }
        p(3, Level.WARNING, "(): " + String.format(format, obj));
    }

    static public void w(Throwable e) {
        if (printLevel.ordinal() < Level.WARNING.ordinal()) {
            return;
        }

        p(3, Level.WARNING, "() " + getErrString(e));
    }

    static public void e(Object... obj) {
        if (printLevel.ordinal() < Level.ERROR.ordinal()) {
            return;
        }
        p(3, Level.ERROR, "(): " + getObjString(obj, ""));
    }

    static public void ef(String format, Object... obj) {
        if (printLevel.ordinal() < Level.ERROR.ordinal()) {
            return;
        }

        p(3, Level.ERROR, "(): " + String.format(format, obj));
    }

    static public void e(Throwable e) {
        if (printLevel.ordinal() < Level.ERROR.ordinal()) {
            return;
        }

        p(3, Level.ERROR, "() " + getErrString(e));
    }

    /**
     * Walks the cause chain, writing each throwable's class, message and one "  at " line per
     * stack frame, with a "cause ....." line between levels; null gives an empty string.
     */
    public static String getErrString(Throwable e) {
        StringBuilder s = new StringBuilder();
        for (; e != null; e = e.getCause()) {
            if (s.length() > 0) {
                s.append("\ncause .....\n");
            }
            s.append(e.getClass().getName() + ": " + e.getMessage() + "\n" + "  at "
                    + getObjString(e.getStackTrace(), "\n  at "));
        }
        return s.toString();
    }

    static private String getObjString(Object[] obj, String delim) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < obj.length; i++) {
            if (i != 0) {
                s.append(delim);
            }
            s.append(toString(obj[i]));
        }
        return s.toString();
    }

    /**
     * Arrays are rendered by ArrayUtils so primitive and nested arrays show their elements instead
     * of an identity hash; null becomes "null" through string concatenation.
     */
    static public String toString(Object obj) {
        if (obj == null || !obj.getClass().isArray()) {
            return obj + "";
        }
        return ArrayUtils.toString(obj);
    }

    /**
     * Chosen at compile time only for Object[] arguments; getObjString passes elements typed as
     * Object, so it uses the overload above instead.
     */
    static public String toString(Object[] array) {
        return Arrays.toString(array);
    }

    static public synchronized void close() {
        // Because start is called from here, the logged line names close as the method.
        start();

        System.err.flush();
        System.out.flush();

        if (output != null) {
            output.close();
            // Resetting to null lets a later fileOpen pass its assertion and open a new file.
            output = null;
        }
    }
}
