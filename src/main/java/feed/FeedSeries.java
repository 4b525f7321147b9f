package feed;

import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import sources.SourceConfig;

/**
 * The readings of one live-feed source, built from its JSON mapping (see SourceConfig). The update
 * task asks needsUpdate() once a second; when it says yes it calls updateFrom(now), fetches
 * getUrl() and hands the reply to setData(), which keeps the watts against the time slot of that
 * poll and the time the source gave for them.
 *
 * What each source answers, as ValidateTask and ValidateTask2 read it:
 * - Efergy: getCurrentValuesSummary, an array of {"cid","sid","data":[{"millis":watts}]}; the
 *   element whose "cid:sid" is the mapping's sourceMapping.
 * - Fronius: GetPowerFlowRealtimeData, Body.Data.Site: P_PV generated, P_Load used (negative
 *   when the house draws), and Head.Timestamp.
 * - SolarEdge: the site overview, overview.currentPower.power and overview.lastUpdateTime.
 * - VeraLite: variableget of the sourceMapping "id,name,variable,service", the bare value.
 */
public class FeedSeries {

    /**
     * Least seconds between two polls of each type (LiveFeedType ordinal - 1): Efergy's hub
     * reports every few seconds, the devices on the LAN answer at once, and SolarEdge allows 300
     * requests a day.
     */
    private static final int[] POLL_SECONDS = {10, 1, 300, 1};

    private final ApplicationContext appContext;
    private final String mapping;
    private SourceConfig source;

    private boolean generating;
    private boolean consuming;

    /** Start of slot 0; a slot is one second. */
    private final long startMillis = new DateTime().getMillis();
    /** Watts by the slot of the poll that read them. */
    private final TreeMap<Integer, Integer> values = new TreeMap<Integer, Integer>();

    private DateTime pollTime = null;
    /** The time the source gave for its last reading; none yet is the epoch. */
    private DateTime time = new DateTime(0L);

    public FeedSeries(ApplicationContext appContext, String mapping) {
        this.appContext = appContext;
        this.mapping = mapping;
    }

    /** Reads the mapping. */
    public FeedSeries init() {
        source = new SourceConfig(appContext, mapping).resolve();
        return this;
    }

    /** A source that reports both (Fronius) gives its generation. */
    public void setGenerating(boolean generating) {
        this.generating = generating;
    }

    /** A source that reports both (Fronius) gives its consumption. */
    public void setConsuming(boolean consuming) {
        this.consuming = consuming;
    }

    /** True before the first poll, and once the type's poll interval has passed since the last. */
    public boolean needsUpdate() {
        return pollTime == null
                || !pollTime.plusSeconds(POLL_SECONDS[androidx.room.d_2.s(source.getType())]).isAfterNow();
    }

    /** Marks a poll at the given time; setData files its reading under this time's slot. */
    public void updateFrom(DateTime now) {
        pollTime = now;
    }

    public String getUrl() {
        JSONObject json = source.getJson();
        switch (source.getType()) {
            case SourceConfig.FRONIUS:
                return "http://" + json.optString("local_ip_address") + "/solar_api/v1/GetPowerFlowRealtimeData.fcgi";
            case SourceConfig.SOLAREDGE:
                return SourceConfig.getSolarEdgeBaseUrl() + "/site/" + json.optString("site_id").replaceAll("\\s", "")
                        + "/overview?api_key=" + json.optString("api_token").replaceAll("\\s", "");
            case SourceConfig.VERALITE: {
                // "id,name,variable,service": the name may hold commas, so the id is taken from the
                // front and the variable and service from the end.
                String[] parts = json.optString("sourceMapping").split(",");
                return "http://" + json.optString("local_ip_address") + ":3480/data_request?id=variableget"
                        + "&DeviceNum=" + parts[0]
                        + "&serviceId=" + parts[parts.length - 1]
                        + "&Variable=" + parts[parts.length - 2];
            }
            default:
                return SourceConfig.getEfergyBaseUrl() + "/mobile_proxy/getCurrentValuesSummary?token="
                        + json.optString("api_token").replaceAll("\\s", "");
        }
    }

    /**
     * Parses a reply from getUrl(), on the task's thread while the UI reads valueAt and getTime. A
     * reply that does not hold the reading throws, and the previous reading stays.
     */
    public synchronized void setData(String data) throws JSONException {
        DateTime readingTime = pollTime;
        double watts;
        switch (source.getType()) {
            case SourceConfig.FRONIUS: {
                JSONObject reply = new JSONObject(data);
                JSONObject site = reply.getJSONObject("Body").getJSONObject("Data").getJSONObject("Site");
                // P_PV is null while the inverter sleeps.
                watts = consuming ? Math.abs(site.optDouble("P_Load", 0)) : site.optDouble("P_PV", 0);
                if (Double.isNaN(watts)) watts = 0;
                JSONObject head = reply.optJSONObject("Head");
                String stamp = (head == null) ? "" : head.optString("Timestamp");
                if (!stamp.isEmpty()) readingTime = DateTime.parse(stamp);
                break;
            }
            case SourceConfig.SOLAREDGE: {
                JSONObject overview = new JSONObject(data).getJSONObject("overview");
                watts = overview.getJSONObject("currentPower").getDouble("power");
                readingTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(overview.getString("lastUpdateTime"));
                break;
            }
            case SourceConfig.VERALITE: {
                try {
                    watts = Double.parseDouble(data.trim());
                } catch (NumberFormatException e) {
                    throw new JSONException("Not a value: " + data);
                }
                break;
            }
            default: {
                JSONArray reply = new JSONArray(data);
                String wanted = source.getJson().optString("sourceMapping");
                JSONObject reading = null;
                for (int i = 0; i < reply.length(); i++) {
                    JSONObject item = reply.getJSONObject(i);
                    if ((item.getString("cid") + ":" + item.getString("sid")).equals(wanted)) {
                        reading = item.getJSONArray("data").getJSONObject(0);
                    }
                }
                if (reading == null) {
                    throw new JSONException("No reading for " + wanted);
                }
                // One entry: the reading's time in milliseconds, and its watts.
                String millis = reading.keys().next();
                watts = reading.getDouble(millis);
                readingTime = new DateTime(Long.parseLong(millis));
                break;
            }
        }
        int slot = slotOf(pollTime);
        values.put(slot, (int) Math.round(watts));
        // An hour of readings is plenty for the current value.
        values.headMap(slot - 3600).clear();
        time = readingTime;
    }

    private int slotOf(DateTime dateTime) {
        return (int) ((dateTime.getMillis() - startMillis) / 1000);
    }

    public int currentTimeSlot() {
        return slotOf(new DateTime());
    }

    /** The watts read at or last before the slot; 0 before the first reading. */
    public synchronized Integer valueAt(int slot) {
        java.util.Map.Entry<Integer, Integer> entry = values.floorEntry(slot);
        return entry == null ? 0 : entry.getValue();
    }

    /** The time the source gave for its last reading (the poll time when it gives none). */
    public synchronized DateTime getTime() {
        return time;
    }
}
