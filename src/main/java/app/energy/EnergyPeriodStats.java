/*
 * Builds a summary of one system's daily records over a week, month or year that contains a given
 * date, and turns it into chart values. The constructor does all the work up front. It picks the
 * date range and fetches two estimate figures from the system, runs one aggregate query over the
 * daily table and stores sums, extremes, averages and per-band imports. It then loads the tariff
 * in force on the period's end date plus a comparison tariff. After that, getValue and the Kwh
 * getters only read fields and do arithmetic, so they never touch the database.
 */
package app.energy;

import android.database.Cursor;

import app.byo.SeriesType;
import lombok.SneakyThrows;
import org.joda.time.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnergyPeriodStats {
    public long energyGenerated = 0L;
    private long minGenerated = 0;
    private long maxGenerated = 0;
    private long avgGenerated = 0;

    public long energyConsumed = 0L;

    private long minConsumed = 0;
    private long maxConsumed = 0;
    private long avgConsumed = 0;

    /**
     * Holds sum(1) from the query, i.e. the number of daily rows in the range; getValue uses it as
     * the day count when charging the daily service fee.
     */
    public int recordCount = 0;

    /**
     * Filled per period from the system object in the constructor and reported unchanged by
     * getValue as the generation and consumption estimate series.
     */
    private long energyAtStart = 0L;
    private long energyAtEnd = 0L;

    private long importPeak = 0;
    private long importShoulder = 0;
    private long importHighShoulder = 0;
    private long importOffPeak = 0;
    private long directEnergy = 0;

    private long energyExported;
    private long totalImport;
    private long netExport;
    private long selfUsed;
    /**
     * Tariff in force on endDate; compareTariffs holds the alternative tariff that the COMPARE
     * series types are priced with.
     */
    private final Tariff tariffs;
    private final Tariff compareTariffs;
    public long insolation = 0;

    public Date startDate;
    public Date endDate;

    /**
     * Lets the constructor throw the checked Exception raised when the period is not recognised
     * without declaring it.
     */
    @SneakyThrows
    public EnergyPeriodStats(DBSystem s, Date dt, int period){
        AppDatabase db = s.getDbHandle();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        DateTime dto = new DateTime(dt);

        //Period 1 - the seven days ending on dt, 2 - the month of dt, 3 - the year of dt
        //Determine dates to display results for the selected period and store in
        //formatted dateStart and dateEnd

        String dateStart = null;
        String dateEnd = null;
        SimpleDateFormat sdf;

        switch (period) {
            // With dt on the 10th, adding -6 days gives the 4th, so the range covers seven days
            // inclusive.
            case 1:

                Calendar start_dt = Calendar.getInstance();
                start_dt.setTime(dt);
                start_dt.add(Calendar.DAY_OF_MONTH,-6);

                sdf = new SimpleDateFormat("yyyy/MM/dd");
                dateStart = sdf.format(start_dt.getTime());
                dateEnd = sdf.format(dt);
                // Sums seven daily figures, dt and the six days before it, so the estimate spans
                // the same seven days as the date range.
                energyAtStart = s.getAverageEnergy(dto)
                        + s.getAverageEnergy(dto.minusDays(1))
                        + s.getAverageEnergy(dto.minusDays(2))
                        + s.getAverageEnergy(dto.minusDays(3))
                        + s.getAverageEnergy(dto.minusDays(4))
                        + s.getAverageEnergy(dto.minusDays(5))
                        + s.getAverageEnergy(dto.minusDays(6));
                energyAtEnd =  s.getAverageDailyEnergy(dto)
                        + s.getAverageDailyEnergy(dto.minusDays(1))
                        + s.getAverageDailyEnergy(dto.minusDays(2))
                        + s.getAverageDailyEnergy(dto.minusDays(3))
                        + s.getAverageDailyEnergy(dto.minusDays(4))
                        + s.getAverageDailyEnergy(dto.minusDays(5))
                        + s.getAverageDailyEnergy(dto.minusDays(6));
                break;
            case 2: //month
                sdf = new SimpleDateFormat("yyyy/MM");
                dateStart = sdf.format(dt) + "/01";
                // getActualMaximum gives the last day of dt's month, e.g. 30 for a 30-day month,
                // so dateEnd becomes ".../30".
                dateEnd = sdf.format(dt) + "/" + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                energyAtStart = s.getMonthEnergy(dto);
                energyAtEnd = s.getDayEnergy(dto);
                break;
            case 3:

                sdf = new SimpleDateFormat("yyyy");
                dateStart = sdf.format(dt) + "/01/01";
                dateEnd = sdf.format(dt) + "/12/31";
                energyAtStart = s.getFirstHalfYearTotal();
                energyAtEnd =  s.getNextYearEnergy();
                break;
        }

        // Reached only when period is not 1, 2 or 3, since every handled case sets dateStart.
        if (dateStart==null){
            throw new Exception("Unable to determine dates");
        }

        // Every string built above follows yyyy/MM/dd, including the month and year cases, where
        // the day parts are appended by hand.
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            startDate = sdf.parse(dateStart);
            endDate = sdf.parse(dateEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Query bounds use fixed-width yyyyMMdd strings, so string comparison in SQL orders them
        // the same way as dates.
        SimpleDateFormat ssdf = new SimpleDateFormat("yyyyMMdd");

        // Multiplying each column by 1 makes SQLite aggregate the values as numbers. With no GROUP
        // BY, the query returns exactly one row even when no records match.
        Cursor c = db.getDatabase().rawQuery(
                "select "
                        + " sum(energyGenerated *1)"
                        + ", min(energyGenerated *1)"
                        + ", max(energyGenerated *1)"
                        + ", avg(energyGenerated *1)"

                        + "      , sum(energyConsumption *1)"
                        + ", min(energyConsumption *1)"
                        + ", max(energyConsumption *1)"
                        + ", avg(energyConsumption *1)"

                        + "      , sum(energyInsolation *1)"
                        + ", min(energyInsolation *1)"
                        + ", max(energyInsolation *1)"
                        + ", avg(energyInsolation *1)"


                        + "      , sum(energy_import_peak *1)"
                        + ", sum(energy_import_shoulder *1)"
                        + ", sum(energy_import_highshoulder *1)"
                        + ", sum(energy_import_offpeak *1)"

                        + "      , sum(energyExported *1)"
                        + "      , sum(1)"
                        + ", sum(teamOutputs *1)"

                        + "  from daily"
                        + " where fk_system_rowid = ?"
                        + " and date >= ? and date <= ?"
                , new String[]{s.getRowId().toString()
                        , ssdf.format(startDate)
                        ,ssdf.format(endDate)
                });


        c.moveToFirst();
        // When no daily rows match, sum() yields NULL in column 0, so every statistic keeps its
        // default of 0 and the derived totals stay 0.
        if (!c.isBeforeFirst() && !c.isNull(0)) {
            energyGenerated = c.getLong(0);
            minGenerated = c.getLong(1);
            maxGenerated = c.getLong(2);
            // getLong drops the fractional part of the SQL average, e.g. 2500.6 becomes 2500.
            avgGenerated = c.getLong(3);

            energyConsumed = c.getLong(4);
            minConsumed = c.getLong(5);
            maxConsumed = c.getLong(6);
            avgConsumed = c.getLong(7);

            insolation =  c.getLong(8);

            // Columns 9 to 11 (insolation min, max and average) are skipped; the import band sums
            // start at index 12.
            importPeak = c.getLong(12);
            importShoulder = c.getLong(13);
            importHighShoulder = c.getLong(14);
            importOffPeak = c.getLong(15);

            energyExported = c.getLong(16);
            recordCount  = c.getInt(17);
            // sum(teamOutputs) is read but not used
            c.getLong(18);

            totalImport =importPeak+importShoulder+importHighShoulder+importOffPeak;
            // Consumption not covered by any import band, e.g. 10000 consumed minus 6000 imported
            // across the bands gives 4000.
            directEnergy = energyConsumed - importPeak - importShoulder - importHighShoulder-importOffPeak;
            // Negative when imports exceed exports, e.g. 3000 exported minus 6000 imported gives
            // -3000.
            netExport = energyExported - totalImport;
            selfUsed = energyGenerated-energyExported;
        }
        c.close();

        // Built only after endDate is set, because the tariff is looked up for the period's end
        // date.
        tariffs = new Tariff(db,s, new DateTime(endDate));
        compareTariffs = s.getCompareTariff();

    }

    /**
     * Maps a series type to one number. Raw counts return at once; money cases compute energy /
     * 1000 * rate / 100, negated for imports and charges so that costs come out below zero.
     */
    public float getValue(SeriesType dgroupDailyMinGeneration) {
        float result = 0.0F;
        switch (dgroupDailyMinGeneration) {
            case DGROUP_COMPARE_SERVICE_CHARGE:
                // Daily fee times day count, scaled by 100 and negated, e.g. a fee of 100 over 7
                // records gives -7.0.
                result = compareTariffs.getDailyService().floatValue() * recordCount / 100.0F * -1.0F;
                break;
            case DGROUP_SERVICE_CHARGE:
                result = tariffs.getDailyService().floatValue() * recordCount / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_VALUE:
                // Adds the four band costs and the service charge. Each recursive call lands on a
                // leaf case, so the recursion ends after one level.
                result = getValue(SeriesType.DGROUP_IMPORT_PEAK_VALUE) +
                        getValue(SeriesType.DGROUP_IMPORT_OFFPEAK_VALUE) +
                        getValue(SeriesType.DGROUP_IMPORT_SHOULDER_VALUE) +
                        getValue(SeriesType.DGROUP_IMPORT_HIGHSHOULDER_VALUE) +
                        getValue(SeriesType.DGROUP_SERVICE_CHARGE);
                break;
            case DGROUP_IMPORT_PEAK_VALUE:
                // E.g. importPeak 12000 at rate 30 gives 12 * 30 / 100 = 3.6, returned as -3.6.
                result = importPeak / 1000.0F * tariffs.getImportRatePeak().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_PEAK:
                return importPeak;
            case DGROUP_IMPORT_OFFPEAK:
                return importOffPeak;
            case DGROUP_IMPORT_SHOULDER:
                return importShoulder;
            case DGROUP_IMPORT_HIGHSHOULDER:
                return importHighShoulder;
            case DGROUP_IMPORT_OFFPEAK_VALUE:
                result = importOffPeak / 1000.0F * tariffs.getImportRateOffPeak().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_SHOULDER_VALUE:
                result = importShoulder / 1000.0F * tariffs.getImportRateShoulder().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_HIGHSHOULDER_VALUE:
                result = importHighShoulder / 1000.0F * tariffs.getImportRateHighShoulder().floatValue() / 100.0F * -1.0F;
                break;


            case DGROUP_IMPORT_COMPARE_VALUE:
                result = getValue(SeriesType.DGROUP_IMPORT_COMPARE_PEAK_VALUE) +
                        getValue(SeriesType.DGROUP_IMPORT_COMPARE_OFFPEAK_VALUE) +
                        getValue(SeriesType.DGROUP_IMPORT_COMPARE_SHOULDER_VALUE) +
                        getValue(SeriesType.DGROUP_IMPORT_COMPARE_HIGHSHOULDER_VALUE) +
                        getValue(SeriesType.DGROUP_COMPARE_SERVICE_CHARGE);
                break;
            case DGROUP_IMPORT_COMPARE_PEAK_VALUE:
                result = importPeak / 1000.0F * compareTariffs.getImportRatePeak().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_COMPARE_OFFPEAK_VALUE:
                result = importOffPeak / 1000.0F * compareTariffs.getImportRateOffPeak().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_COMPARE_SHOULDER_VALUE:
                result = importShoulder / 1000.0F * compareTariffs.getImportRateShoulder().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_IMPORT_COMPARE_HIGHSHOULDER_VALUE:
                result = importHighShoulder / 1000.0F * compareTariffs.getImportRateHighShoulder().floatValue() / 100.0F * -1.0F;
                break;
            case DGROUP_EXP_VALUE:
                // Export earnings stay positive, unlike the import cases.
                result = (energyExported / 1000.0F * tariffs.getExportRate().floatValue() / 100.0F);
                break;
            case DGROUP_EXP_COMPARE_VALUE:
                result = (energyExported / 1000.0F * compareTariffs.getExportRate().floatValue() / 100.0F);
                break;
            case DGROUP_NET_VALUE: {
                float exp = getValue(SeriesType.DGROUP_EXP_VALUE);
                float imp = getValue(SeriesType.DGROUP_IMPORT_VALUE);
                // Import values are already negative, so the sum is earnings minus costs, e.g. 2.0
                // + (-5.0) = -3.0.
                result = exp + imp;
                break;
            }

            case DGROUP_NET_COMPARE_VALUE:
                // Same export formula as DGROUP_EXP_COMPARE_VALUE, written inline and added to the
                // compare import total.
                result = (energyExported / 1000.0F * compareTariffs.getExportRate().floatValue() / 100.0F) +
                        getValue(SeriesType.DGROUP_IMPORT_COMPARE_VALUE);
                break;

            case DGROUP_DAYS:
                return recordCount;

            case DGROUP_IMPORT_TOT:
                return totalImport;

            case DGROUP_NET_ENERGY_TOT:
                return netExport;

            case DGROUP_EXP_TOT:
                return energyExported;

            case DGROUP_GEN_USED:
                return selfUsed;

            case DGROUP_GEN_HIGH:
                result = maxGenerated;
                break;

            case DGROUP_CON_HIGH:
                result = maxConsumed;
                break;

            case DGROUP_GEN_LOW:
                result = minGenerated;
                break;

            case DGROUP_CON_LOW:
                result = minConsumed;
                break;

            case DGROUP_CON_AVE:
                result = avgConsumed;
                break;

            case DGROUP_GEN_AVE:
                result = avgGenerated;
                break;

            case DGROUP_GEN_TOTAL:
                result = energyGenerated;
                break;

            case DGROUP_CON_TOTAL:
                result = energyConsumed;
                break;

            case DGROUP_GEN_INSOLATION:
                result = insolation;
                break;

            case DGROUP_CON_SOLAR:
                result = directEnergy;
                break;

            case DGROUP_GEN_ESTIMATE:
                result = energyAtStart;
                break;

            case DGROUP_CON_ESITMATE:
                result = energyAtEnd;
                break;
            // Any series type not listed here yields 0 rather than an error.
            default:
                result = 0;
                break;

        }

        return result;
    }

    /**
     * Divides the stored figure by 1000, e.g. 4500 becomes 4.5; the next three getters follow the
     * same rule.
     */
    public Float getExportedKwh() {
        Float f;
        f = energyExported/1000.0F;
        return f;
    }

    public Float getMaxGeneratedKwh() {
        Float f;
        f = maxGenerated /1000.0F;
        return f;
    }

    public Float getMaxConsumedKwh() {
        Float f;
        f = maxConsumed /1000.0F;
        return f;
    }

    public Float getTotalImportKwh() {
        Float f;
        f = totalImport/1000.0F;
        return f;
    }

}
