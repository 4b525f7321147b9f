/*
 * Static helpers that obtain g_2 schedulers from a_2 suppliers and hand unhandled errors to the
 * current thread's uncaught-exception handler; all four init methods delegate to requireScheduler.
 */
package app.rx;

import b7.b_2;

import q6.g_2;

import s6.e_2;
import s6.f_2;
import s6.h_2;

import functional.a_2;

public final class SchedulerFactory {
	/**
	 * A null result becomes a NullPointerException, and that or any failure of get is passed to
	 * b_2.a and its result thrown.
	 */
	static g_2 requireScheduler(a_2 supplier) {
		try {
			Object obj = supplier.get();
			if (obj != null) {
				return (g_2) obj;
			}
			throw new NullPointerException("Scheduler Supplier result can't be null");
		} catch (Throwable th) {
			throw b_2.a(th);
		}
	}

	public static g_2 initComputationScheduler(a_2 supplier) {
		return requireScheduler(supplier);
	}

	public static g_2 initIoScheduler(a_2 supplier) {
		return requireScheduler(supplier);
	}

	public static g_2 initNewThreadScheduler(a_2 supplier) {
		return requireScheduler(supplier);
	}

	public static g_2 initSingleScheduler(a_2 supplier) {
		return requireScheduler(supplier);
	}

	public static void reportUnhandledError(Throwable th) {
		if (th == null) {
			int i = b_2.a;
			th = new NullPointerException("onError called with a null Throwable. Null values are generally not allowed in 3.x operators and sources.");
		} else {
			// These five types pass through as they are; any other throwable is wrapped in h_2
			// before reporting.
			boolean z = (th instanceof f_2) || (th instanceof IllegalStateException) || (th instanceof NullPointerException) || (th instanceof IllegalArgumentException) || (th instanceof e_2);
			if (!z) {
				th = new h_2(th);
			}
		}
		th.printStackTrace();
		Thread currentThread = Thread.currentThread();
		currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, th);
	}
}
