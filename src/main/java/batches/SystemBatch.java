package batches;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.energy.DBSystem;

/**
 * The range of days DBSystem.resetHistory fetches for a system: from its install date up to
 * today. A system without an install date gets an empty range (start = end = today).
 */
@SuppressLint("SimpleDateFormat")
public class SystemBatch {
    private final DBSystem system;
    private Date startDate;
    private Date endDate;

    public SystemBatch(DBSystem system) {
        this.system = system;
    }

    public void load() {
        final SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyyMMdd");
        endDate = new Date();
        startDate = endDate;
        final String installDate = system.formatInstallDate(yyyymmdd);
        if (installDate.length() > 0) {
            try {
                startDate = yyyymmdd.parse(installDate);
            } catch (ParseException ignored) {
            }
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
