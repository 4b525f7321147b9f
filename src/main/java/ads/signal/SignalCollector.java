/*
 * Presents one signal provider behind the f_2 interface, switching between an i_2 built by
 * initSignals and a d_2 built in run according to flags read once at construction. The constructor
 * reads those flags and then calls run either on a background executor or inline. run creates the
 * provider, releases the initialized latch and clears appContext and params. The string-returning
 * methods wait on that latch. Touch and motion events that arrive before any provider exists are
 * queued in pendingEvents and replayed by flushPending ahead of the next delegated call.
 */
package ads.signal;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.internal.util.k0_2;
import com.google.android.gms.internal.ads.c40;
import com.google.android.gms.internal.ads.d_2;
import com.google.android.gms.internal.ads.he1;
import com.google.android.gms.internal.ads.i_2;
import com.google.android.gms.internal.ads.kd1;
import com.google.android.gms.internal.ads.ml;
import com.google.android.gms.internal.ads.n40;
import com.google.android.gms.internal.ads.ol;
import com.google.android.gms.internal.ads.po;
import com.google.android.gms.internal.ads.se1;
import com.google.android.gms.internal.ads.uo;
import com.google.android.gms.internal.ads.y30;
import com.google.android.gms.internal.ads.zzcgz;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class SignalCollector  implements Runnable, com.google.android.gms.internal.ads.f_2 {
    /**
     * Each entry is an Object[] of length 1 (a MotionEvent) or length 3 (x, y, event type).
     * Vector's add locks the list itself, the same monitor flushPending holds, so an add cannot
     * interleave with a replay.
     */
    private final List pendingEvents = new Vector();
    /**
     * Set by initSignals and read by currentSignals whenever the effective mode is 1.
     */
    private final AtomicReference signalsRef = new AtomicReference();
    /**
     * Set in run only on the mode-2 path; read by currentSignals whenever the effective mode is 2.
     */
    private final AtomicReference remoteRef = new AtomicReference();
    /**
     * Count of one, released only in run's finally block, so waiters are freed even when provider
     * creation throws.
     */
    final CountDownLatch initialized;
    /**
     * Nulled at the end of run; code that may execute later uses originalContext and initialParams
     * instead.
     */
    private Context appContext;
    private final Context originalContext;
    private zzcgz params;
    private final zzcgz initialParams;
    private final Executor executor;
    private final boolean verboseMode;
    final kd1 eventLogger;
    private final boolean preferNewPath;
    private final boolean fallbackEnabled;
    /**
     * Starts at 1 or 2 from a flag; run lowers it to 1 when the remote provider is unusable.
     */
    private int mode;
    private final boolean signalSource;

    public SignalCollector(Context context, zzcgz params) {
        this.initialized = new CountDownLatch(1);
        this.appContext = context;
        this.originalContext = context;
        this.params = params;
        this.initialParams = params;
        // A cached pool, used by the event logger and by the background task that run starts in
        // forced mode 1.
        this.executor = Executors.newCachedThreadPool();

        this.verboseMode = ((Boolean) ol.c().c(uo.q1)).booleanValue();

        this.eventLogger = kd1.a(context, this.executor, this.verboseMode);

        this.preferNewPath = ((Boolean) ol.c().c(uo.n1)).booleanValue();
        this.fallbackEnabled = ((Boolean) ol.c().c(uo.r1)).booleanValue();
        if (((Boolean) ol.c().c(uo.p1)).booleanValue()) {
            this.mode = 2;
        } else {
            this.mode = 1;
        }

        // Records whether se1 reports availability for argument 1; together with preferNewPath
        // this can force mode 1.
        this.signalSource = new se1(this.appContext, he1.d(this.appContext, this.eventLogger), new SignalLogListener(this), ((Boolean) ol.c().c(uo.o1)).booleanValue()).d(1);


        // With K1 on, run always executes on n40.a, so the constructor returns before the latch is
        // released.
        if (((Boolean) ol.c().c(uo.K1)).booleanValue()) {
            n40.a.execute(this);
            return;
        }
        ml.a();
        if (y30.k()) {
            n40.a.execute(this);
        } else {
            // Inline run releases the latch before the constructor returns, so later calls never
            // block.
            run();
        }
    }

    /**
     * The provider is read before taking the lock; with no provider the queue is left intact for a
     * later call.
     */
    private final void flushPending() {
        com.google.android.gms.internal.ads.f_2 signals = currentSignals();
        synchronized (this.pendingEvents) {
        if (this.pendingEvents.isEmpty() || signals == null) {
            return;
        }
        // Replays events in arrival order; an entry of any other length is skipped but still
        // removed by the clear.
        for (Object[] event : (List<Object[]>) this.pendingEvents) {
            int length = event.length;
            if (length == 1) {
                signals.f((MotionEvent) event[0]);
            } else if (length == 3) {
                signals.e(((Integer) event[0]).intValue(), ((Integer) event[1]).intValue(), ((Integer) event[2]).intValue());
            }
        }
        this.pendingEvents.clear();
        }
    }

    /**
     * Reads params, so it may only run inside run, before the finally block nulls it.
     */
    private final void initSignals(boolean flag) {
        i_2 signals = i_2.t(this.params.n, appContextOf(this.appContext), flag, this.mode);
        this.signalsRef.set(signals);
    }

    // Mode 2 uses the signals created by the second path, unless the new path is preferred but unavailable.
    private final com.google.android.gms.internal.ads.f_2 currentSignals() {
        boolean useRemote = false;
        // Example: mode 2 with preferNewPath true and signalSource false gives effective mode 1,
        // so signalsRef is used; with preferNewPath false, mode 2 selects remoteRef.
        if ((this.preferNewPath && !this.signalSource ? 1 : this.mode) == 2) {
            useRemote = true;
        }
        if (useRemote) {
            return (com.google.android.gms.internal.ads.f_2) this.remoteRef.get();
        }
        return (com.google.android.gms.internal.ads.f_2) this.signalsRef.get();
    }

    /**
     * Falls back to the given context when it has no application context.
     */
    private static final Context appContextOf(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext == null ? context : applicationContext;
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final String a(Context context) {
        // Blocks until run finishes; an interrupted wait yields an empty string.
        if (!awaitInit()) {
            return "";
        }
        com.google.android.gms.internal.ads.f_2 signals = currentSignals();
        if (signals != null) {
            // Replays queued events before reading signals so the provider sees them first.
            flushPending();
            return signals.a(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return "";
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final String b(Context context, String str, View view) {
        return d(context, str, view, null);
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final void c(View view) {
        com.google.android.gms.internal.ads.f_2 signals = currentSignals();
        if (signals != null) {
            signals.c(view);
        }
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final String d(Context context, String str, View view, Activity activity) {
        if (!awaitInit()) {
            return "";
        }
        com.google.android.gms.internal.ads.f_2 signals = currentSignals();
        // With n6 on, k0_2.k is called with 4 here, where g passes 2.
        if (((Boolean) ol.c().c(uo.n6)).booleanValue()) {
            ServiceLocator.getUtilities();
            k0_2.k(view, 4, null);
        }
        if (signals != null) {
            flushPending();
            return signals.d(context.getApplicationContext() == null ? context : context.getApplicationContext(), str, view, activity);
        }
        return "";
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final void e(int x, int y, int eventType) {
        com.google.android.gms.internal.ads.f_2 signals = currentSignals();
        // Flushing first keeps queued events ahead of this one.
        if (signals != null) {
            flushPending();
            signals.e(x, y, eventType);
            return;
        }
        // No provider yet, so the event is queued for flushPending to replay later.
        this.pendingEvents.add(new Object[]{Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(eventType)});
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final void f(MotionEvent motionEvent) {
        com.google.android.gms.internal.ads.f_2 signals = currentSignals();
        if (signals != null) {
            flushPending();
            signals.f(motionEvent);
            return;
        }
        this.pendingEvents.add(new Object[]{motionEvent});
    }

    @Override // com.google.android.gms.internal.ads.f_2
    public final String g(Context context, View view, Activity activity) {
        // With m6 on, this waits for initialization; without it, the call can return an empty
        // string if run has not finished. Both branches pass null in place of the activity
        // argument.
        if (((Boolean) ol.c().c(uo.m6)).booleanValue()) {
            if (!awaitInit()) {
                return "";
            }
            com.google.android.gms.internal.ads.f_2 signals = currentSignals();
            if (((Boolean) ol.c().c(uo.n6)).booleanValue()) {
                ServiceLocator.getUtilities();
                k0_2.k(view, 2, null);
            }
            return signals != null ? signals.g(context, view, null) : "";
        }
        com.google.android.gms.internal.ads.f_2 otherSignals = currentSignals();
        if (((Boolean) ol.c().c(uo.n6)).booleanValue()) {
            ServiceLocator.getUtilities();
            k0_2.k(view, 2, null);
        }
        return otherSignals != null ? otherSignals.g(context, view, null) : "";
    }

    /**
     * Waits with no timeout; if run never executes, every caller of this method blocks.
     */
    public final boolean awaitInit() {
        try {
            this.initialized.await();
            return true;
        } catch (InterruptedException e) {
            c40.g("Interrupted during GADSignals creation.", e);
            return false;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            boolean paramsFlag = this.params.q;
            boolean flagDisabled = ((Boolean) ol.c().c(uo.C0)).booleanValue();
            boolean signalFlag = false;
            // signalFlag is true only when params.q is set and flag C0 is off.
            if (!flagDisabled && paramsFlag) {
                signalFlag = true;
            }

            boolean useMode = false;
            // useMode is false only when preferNewPath is set and signalSource is false, which
            // forces the i_2 path.
            if (!this.preferNewPath || this.signalSource) {
                useMode = true;
            }

            if ((useMode ? this.mode : 1) == 1) {

                initSignals(signalFlag);
                final boolean lambdaFlag = signalFlag;

                // Reached only when mode 2 was forced to path 1: a d_2 is still built and q()
                // called on the executor, and the result is discarded. It uses initialParams and
                // originalContext because the finally block nulls params and appContext before
                // this task may run.
                if (this.mode == 2) {
                    this.executor.execute(() -> {
                        long currentTimeMillis = System.currentTimeMillis();
                        try {
                            d_2.m(this.initialParams.n, appContextOf(this.originalContext), lambdaFlag, this.verboseMode).q();
                        } catch (NullPointerException e) {
                            // The failure is logged with code 2027 and the elapsed milliseconds.
                            this.eventLogger.c(2027, System.currentTimeMillis() - currentTimeMillis, e);
                        }
                    });
                    return;
                }
                return;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            try {
                d_2 remoteSignals = d_2.m(this.params.n, appContextOf(this.appContext), signalFlag, this.verboseMode);
                this.remoteRef.set(remoteSignals);
                // When fallback is on and n() is false, the mode drops to 1 and an i_2 is built;
                // remoteRef stays set, but currentSignals now picks signalsRef.
                if (this.fallbackEnabled && !remoteSignals.n()) {
                    this.mode = 1;
                    initSignals(signalFlag);
                }
            } catch (NullPointerException e2) {
                // On a NullPointerException, falls back to the i_2 path and logs code 2031 with
                // the elapsed time.
                this.mode = 1;
                initSignals(signalFlag);
                this.eventLogger.c(2031, System.currentTimeMillis() - currentTimeMillis, e2);
            }
        } finally {
            // The latch is released only after the references are set, so freed waiters find the
            // provider.
            this.initialized.countDown();
            this.appContext = null;
            this.params = null;
        }
    }

}
