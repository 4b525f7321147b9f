package au.id.mcdonalds.ixlavia.byo.dynamite;

import android.os.Bundle;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.joda.time.DateTime;
import org.joda.time.Days;

import au.id.mcdonalds.ixlavia.SummaryPeriod;

/**
 * Normal view. Its page count is filled in later by SchemeDaysObserver.
 */
public class Dynamite_Activity_normal extends Dynamite_Activity_base {

	private Observer<Object> schemeDaysObserver = new SchemeDaysObserver(this);

	@Override
	protected int getDefaultPage() {
		// Column type ordinal 1 opens page 1. For type ordinal 2, day group ordinals 1, 2 and 3
		// open pages 2, 3 and 4. Everything else opens page 0. Example: type 2 with day group 3
		// opens page 4.
		if (currentBundle.containsKey("CURRENT_ITEM"))
			return currentBundle.getInt("CURRENT_ITEM");
		else {
			// The page depends on the ordinal of the column type and, for the
			// second type, on the ordinal of the day group.
			int columnTypeOrdinal = getColumn().getColumnType().ordinal();
			switch (columnTypeOrdinal) {
			case 1: {
				return 1;
			}
			case 2: {
				int summaryOrdinal = SummaryPeriod.fromOrdinal(currentBundle.getInt("arg_daygroup_type")).ordinal();
				switch (summaryOrdinal) {
				case 1:
					return 2;
				case 2:
					return 3;
				case 3:
					return 4;
				default:
					break;
				}
				return 0;
			}
			default:
				return 0;
			}
		}
	}

	@Override
	protected void setupPagerAdapter() {
		Log.w("Dynamite_Act_normal", "setupPagerAdapter");

		if (currentBundle == null) {
			return;
		}

		pagerAdapter = new NormalPagerAdapter(getSupportFragmentManager());
		NormalPagerAdapter npa = (NormalPagerAdapter) pagerAdapter;
		if (getColumn() != null) {
			npa.loadItem(getColumn().getId());
		}

		if (getColumn() == null || getColumn().getId() == null) {
			// -1 when there is no column id, otherwise 0 until the background count arrives.
			npa.setNumItems(-1);
		} else {
			npa.setNumItems(0);
		}

		npa.notifyDataSetChanged();

		// Count the scheme days in the background and deliver the result on the main thread.
		Observable<Integer> observable = Observable.defer(() -> getSchemeDays(this));
		Scheduler computeScheduler = Schedulers.computation();
		if (computeScheduler == null) {
			throw new NullPointerException("scheduler is null");
		}
		Observable<Integer> singleOn = observable.subscribeOn(computeScheduler);
		singleOn.observeOn(AndroidSchedulers.mainThread()).subscribe(schemeDaysObserver);
		Log.w("Dynamite_Act_normal", "setupPagerAdapter END");
	}

	/**
	 * Returns -1 when there is no column or id, or for a single system with no live data.
	 * Otherwise it returns the number of days from the scheme's start to its end.
	 */
	public static Observable<Integer> getSchemeDays(Dynamite_Activity_normal da) {
		Log.w("Dynamite_Act_normal", "getSchemeDays");
		Integer numDays = -1;
		if (da.getColumn() != null) {
			if (da.getColumn().getId() != null) {
				if ((da.getColumn().row.scheme.getSystems().size() == 1) == false || da.getColumn().row.scheme
						.getSystems().isEmpty()
						|| da.getColumn().row.scheme.getSystems().get(0).isNoLiveData() == false) {
					final DateTime schemeStart = new DateTime(da.getColumn().row.scheme.getEarliestDate());
					final DateTime schemeEnd = new DateTime(da.getColumn().row.scheme.getLatestDate());
					numDays = Days.daysBetween(schemeStart.toLocalDate(),
							schemeEnd.toLocalDate()).getDays();
				}
			}
		}

		if (numDays == null) {
			throw new NullPointerException("item is null");
		}
		return Observable.just(numDays);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("Dynamite_Act_normal", "onCreate");
		// The normal view is the root of drill navigation, so the bundle stack starts empty here.
		pvApplication.bundleStack.clear();
	}

}
