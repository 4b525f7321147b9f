package app.ixlavia.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.DailyEnergy;
import app.energy.IntradayRecord;
import au.id.mcdonalds.ixlavia.ApplicationContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Requests to the IxlaVia web service ({base}/service/r2/...) and to the sample-system host.
 * Every request carries a key and the sid that key belongs to; a system read through another
 * system's key (the master account) is named by sid1, a team by tid. Sample systems are read from
 * the sample host without a key.
 *
 * Replies are ';'-separated rows of ','-separated values (search: one row per line). A reply with
 * an error status carries the service's error text, which is thrown as the IOException's message.
 */
@SuppressLint("SimpleDateFormat")
public class IxlaViaApi {

    private static final String TAG = "IxlaViaApi";

    /** getsystem: the columns of the first section, in reply order. */
    private static final String[] SYSTEM_COLUMNS = {"name", "size", "location", "panelNumber", "panelPower",
            "panelBrand", "inverterNumber", "inverterPower", "inverterBrand", "orientation", "arrayTilt", "shade",
            "installDate", "latitude", "longitude", "statusInterval", "panelNumber2", "panelPower2", "orientation2",
            "arrayTilt2", "exportTariff", "isIxlaviaSupporter", "isTeamMember"};

    /** getteam: name,size,outputs,type,installDate,description. */
    private static final String[] TEAM_COLUMNS = {"name", "size", "teamOutputs", "teamType", "installDate", "teamDescription"};

    /** getoutput rows of a system; null marks a value the daily table does not keep. */
    private static final String[] OUTPUT_COLUMNS = {"date", "energyGenerated", null, "energyExported", "energyConsumption",
            "peakPower", "peakTime", null, null, null, "energy_import_peak", "energy_import_offpeak",
            "energy_import_shoulder", "energy_import_highshoulder", "energyInsolation"};

    /** getoutput rows of a team. */
    private static final String[] TEAM_OUTPUT_COLUMNS = {"date", "energyGenerated", null, "energyExported", "energyConsumption", "teamOutputs"};

    private static SharedPreferences prefs() {
        return ApplicationContext.getInstance().prefs;
    }

    /** The service host, a setting ("prefService_BaseUrl"); the real host is the default. */
    public static String getBaseUrl() {
        return prefs().getString("prefService_BaseUrl", "https://ixlavia.org");
    }

    /** The host serving the sample systems, a setting ("prefSample_BaseUrl"). */
    public static String getSampleBaseUrl() {
        return prefs().getString("prefSample_BaseUrl", "https://pvoutputcache.example");
    }

    private static String masterSystemId() {
        String id = prefs().getString("prefGlobal_MasterSystemId", "");
        return id == null ? "" : id;
    }

    private static String masterSystemKey() {
        String key = prefs().getString("prefGlobal_MasterSystemKey", "");
        return key == null ? "" : key;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The system's own key, or the master key when it has none. */
    public static String getSystemKey(DBSystem system) {
        return isEmpty(system.getKey()) ? masterSystemKey() : system.getKey();
    }

    /** The system the key belongs to (requestingSystemId); the master system for an empty key or a team. */
    public static String getSystemId(DBSystem system) {
        if (!isEmpty(system.getRequestingSystemId())) {
            return system.getRequestingSystemId();
        }
        if (isEmpty(system.getKey()) || system.isTeam()) {
            return masterSystemId();
        }
        return system.getSystemId();
    }

    /** The system read through another system's key (sent as sid1), or "". */
    public static String getAlternateSystemId(DBSystem system) {
        if (system.isTeam() || getSystemId(system).equals(system.getSystemId())) {
            return "";
        }
        return system.getSystemId();
    }

    /**
     * Sets requestingSystemId of a system not yet tied to a key: the master system when it is read
     * with the master key (or with none, or is a team), otherwise itself.
     */
    private static void setRequestingSystem(DBSystem system) {
        if (system.getKey() == null) {
            system.putValue("key", "");
        }
        if (!isEmpty(system.getRequestingSystemId())) {
            return;
        }
        String key = system.getKey();
        String requesting = system.getSystemId();
        if (!system.isSampleSystem() && !isEmpty(masterSystemId())
                && (key.length() == 0 || system.isTeam() || key.equals(masterSystemKey()))) {
            requesting = masterSystemId();
        }
        system.putValue("requestingSystemId", requesting);
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String serviceUrl(String page, DBSystem system) throws IOException {
        if (system.isSampleSystem()) {
            return getSampleBaseUrl() + "/" + page + ".php?sid=" + encode(system.getSystemId());
        }
        String url = getBaseUrl() + "/service/r2/" + page + ".jsp?key=" + encode(getSystemKey(system))
                + "&sid=" + encode(getSystemId(system));
        if (system.isTeam()) {
            url += "&tid=" + encode(system.getSystemId().substring(1));
        } else if (getAlternateSystemId(system).length() > 0) {
            url += "&sid1=" + encode(getAlternateSystemId(system));
        }
        return url;
    }

    /** Fetches url; a reply with an error status is thrown with the service's text. */
    private static String call(HttpClient httpClient, String url) throws IOException {
        String reply = httpClient.fetch(url);
        if (httpClient.responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(reply);
        }
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
    }

    /** Puts each non-empty value under its column; surplus values and null columns are skipped. */
    private static ContentValues toValues(String[] columns, String row) {
        ContentValues values = new ContentValues();
        String[] fields = row.split(",", columns.length);
        for (int i = 0; i < fields.length; i++) {
            if (columns[i] != null && fields[i].trim().length() > 0) {
                values.put(columns[i], fields[i].trim());
            }
        }
        return values;
    }

    /**
     * Searches systems (or teams, for the team search type) with the master system's id and key.
     * q is the typed text, with " panel", " inverter" or " team" added, or "favourites".
     */
    public static List<IxlaViaEntry> searchSystems(AppDatabase database, String q, int searchType) throws IOException {
        String url = getBaseUrl() + "/service/r2/search.jsp?key=" + encode(masterSystemKey())
                + "&sid=" + encode(masterSystemId()) + "&q=" + encode(q);
        String reply = call(new HttpClient(), url);
        boolean teams = androidx.room.d_2.s(searchType) == 4;
        List<IxlaViaEntry> results = new ArrayList<>();
        for (String row : reply.split("\n")) {
            if (row.trim().length() == 0) {
                continue;
            }
            results.add(teams ? new TeamEntry(database.getContext(), row.trim()) : new SystemEntry(database.getContext(), row.trim()));
        }
        return results;
    }

    /**
     * Fills the system's columns from getsystem: the fields of SYSTEM_COLUMNS; then 24 estimates
     * (FIELD_ESTIMATES_CSV); then label,unit of the six extended values. Flags come as 1/0.
     * A caching pass only fetches.
     */
    public static void fetchSystemInfo(DBSystem system, boolean cachingOnly, HttpClient httpClient) throws IOException {
        setRequestingSystem(system);
        String reply = call(httpClient, serviceUrl("getsystem", system));
        if (cachingOnly) {
            return;
        }
        String[] sections = reply.split(";", -1);
        ContentValues values = toValues(SYSTEM_COLUMNS, sections[0]);
        for (String flag : new String[]{"isIxlaviaSupporter", "isTeamMember"}) {
            if (values.containsKey(flag)) {
                values.put(flag, "1".equals(values.getAsString(flag)) ? "TRUE" : "FALSE");
            }
        }
        if (sections.length > 1 && sections[1].trim().length() > 0) {
            values.put("FIELD_ESTIMATES_CSV", sections[1].trim());
        }
        if (sections.length > 2) {
            String[] extended = sections[2].split(",", -1);
            for (int i = 0; i + 1 < extended.length && i < 12; i += 2) {
                values.put("FIELD_EXTENDED_VALUE" + (i / 2 + 1) + "_LABEL", extended[i].trim());
                values.put("FIELD_EXTENDED_VALUE" + (i / 2 + 1) + "_UNIT", extended[i + 1].trim());
            }
        }
        for (String column : values.keySet()) {
            system.putValue(column, values.getAsString(column));
        }
        system.putValue("fetchTS", now());
    }

    /** Fills the team's columns from getteam (TEAM_COLUMNS). A caching pass only fetches. */
    public static void fetchTeamInfo(DBSystem system, boolean cachingOnly, HttpClient httpClient) throws IOException {
        setRequestingSystem(system);
        String reply = call(httpClient, serviceUrl("getteam", system));
        if (cachingOnly) {
            return;
        }
        ContentValues values = toValues(TEAM_COLUMNS, reply);
        for (String column : values.keySet()) {
            system.putValue(column, values.getAsString(column));
        }
        system.putValue("fetchTS", now());
    }

    private static ContentValues outputValues(DBSystem system, String row) {
        return toValues(system.isTeam() ? TEAM_OUTPUT_COLUMNS : OUTPUT_COLUMNS, row);
    }

    /**
     * Stores the daily outputs from yyyyMMdd to yyyyMMdd (one daily row per reply row). Failures,
     * such as the rate limit, are logged, and the caller goes on with the next block.
     */
    public static void fetchOutputs(DBSystem system, String from, String to, boolean cachingOnly, HttpClient httpClient) {
        try {
            String reply = call(httpClient, serviceUrl("getoutput", system) + "&df=" + from + "&dt=" + to);
            if (cachingOnly) {
                return;
            }
            String fetchTS = now();
            for (String row : reply.split(";")) {
                if (row.trim().length() == 0) {
                    continue;
                }
                ContentValues values = outputValues(system, row);
                values.put("fetchTS", fetchTS);
                values.put("is30DayAvgStale", "TRUE");
                new DailyEnergy(system, values);
            }
        } catch (IOException e) {
            ApplicationContext.getInstance().logError(TAG, "fetchOutputs " + system.getSystemId() + " " + from + "-" + to + ": " + e.getMessage(), e);
        }
    }

    /** Puts the day's output into the day's values (the caller writes the row). */
    public static void fetchDailyOutputs(DailyEnergy day) throws IOException {
        String date = day.formatDay("yyyyMMdd");
        String reply = call(new HttpClient(), serviceUrl("getoutput", day.getSystem()) + "&df=" + date + "&dt=" + date);
        for (String row : reply.split(";")) {
            if (row.trim().startsWith(date)) {
                ContentValues values = outputValues(day.getSystem(), row.trim());
                for (String column : values.keySet()) {
                    day.putValue(column, values.getAsString(column));
                }
            }
        }
        day.putValue("fetchTS", now());
    }

    /**
     * Stores the day's insolation rows (HH:mm,power,energy) on the intraday rows of those times,
     * making the rows that are missing, and the last energy as the day's energyInsolation. With
     * nofetch the reply is only fetched.
     */
    public static void fetchInsolation(DailyEnergy day, boolean nofetch, HttpClient httpClient) throws IOException {
        String reply = call(httpClient, serviceUrl("getinsolation", day.getSystem()) + "&d=" + day.formatDay("yyyyMMdd"));
        if (nofetch) {
            return;
        }
        String energy = null;
        for (String row : reply.split(";")) {
            String[] fields = row.trim().split(",");
            if (fields.length < 3) {
                continue;
            }
            IntradayRecord record = new IntradayRecord(day, fields[0]);
            record.putString("insolationPower", fields[1]);
            record.putString("insolationEnergy", fields[2]);
            record.save();
            energy = fields[2];
        }
        if (energy != null) {
            day.putValue("energyInsolation", energy);
        }
        day.putValue("insolation_fetchTS", now());
    }
}
