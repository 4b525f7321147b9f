package app.ixlavia.api;

import com.google.android.gms.maps.model.LatLng;

import au.id.mcdonalds.ixlavia.ApplicationContext;

/**
 * A system row of a search reply:
 * name,size,location,orientation,outputs,lastOutput,systemId,panel,inverter,latitude,longitude
 *
 * The getters are named as SearchDetailSystem_Activity calls them; each returns the value that
 * screen shows under its label (noted on each getter).
 */
public class SystemEntry extends IxlaViaEntry {

    public SystemEntry(ApplicationContext context, String row) {
        super(context, row, 11);
    }

    @Override
    public int getType() {
        return TYPE_SYSTEM;
    }

    @Override
    public String getSystemId() {
        return field(6);
    }

    public String getName() {
        return field(0);
    }

    /** Size in watts. */
    public String getSize() {
        return field(1);
    }

    public String getLocation() {
        return field(2);
    }

    /** The orientation (shown under "Orientation"). */
    public String getPanels() {
        return field(3);
    }

    /** The number of outputs (shown under "Outputs"). */
    public String getInverters() {
        return field(4);
    }

    /** The date of the last output (shown under "Last output"). */
    public String getOrientation() {
        return field(5);
    }

    /** The panel brand (shown under "Panel brand"). */
    public String getTariff() {
        return field(7);
    }

    /** The inverter brand (shown under "Inverter brand"). */
    public String getEstimate() {
        return field(8);
    }

    public String getLatitude() {
        return field(9);
    }

    public String getLongitude() {
        return field(10);
    }

    /** Null when the row has no usable position. */
    public LatLng getLatLng() {
        try {
            return new LatLng(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Key of this system's map marker. */
    public String getRecordKey() {
        return getSystemId();
    }
}
