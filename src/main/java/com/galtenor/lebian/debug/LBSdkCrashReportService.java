/*
 * Runs once per crash. It reads the process name, crash info and tombstone text from the starting
 * intent, then resolves the platform's crash-report action to a concrete service. It restarts that
 * service with the package name, version code, built report and tombstone. When no service answers
 * the action, nothing is sent, and either way the service stops itself after the one command.
 */
package com.galtenor.lebian.debug;

import static com.galtenor.lebian.debug.LBSdkCrashHandlerManager.*;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by LBSdkCrashHandlerManager.reportCrash, in a process of its own. Builds the report text
 * and forwards it to the platform's crash-report service, when one is installed.
 */
public class LBSdkCrashReportService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      String processName = intent.getStringExtra(LBSDK_CRASH_REPORT_ARG_PROCESSNAME);
      LBSdkCrashInfo crashInfo =
          (LBSdkCrashInfo) intent.getSerializableExtra(LBSDK_CRASH_REPORT_ARG_REPORT);

      // Android takes only explicit service intents, so the action is resolved to its service.
      Intent report = new Intent(HU_CRASH_REPORT_SERVICE_ACTION);
      ResolveInfo resInfo = getPackageManager().resolveService(report, 0);
      // resolveService returns null when no installed service handles the action, and the report
      // is then dropped.
      if (resInfo != null && resInfo.serviceInfo != null) {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        report.setClassName(resInfo.serviceInfo.packageName, resInfo.serviceInfo.name);
        report.putExtra(HU_CRASH_REPORT_ARG_PKGNAME, packageInfo.packageName);
        report.putExtra(HU_CRASH_REPORT_ARG_PKGVERSION, packageInfo.versionCode);
        report.putExtra(HU_CRASH_REPORT_ARG_REPORT,
            buildReportInfo(processName, packageInfo, crashInfo));
        report.putExtra(HU_CRASH_REPORT_ARG_TOMBSTONE,
            intent.getStringExtra(LBSDK_CRASH_REPORT_ARG_TOMBSTONE));
        startService(report);
      }
    } catch (Exception e) {
      // A null intent or a failed package lookup also lands here, and the service still stops
      // below.
      Log.e(TAG, "Error forwarding crash report", e);
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
