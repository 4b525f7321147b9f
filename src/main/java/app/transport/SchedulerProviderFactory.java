/*
 * Picks a scheduler implementation by platform level. On Lollipop and later, it builds the
 * jobscheduling e_2 from the context, the work scheduler and the job info. On older releases, it
 * builds n3.a_2, which also takes the object from the fourth provider, cast to q3.a_2. All four
 * providers are read on every get(), even when the newer branch leaves the fourth unused.
 */
package app.transport;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.j_2;

import e7.a_2;

public final class SchedulerProviderFactory implements k3.b_2 {
    private final a_2 contextProvider;
    private final a_2 schedulerProvider;
    private final a_2 jobInfoProvider;
    private final a_2 storeProvider;

    public SchedulerProviderFactory(a_2 context, a_2 scheduler, a_2 job, a_2 clock) {
        this.contextProvider = context;
        this.schedulerProvider = scheduler;
        this.jobInfoProvider = job;
        this.storeProvider = clock;
    }

    @Override
    public Object get() {

        Context context = (Context) this.contextProvider.get();
        o3.e_2 scheduler =
                (o3.e_2) this.schedulerProvider.get();
        j_2 jobInfo =
                (j_2) this.jobInfoProvider.get();
        q3.a_2 store =
                (q3.a_2) this.storeProvider.get();

        // SDK_INT is the running device's API level, so the branch is chosen at run time, not at
        // build time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new com.google.android.datatransport.runtime.scheduling.jobscheduling.e_2(
                    context, scheduler, jobInfo);
        else
            return new n3.a_2(context, scheduler, store, jobInfo);
    }
}
