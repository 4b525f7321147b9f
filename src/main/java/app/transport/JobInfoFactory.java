/*
 * Builds a jobscheduling configuration that maps three priorities to settings and then attaches
 * the clock taken from the injected provider. Each priority gets a fresh config from h_2.a(),
 * receives values through b and d, and is registered on the builder under that priority through a.
 * Only VERY_LOW also receives a set of conditions through c.
 */
package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.g_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.h_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.i_2;

import e7.a_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public final class JobInfoFactory implements k3.b_2 {

    private final a_2 clockProvider;

    public JobInfoFactory(a_2 clock) {
        this.clockProvider = clock;
    }

    @Override
    public Object get() {

        // The clock is read once for each get(), and each call builds a new result.
        q3.a_2 clock =
                (q3.a_2) this.clockProvider.get();
        com.google.android.datatransport.runtime.scheduling.jobscheduling.f_2 builder =
                new com.google.android.datatransport.runtime.scheduling.jobscheduling.f_2();

        g_2 defaultConfig = h_2.a();
        // Values by priority: b receives 30000 for DEFAULT, 1000 for HIGHEST and 86400000 for
        // VERY_LOW, while d receives 86400000 for all three.
        defaultConfig.b(30000L);
        defaultConfig.d(86400000L);
        builder.a(g3.d_2.DEFAULT, defaultConfig.a());

        g_2 highestConfig = h_2.a();
        highestConfig.b(1000L);
        highestConfig.d(86400000L);
        builder.a(g3.d_2.HIGHEST, highestConfig.a());

        g_2 veryLowConfig = h_2.a();
        veryLowConfig.b(86400000L);
        veryLowConfig.d(86400000L);
        // The condition set is NETWORK_UNMETERED and DEVICE_IDLE, wrapped as unmodifiable, so any
        // later attempt to change it through the config throws UnsupportedOperationException.
        veryLowConfig.c(
                Collections.unmodifiableSet(
                        new HashSet(
                                Arrays.asList(
                                        i_2.NETWORK_UNMETERED,
                                        i_2.DEVICE_IDLE))));
        builder.a(g3.d_2.VERY_LOW, veryLowConfig.a());

        builder.c(clock);
        // b() produces the configuration only after all three priorities and the clock have been
        // set on the builder.
        return builder.b();
    }
}
