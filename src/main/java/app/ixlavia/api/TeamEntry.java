package app.ixlavia.api;

import app.graph2.SiNumberFormat;
import au.id.mcdonalds.ixlavia.ApplicationContext;

/**
 * A team row of a search reply: name,size,outputs,type,teamId,description
 * (the description takes the rest of the row).
 */
public class TeamEntry extends IxlaViaEntry {

    public TeamEntry(ApplicationContext context, String row) {
        super(context, row, 6);
    }

    @Override
    public int getType() {
        return TYPE_TEAM;
    }

    @Override
    public String getSystemId() {
        return getTeamKey();
    }

    public String getTeamKey() {
        return field(4);
    }

    public String getName() {
        return field(0);
    }

    /** The team size in watts, as "12.5kW". */
    public String getSizeLabel() {
        try {
            return new SiNumberFormat().format(Long.valueOf(field(1))) + "W";
        } catch (NumberFormatException e) {
            return field(1);
        }
    }

    /** The number of outputs (shown under "Outputs"). */
    public String getInverters() {
        return field(2);
    }

    /** The team type (shown under "Type"). */
    public String getExtra() {
        return field(3);
    }

    /** The team description (shown under "Description"). */
    public String getStatus() {
        return field(5);
    }
}
