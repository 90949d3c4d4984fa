/*
 * Binds IActivityManager.bindService in up to three parameter layouts, plus unbindService, and
 * exposes one bindService helper that calls whichever layout was found. Each layout is a separate
 * holder field. A layout that the running platform lacks stays null, because ClassRefDef.init
 * leaves unbindable members unset.
 */
package com.galtenor.lebian.must.androidref.android.app;

import android.content.Intent;
import android.os.IBinder;

import com.galtenor.lebian.must.androidref.ClassRefDef;
import com.galtenor.lebian.must.androidref.MethodInfo2;
import com.galtenor.lebian.must.androidref.MethodRefDef;
import com.galtenor.lebian.must.androidref.TypeItem;

public class IActivityManagerRef {
	public static Class sClass = ClassRefDef.init(IActivityManagerRef.class, "android.app.IActivityManager");
	
	/**
	 * Six parameters: IApplicationThread, IBinder, Intent, String, IServiceConnection, int.
	 * MethodInfo2 is used because two of the types are named by string and loaded at bind time.
	 */
	@MethodInfo2(name = "bindService", value = { 
		@TypeItem(strings = "android.app.IApplicationThread", type = 1), 
		@TypeItem(classes = { IBinder.class, Intent.class, String.class }),
		@TypeItem(strings = "android.app.IServiceConnection", type = 1), 
		@TypeItem(classes = { int.class }) 
	})
	private static MethodRefDef<Integer> bindService8;
	
	/**
	 * Seven parameters: the six-parameter layout plus a trailing int.
	 */
	@MethodInfo2(name = "bindService", value = { 
		@TypeItem(strings = "android.app.IApplicationThread", type = 1),
		@TypeItem(classes = { IBinder.class, Intent.class, String.class }),
		@TypeItem(strings = "android.app.IServiceConnection", type = 1),
		@TypeItem(classes = { int.class, int.class }) 
	})
	private static MethodRefDef<Integer> bindService16;
	
	/**
	 * Eight parameters: the six-parameter layout followed by String and int.
	 */
	@MethodInfo2(name = "bindService", value = { 
		@TypeItem(strings = "android.app.IApplicationThread", type = 1), 
		@TypeItem(classes = { IBinder.class, Intent.class, String.class }),
		@TypeItem(strings = "android.app.IServiceConnection", type = 1), 
		@TypeItem(classes = { int.class, String.class, int.class })
	})
	private static MethodRefDef<Integer> bindService23;
	
	@MethodInfo2(name = "unbindService", value = { 
			@TypeItem(strings = "android.app.IServiceConnection", type = 1) 
	})
	public static MethodRefDef<Object> unbindService;
	
	public static Integer bindService(Object am, Object caller, IBinder token, Intent service, String resolvedType, Object connection, int flags, String callingPackage) {
		// Tries the layouts in field order and calls the first one that was bound. The extra
		// trailing int of the two longer layouts is passed as 0, and callingPackage reaches only
		// the eight-parameter layout.
		if (IActivityManagerRef.bindService8 != null) {
			return IActivityManagerRef.bindService8.invoke(am, new Object[] {caller, token, service, resolvedType, connection, flags });
		} else if (IActivityManagerRef.bindService16 != null) {
			return IActivityManagerRef.bindService16.invoke(am, new Object[] {caller, token, service, resolvedType, connection, flags, 0});
		} else if (IActivityManagerRef.bindService23 != null) {
			return IActivityManagerRef.bindService23.invoke(am, new Object[] {caller, token, service, resolvedType, connection, flags, callingPackage, 0 });
		}
		// -1 means that none of the three layouts was bound.
		return -1;
	}
}
