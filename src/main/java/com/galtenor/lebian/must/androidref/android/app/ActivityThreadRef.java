/*
 * Declares reflective handles on android.app.ActivityThread and some of its nested classes;
 * ClassRefDef.init fills them when each holder class is initialized. The static helpers get the
 * ActivityThread instance once, cache it in sActivityThread, and use it as the receiver for the
 * instance-method handles. If the static accessor returns null, the instance is fetched again by
 * posting work to the main looper.
 */
package com.galtenor.lebian.must.androidref.android.app;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galtenor.lebian.must.androidref.ClassRefDef;
import com.galtenor.lebian.must.androidref.CtorRefDef;
import com.galtenor.lebian.must.androidref.FieldInfo;
import com.galtenor.lebian.must.androidref.FieldRefDef;
import com.galtenor.lebian.must.androidref.MethodInfo;
import com.galtenor.lebian.must.androidref.MethodRefDef;
import com.galtenor.lebian.must.androidref.StaticMethodRefDef;

import java.util.List;

public class ActivityThreadRef {

	/**
	 * Initializing sClass runs ClassRefDef.init, which sets the annotated static fields below.
	 * Those fields have no initializers, so the values set during init are not overwritten
	 * afterwards.
	 */
	public static Class sClass = ClassRefDef.init(ActivityThreadRef.class, "android.app.ActivityThread");
	
	@FieldInfo(name = "mInstrumentation")
	public static FieldRefDef<Instrumentation> mInstrumentation;
	
	@FieldInfo(name = "mH")
	public static FieldRefDef<Handler> mH;
	
	@FieldInfo(name = "mBoundApplication")
	public static FieldRefDef<Object> mBoundApplication;
	
	@MethodInfo(name = "currentActivityThread", value = {})
	private static StaticMethodRefDef<Object> currentActivityThread;
	@MethodInfo(name = "getApplicationThread", value = {})
	public static MethodRefDef<Object> getApplicationThread;
	@MethodInfo(name = "getProcessName", value = {})
	public static MethodRefDef<String> getProcessName;
	
	/**
	 * Cached ActivityThread instance. It is written both inside the synchronized
	 * currentActivityThread and by the runnable posted to the main looper.
	 */
	private static Object sActivityThread = null;
	
	// Fetches the ActivityThread on the main looper, waiting up to 300 ms when called from another thread
	private static Object currentActivityThreadOnMainThread() {
		final Handler handler = new Handler(Looper.getMainLooper());
		final Object lock = new Object();

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					sActivityThread = currentActivityThread.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (lock) {
						lock.notify();
					}
				}
			}
		});
		
		// The wait is skipped on the main thread, because blocking there would stop the looper
		// that has to run the posted runnable; in that case the current value is returned,
		// possibly still null. Elsewhere the wait lasts at most 300 ms, and whatever
		// sActivityThread holds then is returned, which may also be null.
		if (sActivityThread == null && Looper.getMainLooper() != Looper.myLooper()) {
			synchronized (lock) {
				try {
					lock.wait(300);
				} catch (InterruptedException e) {
				}
			}
		}
		
		return sActivityThread;
	}
	
	/**
	 * Synchronized so that concurrent first callers resolve the instance one at a time. Once the
	 * cache is non-null, it is returned without any reflection.
	 */
	public synchronized static Object currentActivityThread() {
		if (sActivityThread == null) {
			sActivityThread = currentActivityThread.invoke(null);
			if (sActivityThread == null) {
				sActivityThread = currentActivityThreadOnMainThread();
			}
		}
		return sActivityThread;
	}
	
	public static Object getApplicationThread() {
		Object activityThread = currentActivityThread();
		return ActivityThreadRef.getApplicationThread.invoke(activityThread, null);
	}
	
	public static String getProcessName() {
		Object activityThread = currentActivityThread();
		return ActivityThreadRef.getProcessName.invoke(activityThread, null);
	}
	
	/**
	 * Each nested holder binds fields of one nested class of ActivityThread. A holder is
	 * initialized, and its fields filled, on first use of that holder class.
	 */
	public static class AppBindDataRef {
		public static Class sClass = ClassRefDef.init(AppBindDataRef.class, "android.app.ActivityThread$AppBindData");
		
		@FieldInfo(name = "providers")
		public static FieldRefDef<List> providers;
	}
	
	public static class CreateServiceDataRef {
		public static Class sClass = ClassRefDef.init(CreateServiceDataRef.class, "android.app.ActivityThread$CreateServiceData");
		
		@FieldInfo(name = "token")
		public static FieldRefDef<IBinder> token;
		
		@FieldInfo(name = "info")
		public static FieldRefDef<ServiceInfo> info;
	}
	
	public static class ActivityClientRecordRef {
		public static Class sClass = ClassRefDef.init(ActivityClientRecordRef.class, "android.app.ActivityThread$ActivityClientRecord");
		
		@FieldInfo(name = "token")
		public static FieldRefDef<IBinder> token;
		
		@FieldInfo(name = "intent")
		public static FieldRefDef<Intent> intent;
	}
	
	public static class PackageInfoRef {
		public static class ServiceDispatcherRef {
			public static Class sClass = ClassRefDef.init(ServiceDispatcherRef.class, "android.app.ActivityThread$PackageInfo$ServiceDispatcher");
			
			/**
			 * Only the parameter types in value describe this constructor handle, which takes
			 * ServiceConnection, Context, Handler and int; the name is left empty.
			 */
			@MethodInfo(name = "", value = {ServiceConnection.class, Context.class, Handler.class, int.class})
			public static CtorRefDef<Object> ctor;
			
			@MethodInfo(name = "getIServiceConnection", value = {})
			public static MethodRefDef<Object> getIServiceConnection;
		}
	}
}
