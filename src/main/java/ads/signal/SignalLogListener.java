/*
 * Adapter that SignalCollector hands to se1; it forwards both callbacks to the collector's
 * eventLogger, turning a start timestamp into elapsed milliseconds.
 */
package ads.signal;

import com.google.android.gms.internal.ads.ie1;

final class SignalLogListener implements ie1 {
    final SignalCollector collector;

    SignalLogListener(SignalCollector signalCollector) {
        this.collector = signalCollector;
    }

    @Override
    public final void l(int code, long startMillis, String message) {
        this.collector.eventLogger.f(code, System.currentTimeMillis() - startMillis, message);
    }

    @Override
    public final void p(int code, long startMillis) {
        this.collector.eventLogger.b(code, System.currentTimeMillis() - startMillis);
    }
}
