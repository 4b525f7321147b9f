/*
 * Callback contract for being told when an activity resumes and when it pauses.
 */
package ads.signal;

public interface LifecycleListener {

    void onActivityResumed();

    void onActivityPaused();
}
