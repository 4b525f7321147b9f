package sources;

import android.app.DialogFragment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.livefeed.EfergyConfigFragment;
import au.id.mcdonalds.ixlavia.livefeed.FroniusConfigFragment;
import au.id.mcdonalds.ixlavia.livefeed.SolarEdgeConfigFragment;
import au.id.mcdonalds.ixlavia.livefeed.SourceConfigFragment;
import au.id.mcdonalds.ixlavia.livefeed.VeraLiteConfigFragment;

/**
 * One live-feed source: the JSON mapping stored in the liveFeed row (generationMapping or
 * consumptionMapping). Its "type" key holds the livefeed_type_values code, which is the
 * LiveFeedType ordinal less one; a mapping without it is an Efergy source.
 */
public class SourceConfig {

    /** LiveFeedType ordinals, in the order of livefeed_type_strings. */
    public static final int EFERGY = 1;
    public static final int FRONIUS = 2;
    public static final int SOLAREDGE = 3;
    public static final int VERALITE = 4;

    private final ApplicationContext appContext;
    private JSONObject json;
    private int type = EFERGY;

    /**
     * @param json the stored mapping; null (a feed not configured yet) or text that is not JSON
     *             gives an empty mapping.
     */
    public SourceConfig(ApplicationContext appContext, String json) {
        this.appContext = appContext;
        try {
            this.json = (json == null) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            Log.e("SourceConfig", "Mapping is not JSON: " + json, e);
            this.json = new JSONObject();
        }
    }

    /** The Efergy cloud host, a setting ("prefEfergy_BaseUrl"); the real host is the default. */
    public static String getEfergyBaseUrl() {
        return ApplicationContext.getInstance().prefs.getString("prefEfergy_BaseUrl", "https://www.energyhive.com");
    }

    /** The SolarEdge monitoring host, a setting ("prefSolarEdge_BaseUrl"). */
    public static String getSolarEdgeBaseUrl() {
        return ApplicationContext.getInstance().prefs.getString("prefSolarEdge_BaseUrl", "https://monitoringapi.solaredge.com");
    }

    /**
     * Reads the type from the JSON again, after it has been changed, and returns this source.
     */
    public SourceConfig resolve() {
        type = androidx.room.d_2.x(json.optInt(SourceConfigFragment.ARG_TYPE, 0));
        return this;
    }

    /** The LiveFeedType ordinal, 1 to 4, as of the last resolve(). */
    public int getType() {
        return type;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * The type's name and what the source reads, for example "Efergy: PWER:715221" or
     * "Fronius: 192.168.1.20".
     */
    public String getDisplayName() {
        String name = appContext.getResources().getStringArray(R.array.livefeed_type_strings)[androidx.room.d_2.s(type)];
        String detail;
        switch (type) {
            case FRONIUS:
                detail = json.optString("local_ip_address");
                break;
            case SOLAREDGE:
                detail = json.optString("site_id");
                break;
            case VERALITE:
                detail = (json.optString("local_ip_address") + " " + json.optString("sourceMapping")).trim();
                break;
            default:
                detail = json.optString("sourceMapping");
                break;
        }
        return detail.isEmpty() ? name : name + ": " + detail;
    }

    /** The configuration dialog for the type; the caller sets its arguments. */
    public DialogFragment createDialog() {
        switch (type) {
            case FRONIUS:
                return new FroniusConfigFragment();
            case SOLAREDGE:
                return new SolarEdgeConfigFragment();
            case VERALITE:
                return new VeraLiteConfigFragment();
            default:
                return new EfergyConfigFragment();
        }
    }
}
