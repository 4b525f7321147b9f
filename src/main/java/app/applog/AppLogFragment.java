/*
 * Shows the app log table in a list and keeps it current. On resume it registers for UpdateEvent
 * on the EventBus and loads a fresh cursor, and each UpdateEvent reloads that cursor. The options
 * menu either posts a refresh event or deletes every log row and then posts one. onPause
 * unregisters and closes the cursor.
 */
package app.applog;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.energy.AppLog;
import app.event.UpdateEvent;
import app.model.UpdateRequest;
import app.ui.BaseListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLogFragment extends BaseListFragment {

	private Cursor logCursor; 
	private AppLog dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new AppLog();
		setHasOptionsMenu(true);
	}

	// Menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item ids 22 and 23 are the values that onOptionsItemSelected switches on.
		menu.add(Menu.NONE, 22, 1, "Refresh");
		menu.add(Menu.NONE, 23, 1, "Clear");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(androidx.room.d_2.s(androidx.room.d_2.v(item.getItemId()))) {
		case 22: {
			Toast.makeText(getActivity(), "APPLOG_MENU_REFRESH.", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new UpdateEvent(new UpdateRequest(0)));
			break;
		}
		case 23: {
			Toast.makeText(getActivity(), "APPLOG_MENU_CLEAR.", Toast.LENGTH_SHORT).show();
			// Deletes all rows directly; the event posted next makes this fragment reload its
			// cursor, because it is registered while resumed.
			store.getDatabase().execSQL("delete from appLog");
			EventBus.getDefault().post(new UpdateEvent(new UpdateRequest(0)));
 			break;
		}
		default: {
			return false;

		}
		}
		return true;
	}

	@Override
	public void onPause() {
		// Any failure from unregistering is ignored, so the cursor is still closed and
		// super.onPause still runs.
		try { 
			EventBus.getDefault().unregister(this); 
		} catch (Throwable t) {
		}
		if ((logCursor != null) && !logCursor.isClosed())
				logCursor.close();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		reloadCursor();
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdateEvent event) {
		reloadCursor();
	}

	private void reloadCursor() {
		// The previous cursor is closed before it is replaced, so repeated reloads do not leave
		// earlier cursors open.
		if ((logCursor != null) && !logCursor.isClosed())
			logCursor.close();
			
		logCursor = store.getAppLogCursor();
		setListAdapter(new AppLogAdapter(applicationContext, logCursor, 0));
	}

}
