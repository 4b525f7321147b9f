package push;

import android.os.Bundle;
import android.provider.Settings;

import app.ixlavia.api.HttpClient;
import app.server.request.RegisterRequest;
import app.server.request.ReregisterRequest;
import app.server.request.Request;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Registers this device's push (FCM) token with the IxlaVia service: the device id
 * (Settings.Secure.ANDROID_ID) and the token. The last registered token is kept in the preference
 * "prefPush_RegistrationId"; the first token is sent as a register request, a changed one as a
 * reregister request that also carries the old token. The preference is written only once the
 * service has accepted the request.
 */
public class AppIdProvider {

    private static final String PREF_REGISTRATION_ID = "prefPush_RegistrationId";

    public static void register(String token) throws IOException {
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        String deviceId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String oldToken = applicationContext.prefs.getString(PREF_REGISTRATION_ID, null);

        Request request;
        if (oldToken == null || oldToken.equals(token)) {
            RegisterRequest registerRequest = new RegisterRequest(new Bundle());
            registerRequest.setDeviceId(deviceId);
            registerRequest.setGcmId(token);
            request = registerRequest;
        } else {
            ReregisterRequest reregisterRequest = new ReregisterRequest(new Bundle());
            reregisterRequest.setDeviceId(deviceId);
            reregisterRequest.setGcmId(token);
            reregisterRequest.setOldGcmId(oldToken);
            request = reregisterRequest;
        }
        send(request);

        applicationContext.prefs.edit().putString(PREF_REGISTRATION_ID, token).apply();
        applicationContext.logConditional("AppIdProvider", request.getEndpoint() + ": " + token, false);
    }

    /** Posts the request's params as a form to its URL; any reply but 200 throws with the reply text. */
    private static void send(Request request) throws IOException {
        HashMap params = new HashMap();
        request.fillParams(params);
        StringBuilder form = new StringBuilder();
        for (Object key : params.keySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode((String) key, "UTF-8")).append('=')
                    .append(URLEncoder.encode((String) params.get(key), "UTF-8"));
        }
        new HttpClient().post(request.getUrl(), form.toString());
    }
}
