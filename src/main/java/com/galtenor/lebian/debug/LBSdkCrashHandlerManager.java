/*
 * Installs one shared uncaught-exception handler that logs a Java crash, wraps it in
 * LBSdkCrashInfo, starts LBSdkCrashReportService through an explicit Intent and then kills the
 * process. init must run first. It stores the context and process name that uncaughtException and
 * reportCrash read later, and it loads the native helper library outside the :lbcore, :lbmain and
 * :lebian.base processes. It installs the handlers only when the report service resolves in this
 * package and is declared to run in another process. getTmpDir, getProcessName,
 * getSystemProperties and buildReportInfo are static and need no init.
 */
package com.galtenor.lebian.debug;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LBSdkCrashHandlerManager implements Thread.UncaughtExceptionHandler {

  public static final boolean DEBUG = false;
  public static final String TAG = "DEBUG   ";
  public static final String LBSDK_CRASH_REPORT_SERVICE_ACTION =
      "com.galtenor.lebian.debug.action.CRASH_REPORT";
  public static final String LBSDK_CRASH_REPORT_ARG_PROCESSNAME =
      "extra.crashreport.arg.processname";
  public static final String LBSDK_CRASH_REPORT_ARG_REPORT = "extra.crashreport.arg.report";
  public static final String LBSDK_CRASH_REPORT_ARG_TOMBSTONE =
      "extra.crashreport.arg.tombstone";
  public static final String HU_CRASH_REPORT_SERVICE_ACTION =
      "com.galtenor.kxqp.platform.action.CRASH_REPORT";
  public static final String HU_CRASH_REPORT_ARG_PKGNAME = "extra.crashreport.arg.pkgname";
  public static final String HU_CRASH_REPORT_ARG_PKGVERSION = "extra.crashreport.arg.pkgversion";
  public static final String HU_CRASH_REPORT_ARG_REPORT = "extra.crashreport.arg.report";
  public static final String HU_CRASH_REPORT_ARG_TOMBSTONE = "extra.crashreport.arg.tombstone";

  /**
   * Set only after System.loadLibrary succeeds. Every native call below checks it first, so a
   * missing library leaves only the Java path for reporting.
   */
  private static boolean sNativeLibraryInstalled = false;
  private static final SimpleDateFormat SIMPLE_DATE_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Created lazily under the class lock in getInstance and never reset.
   */
  private static LBSdkCrashHandlerManager sMe = null;

  private Context mContext = null;
  private String mProcessName = null;
  /**
   * Set by the first uncaught exception that reaches this handler. Any later one, on any thread,
   * skips reporting and goes straight to the kill.
   */
  private boolean mCrashing = false;
  private Thread.UncaughtExceptionHandler mDefaultHandler = null;
  private Thread.UncaughtExceptionHandler mMainHandler = null;

  public static LBSdkCrashHandlerManager getInstance() {
    synchronized (LBSdkCrashHandlerManager.class) {
      if (sMe == null) {
        sMe = new LBSdkCrashHandlerManager();
      }
      return sMe;
    }
  }

  /**
   * A null context throws IllegalArgumentException before any state changes. A repeated call
   * re-reads the process name and resolves the service again, and the instanceof checks below keep
   * the handlers from being installed twice.
   */
  public void init(Context context) {
    if (context == null) {
      throw new IllegalArgumentException(
          String.format("Invalid context %s", context));
    }

    mContext = context;
    mProcessName = getProcessName(mContext, Process.myPid());

    // Example: a process named app:lbmain skips the load, while app or app:remote loads it. A null
    // name, when the pid is not found, also skips it.
    if (mProcessName != null
        && !mProcessName.endsWith(":lbcore")
        && !mProcessName.endsWith(":lbmain")
        && !mProcessName.endsWith(":lebian.base")) {
      // Any Throwable, UnsatisfiedLinkError included, is swallowed and leaves
      // sNativeLibraryInstalled false.
      try {
        System.loadLibrary("lbcrashhandler");
        sNativeLibraryInstalled = true;
      } catch (Throwable e) {
        // Nothing to do here
      }
    }

    PackageManager pm = context.getPackageManager();
    Intent intent = new Intent(LBSDK_CRASH_REPORT_SERVICE_ACTION);
    intent.setPackage(mContext.getPackageName());

    // Only services in this package are considered. If none matches the action, init returns
    // without installing any handler.
    ResolveInfo resInfo = pm.resolveService(intent, 0);
    if (resInfo != null && resInfo.serviceInfo != null) {
      // When the report service is declared to run in this same process, init returns before
      // touching handlers, so that process keeps the ones it had.
      if (TextUtils.equals(resInfo.serviceInfo.processName, mProcessName)) {
        return;
      }
      if (sNativeLibraryInstalled) {
        // Native setup needs both the loaded library and a writable tombstone dir, because
        // getTmpDir returns null when it finds none.
        File tombstones = getTmpDir(context, "lbsdk_tombstones");
        if (tombstones != null) {
          nativeDbgClientInit(null, tombstones.getAbsolutePath(), null);
        }
      }

      mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      if (!(mDefaultHandler instanceof LBSdkCrashHandlerManager)) {
        Thread.setDefaultUncaughtExceptionHandler(this);
      }

      // Java asks a thread's own handler before the default one, so the thread calling init also
      // gets this handler set directly.
      mMainHandler = Thread.currentThread().getUncaughtExceptionHandler();
      if (!(mMainHandler instanceof LBSdkCrashHandlerManager)) {
        Thread.currentThread().setUncaughtExceptionHandler(this);
      }
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // The process is always killed, also when a crash is already being handled
    try {
      if (!mCrashing) {
        mCrashing = true;
        try {
          int pid = Process.myPid();

          StringBuilder msg = new StringBuilder();
          // Example header: "FATAL EXCEPTION: main", then "Process: app, PID: 1234" on the next
          // line. The Process part is dropped when the pid is not found.
          msg.append("FATAL EXCEPTION: ").append(thread.getName()).append("\n");

          String processName = getProcessName(mContext, pid);
          if (processName != null) {
            msg.append("Process: ").append(processName).append(", ");
          }
          msg.append("PID: ").append(pid);
          Clog_e(TAG, msg.toString(), ex);

          LBSdkCrashInfo crashInfo = new LBSdkCrashInfo(ex);
          reportCrash(crashInfo);
        } catch (Throwable t) {
          try {
            Clog_e(TAG, "Error reporting crash", t);
          } catch (Throwable ignored) {
          }
        }
      }
    } finally {
      Process.killProcess(Process.myPid());
      // Reached only if the process is still alive after killProcess returns.
      System.exit(10);
    }
  }

  /**
   * Tries the external files dir first and falls back to the private dir from getDir.
   * Returns null when neither exists and is writable after mkdirs.
   */
  public static File getTmpDir(Context context, String subDir) {
    File dir = context.getExternalFilesDir(subDir);
    if (dir != null) {
      dir.mkdirs();
    }
    // The fallback also applies when the external dir exists but cannot be written, not only when
    // it is null.
    if (dir == null || !dir.exists() || !dir.canWrite()) {
      dir = context.getDir(subDir, Context.MODE_PRIVATE);
      if (dir != null) {
        dir.mkdirs();
      }
    }
    return dir != null && dir.exists() && dir.canWrite() ? dir : null;
  }

  public static String getProcessName(Context context, int pid) {
    ActivityManager am =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Linear scan that returns the name of the first entry whose pid matches, or null after the
    // loop.
    for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
      if (info != null && info.pid == pid) {
        return info.processName;
      }
    }
    return null;
  }

  private static Method sSystemPropertiesGet = null;

  static {
    try {
      // Looks up the hidden SystemProperties.get(String, String) once, through reflection. Any
      // failure leaves the field null, and getSystemProperties turns that into its default.
      sSystemPropertiesGet =
          Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{
              String.class, String.class});
      sSystemPropertiesGet.setAccessible(true);
    } catch (Exception ignored) {
      sSystemPropertiesGet = null;
    }
  }

  /**
   * Any failure, including sSystemPropertiesGet being null, returns defaultValue.
   */
  public static String getSystemProperties(String key, String defaultValue) {
    try {
      return (String) sSystemPropertiesGet.invoke(null, key, defaultValue);
    } catch (Exception ignored) {
    }
    return defaultValue;
  }

  /**
   * Returns a plain-text report in two parts: SYSTEM INFO, one key:value line per system property
   * with unknown for any that cannot be read, then EXCEPTION, built from packageInfo and
   * crashInfo. packageInfo and its applicationInfo must be non-null, or this throws
   * NullPointerException.
   */
  public static String buildReportInfo(
      String processName,
      PackageInfo packageInfo,
      LBSdkCrashInfo crashInfo) {
    StringWriter stringWriter = new StringWriter();
    // Needs no flush before toString, because a PrintWriter over a Writer writes straight through
    // to the StringWriter.
    PrintWriter writer = new PrintWriter(stringWriter, false);
    final Date now = new Date();
    writer.println("---------------------------------------- SYSTEM INFO -----------------------------------");
    writer.print("\n\n");
    writer.println("CrashTime:" + SIMPLE_DATE_FORMAT.format(now));
    writer.println("dalvik.vm.checkjni:" + getSystemProperties("dalvik.vm.checkjni", "unknown"));
    writer.println("debug.checkjni:" + getSystemProperties("debug.checkjni", "unknown"));
    writer.println("debug.assert:" + getSystemProperties("debug.assert", "unknown"));
    writer.println("debug.jni.logging:" + getSystemProperties("debug.jni.logging", "unknown"));
    writer.println("gsm.version.baseband:" + getSystemProperties("gsm.version.baseband", "unknown"));
    writer.println("ro.bootloader:" + getSystemProperties("ro.bootloader", "unknown"));
    writer.println("ro.board.platform:" + getSystemProperties("ro.board.platform", "unknown"));
    writer.println("ro.boot.hardware:" + getSystemProperties("ro.boot.hardware", "unknown"));
    writer.println("ro.build.display.id:" + getSystemProperties("ro.build.display.id", "unknown"));
    writer.println("ro.build.description:" + getSystemProperties("ro.build.description", "unknown"));
    writer.println("ro.build.fingerprint:" + getSystemProperties("ro.build.fingerprint", "unknown"));
    writer.println("ro.build.host:" + getSystemProperties("ro.build.host", "unknown"));
    writer.println("ro.build.id:" + getSystemProperties("ro.build.id", "unknown"));
    writer.println("ro.build.tags:" + getSystemProperties("ro.build.tags", "unknown"));
    writer.println("ro.build.type:" + getSystemProperties("ro.build.type", "unknown"));
    writer.println("ro.build.user:" + getSystemProperties("ro.build.user", "unknown"));
    writer.println("ro.build.date:" + getSystemProperties("ro.build.date", "unknown"));
    writer.println("ro.build.flavor:" + getSystemProperties("ro.build.flavor", "unknown"));
    writer.println("ro.build.version.codename:" + getSystemProperties("ro.build.version.codename", "unknown"));
    writer.println("ro.build.version.incremental:" + getSystemProperties("ro.build.version.incremental", "unknown"));
    writer.println("ro.build.version.release:" + getSystemProperties("ro.build.version.release", "unknown"));
    writer.println("ro.build.version.sdk:" + getSystemProperties("ro.build.version.sdk", "unknown"));
    writer.println("ro.debuggable:" + getSystemProperties("ro.debuggable", "unknown"));
    writer.println("ro.hardware:" + getSystemProperties("ro.hardware", "unknown"));
    writer.println("ro.kernel.android.checkjni:" + getSystemProperties("ro.kernel.android.checkjni", "unknown"));
    writer.println("ro.product.board:" + getSystemProperties("ro.product.board", "unknown"));
    writer.println("ro.product.brand:" + getSystemProperties("ro.product.brand", "unknown"));
    writer.println("ro.product.cpu.abi:" + getSystemProperties("ro.product.cpu.abi", "unknown"));
    writer.println("ro.product.cpu.abi2:" + getSystemProperties("ro.product.cpu.abi2", "unknown"));
    writer.println("ro.product.cpu.abilist32:" + getSystemProperties("ro.product.cpu.abilist32", "unknown"));
    writer.println("ro.product.cpu.abilist64:" + getSystemProperties("ro.product.cpu.abilist64", "unknown"));
    writer.println("ro.product.device:" + getSystemProperties("ro.product.device", "unknown"));
    writer.println("ro.product.manufacturer:" + getSystemProperties("ro.product.manufacturer", "unknown"));
    writer.println("ro.product.model:" + getSystemProperties("ro.product.model", "unknown"));
    writer.println("ro.product.name:" + getSystemProperties("ro.product.name", "unknown"));
    writer.println("ro.cm.version:" + getSystemProperties("ro.cm.version", "unknown"));
    writer.println("ro.cm.display.version:" + getSystemProperties("ro.cm.display.version", "unknown"));
    writer.println("ro.cm.releasetype:" + getSystemProperties("ro.cm.releasetype", "unknown"));
    writer.print("\n\n");
    writer.println("---------------------------------------- EXCEPTION -----------------------------------");
    writer.print("\n\n");
    writer.println("packageName:" + packageInfo.packageName);
    writer.println("processName:" + processName);
    writer.println("VersionCode:" + packageInfo.versionCode);
    writer.println("VersionName:" + packageInfo.versionName);
    // Example: flags 10 prints AppFlags:0xa. toHexString gives lowercase digits with no padding.
    writer.println("AppFlags:0x" + Integer.toHexString(packageInfo.applicationInfo.flags));
    writer.println("exceptionClassName:" + crashInfo.exceptionClassName);
    writer.println("exceptionMessage:" + crashInfo.exceptionMessage);
    writer.println("throwFileName:" + crashInfo.throwFileName);
    writer.println("throwClassName:" + crashInfo.throwClassName);
    writer.println("throwMethodName:" + crashInfo.throwMethodName);
    writer.println("throwMethodName:" + crashInfo.throwMethodName);
    writer.println("throwLineNumber:" + crashInfo.throwLineNumber);
    writer.println("stackTrace:\n" + crashInfo.stackTrace);
    writer.print("\n");
    return stringWriter.toString();
  }

  private void reportCrash(LBSdkCrashInfo crashInfo) {
    String backtrace = null;
    // For native crashes throwFileName carries the log text set by reportNativeCrashInfo, and it
    // is sent on as the tombstone extra.
    if (crashInfo.type == LBSdkCrashInfo.TYPE_NATIVE_EXCEPTION) {
      backtrace = crashInfo.throwFileName;
    } else if (crashInfo.type == LBSdkCrashInfo.TYPE_JAVA_EXCEPTION) {
      // A Java crash gets a captured log only when the library is loaded and lbsdk_logs is
      // writable. Otherwise the tombstone extra stays null.
      if (sNativeLibraryInstalled) {
        File logs = getTmpDir(mContext, "lbsdk_logs");
        if (logs != null) {
          backtrace = nativeDbgCaptureLog(Process.myPid(), "system:main", logs.getAbsolutePath());
        }
      }
    }

    Intent intent = new Intent(LBSDK_CRASH_REPORT_SERVICE_ACTION);
    intent.setPackage(mContext.getPackageName());
    // The component pins the exact service class, where the action plus setPackage alone would
    // match any service in the package that handles the action.
    intent.setComponent(
        new ComponentName(mContext, LBSdkCrashReportService.class.getName()));
    intent.putExtra(LBSDK_CRASH_REPORT_ARG_PROCESSNAME, mProcessName);
    // crashInfo must be a type putExtra accepts, such as Parcelable or Serializable, because it
    // travels to the service inside the Intent.
    intent.putExtra(LBSDK_CRASH_REPORT_ARG_REPORT, crashInfo);
    intent.putExtra(LBSDK_CRASH_REPORT_ARG_TOMBSTONE, backtrace);
    mContext.startService(intent);
  }

  /**
   * Puts the stack trace into the message and logs both in one Log.e call, returning the value
   * Log.e returns.
   */
  private static int Clog_e(final String tag, final String msg, final Throwable tr) {
    String errorMsg = msg + '\n' + Log.getStackTraceString(tr);
    return Log.e(tag, errorMsg);
  }

  /**
   * Wraps a native crash in LBSdkCrashInfo and reports it through the same path as Java crashes.
   * The message uses signum, so SIGSEGV (11) gives "Signal 11".
   */
  private void reportNativeCrashInfo(int signum, int signcode, String logText, String backtrace) {

    // Fields not set here, such as throwLineNumber, keep whatever the no-argument constructor
    // gives them, and buildReportInfo prints them as they are.
    LBSdkCrashInfo crashInfo = new LBSdkCrashInfo();
    crashInfo.type = LBSdkCrashInfo.TYPE_NATIVE_EXCEPTION;
    crashInfo.exceptionClassName = "Native crash";
    crashInfo.exceptionMessage = String.format("Signal %d", signum);
    crashInfo.throwFileName = logText;
    crashInfo.throwClassName = "unknown";
    crashInfo.throwMethodName = "unknown";
    crashInfo.stackTrace = backtrace;
    reportCrash(crashInfo);
  }

  // Native methods
  private native void nativeDbgClientInit(String fingerPrint, String tombstoneDir, String pinfoDir);

  /**
   * reportCrash sends the String result as the tombstone extra for Java crashes.
   */
  private native String nativeDbgCaptureLog(int pid, String title, String dumpDir);
}
