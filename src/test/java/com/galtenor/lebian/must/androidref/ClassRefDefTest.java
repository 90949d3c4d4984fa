/*
 * Exercises ClassRefDef against real framework classes under Robolectric, and against a local
 * holder for Point. Handles must reach the same objects as direct calls, and members the platform
 * lacks must stay null. Built handles must also construct objects, invoke methods, and read and
 * write fields.
 */
package com.galtenor.lebian.must.androidref;

import static org.junit.Assert.*;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.graphics.Point;

import com.galtenor.lebian.must.androidref.android.app.ActivityThreadRef;
import com.galtenor.lebian.must.androidref.android.app.IActivityManagerRef;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassRefDefTest {

	@Test
	public void activityThreadRefReachesTheRunningThread() {
		Object thread = ActivityThreadRef.currentActivityThread();
		assertSame(ActivityThread.currentActivityThread(), thread);
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
				ActivityThreadRef.getProcessName());
		assertSame(ActivityThread.currentActivityThread().getApplicationThread(),
				ActivityThreadRef.getApplicationThread());
		// FieldRefDef.get reads mInstrumentation straight from the thread object, and the result
		// must match the public getter.
		Instrumentation instrumentation = ActivityThreadRef.mInstrumentation.get(thread);
		assertSame(ActivityThread.currentActivityThread().getInstrumentation(), instrumentation);
	}

	@Test
	public void membersThePlatformLacksStayNull() throws Exception {
		assertNotNull(IActivityManagerRef.unbindService);
		assertNull(ActivityThreadRef.PackageInfoRef.ServiceDispatcherRef.sClass);
		assertNull(ActivityThreadRef.PackageInfoRef.ServiceDispatcherRef.ctor);
		for (String name : new String[] {"bindService8", "bindService16", "bindService23"}) {
			Field field = IActivityManagerRef.class.getDeclaredField(name);
			field.setAccessible(true);
			assertNull(name, field.get(null));
		}
		// With every bindService variant unresolved, the wrapper returns -1 instead of calling
		// anything.
		assertEquals(-1, (int) IActivityManagerRef.bindService(null, null, null, null, null, null, 0, null));
	}

	static class PointRef {
		@MethodInfo2(name = "", value = {@TypeItem(classes = int.class), @TypeItem(strings = "int", type = 2), @TypeItem(classes = int.class)})
		static CtorRefDef<Point> ctor;

		@FieldInfo(name = "y")
		static FieldRefDef<Integer> y;

		@MethodInfo(name = "offset", value = {int.class, int.class})
		static MethodRefDef<Void> offset;

		static FieldRefDef<Integer> unannotated;
	}

	@Test
	public void handlesBuildInstancesAndReadAndWriteFields() {
		ClassRefDef.init(PointRef.class, Point.class);
		// FieldRefDef throws without FieldInfo, yet init must leave such a field null rather than
		// fail.
		assertNull(PointRef.unannotated);
		Point point = PointRef.ctor.newInstance(3, 4);
		PointRef.offset.invoke(point, 1, 1);
		// Point(3, 4) offset by (1, 1) is (4, 5); y then becomes 5 * 10 = 50, giving (4, 50).
		PointRef.y.set(point, PointRef.y.get(point) * 10);
		assertEquals(new Point(4, 50), point);
		// A String matches no int parameter, so newInstance swallows the failure and returns null.
		assertNull(PointRef.ctor.newInstance("wrong"));
	}
}
