package app.ixlavia.api;

import android.database.Cursor;

import au.id.mcdonalds.ixlavia.ApplicationContext;

import java.util.Arrays;

/**
 * One row of a search reply. The raw row is kept as getSource(), so a detail screen can be opened
 * with it and parse it again (SystemEntry, TeamEntry).
 */
public abstract class IxlaViaEntry {

    /** getType() of a system row; a team row gives TYPE_TEAM. */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_TEAM = 2;

    final ApplicationContext context;
    final String source;
    final String[] fields;

    IxlaViaEntry(ApplicationContext context, String source, int fieldCount) {
        this.context = context;
        this.source = source;
        // The last field takes the rest of the row, so it may itself hold commas.
        this.fields = Arrays.copyOf(source.split(",", fieldCount), fieldCount);
    }

    String field(int index) {
        return fields[index] == null ? "" : fields[index].trim();
    }

    public abstract int getType();

    /** The service id: a system id, or a team id without the "t" the system table gives it. */
    public abstract String getSystemId();

    public String getSource() {
        return source;
    }

    /** True when the system table already holds this system (or "t" + team id). */
    public boolean existsInDatabase() {
        String systemId = getType() == TYPE_TEAM ? "t" + getSystemId() : getSystemId();
        Cursor cursor = context.getDatabase().rawQuery("select _id from system where systemId = ?", new String[]{systemId});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
