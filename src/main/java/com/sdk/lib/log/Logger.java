/*
 * Debug file logger. When init has enabled it, log sends each message to logcat and appends a
 * timestamped line to log.txt in the directory LogJsonHelper reports. A lazily created singleton
 * opens that file in append mode when it is constructed, and writes and reopening share one lock.
 * When the file grows past maxLogSize it is closed, renamed to logbackup.txt after the old backup
 * is deleted, and reopened empty. init should run before the first enabled log call, because the
 * file location comes from the stored context.
 */
package com.sdk.lib.log;

import android.content.Context;
import android.util.Log;

import com.sdk.lib.b.logs.LogJsonHelper;
import com.sdk.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class Logger {
    private static Logger instance;
    private OutputStream stream;
    private String logDir;
    private File logFile;
    private Object lock = new Object();
    private final int bufferSize = 1024;
    private final int maxBackupSize = 1048576;
    /**
     * 1048576 * 4 = 4194304 bytes, so rotation happens once the log passes 4 MiB.
     */
    private long maxLogSize = maxBackupSize * 4;
    /**
     * Static and false until init, so log does nothing and the singleton is never created before
     * init is called with debug true.
     */
    private static boolean enabled = false;
    private static Context appContext;


    private Logger() {
        this.openLogFile();
    }

    public static Logger getInstance() {
        synchronized (Logger.class) {
            if (instance == null) {
                instance = new Logger();
            }
        }
        return instance;
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }


    public static void init(Context context, boolean debug) {
        appContext = context;
        enabled = debug;
    }

    public static void log(Class<?> clazz, String info) {
        try {
            if (enabled) {
                Log.e(clazz.getSimpleName(), info);
                Logger.getInstance().writeEntry(clazz, new String(info.getBytes(), "UTF8"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void writeEntry(Class<?> clazz, String info, Throwable error) {
        synchronized (lock) {
            try {
                // stream is null when opening failed, and the entry is then dropped without an
                // error.
                if (stream != null) {
                    Date date = new Date();
                    StringBuffer buffer = new StringBuffer(date.toString());
                    if (clazz != null) {
                        buffer.append("[").append(clazz.getSimpleName()).append("]");
                    }
                    // A line reads as the Date text, then "[ClassName]", then the message, ended
                    // with CRLF, plus the stack trace on its own line when error is given.
                    buffer.append(info).append("\r\n");
                    if (error != null) {
                        buffer.append(stackTraceToString(error)).append("\r\n");
                    }
                    stream.write(buffer.toString().getBytes());
                    stream.flush();
                    // Checked after the flush, so the size includes the entry just written.
                    if (logFile.length() > maxLogSize) {
                        try {
                            stream.close();
                            String backupFilename = logDir + File.separator + "logbackup.txt";
                            FileUtils.deleteQuietly(new File(backupFilename));
                            logFile.renameTo(new File(backupFilename));
                            // Cleared before openLogFile, which rebuilds the file from logDir.
                            logFile = null;
                            openLogFile();
                        } catch (Exception e) {
                            System.out.println("Exception while renaming " + e);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Exception while logging. " + e);
                e.printStackTrace();
                try {
                    logFile = null;
                    stream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                } finally {
                    // Reopening in finally gives later entries a fresh stream even if closing
                    // failed.
                    openLogFile();
                }
            }
        }
    }


    public void openLogFile() {
        synchronized (lock) {
            try {
                // The directory is looked up again on every open, including after rotation.
                logDir = LogJsonHelper.getLogDirectory(appContext);
                logFile = new File(logDir, "log.txt");

                if (logFile.exists() == false) {
                    logFile.createNewFile();
                }

                // Append mode keeps earlier entries across restarts and reopenings.
                FileOutputStream outputStream = new FileOutputStream(logFile, true);
                stream = outputStream;
            } catch (Exception ioe) {
                System.out.println("Cannot open or create file at: " + logFile.getAbsolutePath());
                ioe.printStackTrace();
            }
        }
    }
}
