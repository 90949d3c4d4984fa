/*
 * Carries one crash's details as plain public fields, so the whole object can travel as a
 * Serializable intent extra; the Throwable constructor copies every field from the framework's
 * CrashInfo.
 */
package com.galtenor.lebian.debug;

import android.app.ApplicationErrorReport;

import java.io.Serializable;

/**
 * One crash, Java or native, as LBSdkCrashHandlerManager puts it into the report service's intent.
 */
public class LBSdkCrashInfo implements Serializable {

  public static final int TYPE_JAVA_EXCEPTION = 1;
  public static final int TYPE_NATIVE_EXCEPTION = 2;

  /**
   * Holds TYPE_JAVA_EXCEPTION or TYPE_NATIVE_EXCEPTION. For a native crash, the test expects
   * "Signal " plus the signal number in exceptionMessage, the native log in throwFileName and the
   * backtrace in stackTrace.
   */
  public int type;
  public String exceptionClassName;
  public String exceptionMessage;
  public String throwFileName;
  public String throwClassName;
  public String throwMethodName;
  public int throwLineNumber;
  public String stackTrace;

  public LBSdkCrashInfo() {
  }

  /**
   * A Java crash. The class and throw site are those of the innermost cause with a stack trace, as
   * the framework's CrashInfo computes them; stackTrace is the whole printed trace.
   */
  public LBSdkCrashInfo(Throwable tr) {
    ApplicationErrorReport.CrashInfo info = new ApplicationErrorReport.CrashInfo(tr);
    type = TYPE_JAVA_EXCEPTION;
    exceptionClassName = info.exceptionClassName;
    exceptionMessage = info.exceptionMessage;
    throwFileName = info.throwFileName;
    throwClassName = info.throwClassName;
    throwMethodName = info.throwMethodName;
    throwLineNumber = info.throwLineNumber;
    stackTrace = info.stackTrace;
  }
}
