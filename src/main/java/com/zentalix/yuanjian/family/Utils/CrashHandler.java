/*
 * Records uncaught exceptions to files before passing them on. uncaughtException appends device
 * details to the throwable's stack trace and renders it as text. When external storage is mounted,
 * it writes that text to a crash log in a crash folder under the app's external cache directory,
 * and processLogcat then saves a logcat dump beside it. Finally the exception goes to the handler
 * that was the default when this object was constructed.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        StackTraceElement[] array = e.getStackTrace();
        // The three extra slots hold pseudo frames; each prints as a line like at
        // Android.MODEL(<model>), with the value in the file-name position and -1 meaning no line
        // number.
        StackTraceElement[] newArray = new StackTraceElement[array.length + 3];

        System.arraycopy(array, 0, newArray, 0, array.length);

        newArray[array.length] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        newArray[array.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        newArray[array.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);

        // setStackTrace changes the throwable itself, so the default handler also receives it with
        // these lines appended.
        e.setStackTrace(newArray);

        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                String cacheDirPath = context.getExternalCacheDir()
                        .getCanonicalPath();
                // yyyyMMdd_HHmmss gives eight date digits, an underscore and six time digits; the
                // logcat file name takes its own timestamp, so the two names can differ by a
                // second.
                String crashLogFileName = "crash_"
                        + DateFormat.format("yyyyMMdd_HHmmss",
                        System.currentTimeMillis()).toString() + ".log";
                String filePath = cacheDirPath + File.separator + "crash"
                        + File.separator + crashLogFileName;
                // A failure while writing the crash file is printed and does not stop the logcat
                // dump that follows.
                try {
                    String directoryPath = cacheDirPath
                            + File.separator + "crash";
                    File directory = new File(directoryPath);
                    // If the directory still does not exist afterwards, createNewFile throws
                    // IOException, which the catch below handles.
                    if (!directory.exists() || !directory.isDirectory()) {
                        directory.mkdirs();
                    }
                    File crashLogFile = new File(filePath);
                    if (!crashLogFile.exists()) {
                        crashLogFile.createNewFile();
                    }
                    FileOutputStream crashLogFileStream = new FileOutputStream(
                            filePath);
                    OutputStreamWriter crashLogFileStreamWriter = new OutputStreamWriter(
                            crashLogFileStream);
                    BufferedWriter crashLogFileBufferedWriter = new BufferedWriter(
                            crashLogFileStreamWriter);
                    crashLogFileBufferedWriter.write(stacktrace);
                    crashLogFileBufferedWriter.newLine();
                    crashLogFileBufferedWriter.close();
                    crashLogFileStreamWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                String logcatFileName = "logcat_"
                        + DateFormat.format("yyyyMMdd_HHmmss",
                        System.currentTimeMillis()).toString() + ".log";
                filePath = cacheDirPath
                        + File.separator + "crash" + File.separator
                        + logcatFileName;
                processLogcat(filePath);
            }
        } catch (IOException e1) {
        }

        // IOExceptions from resolving the cache path or dumping logcat are swallowed above, so
        // control still reaches this delegation.
        defaultHandler.uncaughtException(t, e);
    }

    public CrashHandler(Context context) {
        super();
        this.context = context;
        // Captures the current default handler, so this object must be constructed before it is
        // installed as the default; otherwise it would pass crashes to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void processLogcat(String filePath) throws IOException {
        // -d makes logcat print its existing buffer and exit, so the read loop below ends; -v time
        // prefixes each line with its timestamp.
        String[] command = new String[]{"logcat", "-v", "time", "-d"};
        Process process = Runtime.getRuntime().exec(command);
        InputStreamReader isr = new InputStreamReader(process.getInputStream());
        OutputStreamWriter osw = new OutputStreamWriter(
                new FileOutputStream(filePath));
        BufferedReader bufferedReader = new BufferedReader(isr);
        BufferedWriter bufferedWriter = new BufferedWriter(osw);
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            bufferedWriter.write(line);
            bufferedWriter.newLine();
        }
        bufferedWriter.close();
        osw.close();
        bufferedReader.close();
        isr.close();
    }

}
