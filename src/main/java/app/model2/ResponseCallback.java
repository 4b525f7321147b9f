package app.model2;

/**
 * Implemented by the activity that acts on an ApiResult (FragmentDrawerActivity_base).
 */
public interface ResponseCallback {

    void onResponse(ApiResult result, Boolean finishOnLaunch);
}
