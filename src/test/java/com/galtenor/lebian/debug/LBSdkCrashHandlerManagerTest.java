/*
 * Drives LBSdkCrashHandlerManager through a Java crash, a native crash and two cases where init
 * installs nothing. The Java test follows the whole path: the manager starts
 * LBSdkCrashReportService and ends the process, then that service is run by hand, first without
 * and then with a platform service registered. Each test saves and restores the default handler,
 * because init replaces it.
 */
package com.galtenor.lebian.debug;

import static com.galtenor.lebian.debug.LBSdkCrashHandlerManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LBSdkCrashHandlerManagerTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private Thread.UncaughtExceptionHandler savedDefault;

  @Before
  public void saveHandlers() {
    savedDefault = Thread.getDefaultUncaughtExceptionHandler();
  }

  @After
  public void restoreHandlers() {
    Thread.setDefaultUncaughtExceptionHandler(savedDefault);
    Thread.currentThread().setUncaughtExceptionHandler(null);
  }

  @Test
  public void uncaughtExceptionIsReportedAndForwardedToThePlatform() {
    LBSdkCrashHandlerManager manager = LBSdkCrashHandlerManager.getInstance();
    manager.init(app);
    assertSame(manager, Thread.getDefaultUncaughtExceptionHandler());

    // The security manager allows every permission, including setting it back to null below, but
    // turns System.exit into a SecurityException so the test JVM survives.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      // The thrown exception is a RuntimeException wrapping IllegalStateException("boom").
      // CrashInfo takes the innermost cause, so the report names IllegalStateException and "boom".
      manager.uncaughtException(Thread.currentThread(),
          new RuntimeException(new IllegalStateException("boom")));
      fail("the process was not ended");
    } catch (SecurityException e) {
      // The manager ends with System.exit(10). Killing its own pid has to happen before that,
      // because the thrown exception stops everything after the exit call.
      assertEquals("exit 10", e.getMessage());
    } finally {
      System.setSecurityManager(null);
    }
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));

    // getNextStartedService pops the queue, so the later null check sees only starts made by the
    // report service.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(LBSdkCrashReportService.class.getName(), started.getComponent().getClassName());
    LBSdkCrashInfo info =
        (LBSdkCrashInfo) started.getSerializableExtra(LBSDK_CRASH_REPORT_ARG_REPORT);
    assertEquals(LBSdkCrashInfo.TYPE_JAVA_EXCEPTION, info.type);
    assertEquals(IllegalStateException.class.getName(), info.exceptionClassName);
    assertEquals("boom", info.exceptionMessage);

    // Without the platform's service nothing is sent.
    ServiceController<LBSdkCrashReportService> service =
        Robolectric.buildService(LBSdkCrashReportService.class, started).create();
    // No service answers HU_CRASH_REPORT_SERVICE_ACTION yet, so resolveService returns null and
    // nothing is forwarded, but the service still stops itself.
    service.startCommand(0, 1);
    assertNull(shadowOf(app).getNextStartedService());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());

    ComponentName platform = new ComponentName("com.galtenor.kxqp.platform", "CrashService");
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(platform);
    // Registering a component with a filter for the action lets resolveService find it on the next
    // command.
    shadowOf(app.getPackageManager()).addIntentFilterForService(
        platform, new IntentFilter(HU_CRASH_REPORT_SERVICE_ACTION));
    // The same intent is delivered again with startId 2, and now the report goes to the registered
    // component by explicit class name.
    service.startCommand(0, 2);
    Intent sent = shadowOf(app).getNextStartedService();
    assertEquals(platform, sent.getComponent());
    assertEquals(app.getPackageName(), sent.getStringExtra(HU_CRASH_REPORT_ARG_PKGNAME));
    String report = sent.getStringExtra(HU_CRASH_REPORT_ARG_REPORT);
    assertTrue(report, report.contains("SYSTEM INFO") && report.contains("EXCEPTION"));
    assertTrue(report, report.contains("packageName:" + app.getPackageName() + "\n"
        + "processName:" + app.getPackageName() + "\n"));
    assertTrue(report, report.contains("exceptionClassName:java.lang.IllegalStateException\n"
        + "exceptionMessage:boom\n"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void initRejectsANullContext() {
    LBSdkCrashHandlerManager.getInstance().init(null);
  }

  @Test
  public void initInstallsNothingInTheReportServiceProcess() {
    // The current pid is registered under the package name plus ":lbcrashreport". init therefore
    // sees itself running in the report service's process and leaves the default handler alone.
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
        app.getPackageName() + ":lbcrashreport", Process.myPid(), null);
    shadowOf((ActivityManager) app.getSystemService(ActivityManager.class))
        .setProcesses(Collections.singletonList(info));
    LBSdkCrashHandlerManager.getInstance().init(app);
    assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof LBSdkCrashHandlerManager);
  }

  @Test
  public void nativeCrashIsReportedWithItsSignal() throws Exception {
    LBSdkCrashHandlerManager manager = LBSdkCrashHandlerManager.getInstance();
    manager.init(app);
    // reportNativeCrashInfo is reached by reflection with setAccessible; here it gets 11, 1, the
    // native log and the backtrace.
    Method report = LBSdkCrashHandlerManager.class.getDeclaredMethod(
        "reportNativeCrashInfo", int.class, int.class, String.class, String.class);
    report.setAccessible(true);
    report.invoke(manager, 11, 1, "native log", "#00 pc 0000 libgame.so");

    Intent started = shadowOf(app).getNextStartedService();
    LBSdkCrashInfo info =
        (LBSdkCrashInfo) started.getSerializableExtra(LBSDK_CRASH_REPORT_ARG_REPORT);
    assertEquals(LBSdkCrashInfo.TYPE_NATIVE_EXCEPTION, info.type);
    // The first argument, 11, becomes the message "Signal 11"; the native log fills both
    // throwFileName and the tombstone extra.
    assertEquals("Signal 11", info.exceptionMessage);
    assertEquals("native log", info.throwFileName);
    assertEquals("#00 pc 0000 libgame.so", info.stackTrace);
    assertEquals("native log", started.getStringExtra(LBSDK_CRASH_REPORT_ARG_TOMBSTONE));
  }
}
