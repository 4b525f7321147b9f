package app.ixlavia.api;

import com.google.android.gms.maps.model.LatLng;

import au.id.mcdonalds.ixlavia.ApplicationContext;

/**
 * A system row of a search reply:
 * name,size,location,orientation,outputs,lastOutput,systemId,panel,inverter,latitude,longitude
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

    public String getOrientation() {
        return field(3);
    }

    /** The number of outputs. */
    public String getOutputs() {
        return field(4);
    }

    /** The date of the last output. */
    public String getLastOutput() {
        return field(5);
    }

    public String getPanelBrand() {
        return field(7);
    }

    public String getInverterBrand() {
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
