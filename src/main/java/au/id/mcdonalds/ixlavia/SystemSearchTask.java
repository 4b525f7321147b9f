/*
 * Runs a system search for Search_Activity. doInBackground adjusts the search text according to
 * the search type, calls IxlaViaApi.searchSystems, and stores the results on the owner. It then
 * reports through onSearchFinished, logging any failure.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import app.ixlavia.api.IxlaViaApi;
import app.view.OrientationLockTask;

public class SystemSearchTask extends OrientationLockTask {
  final Search_Activity owner;
  int searchType;
  String searchText;
  
  public SystemSearchTask(Search_Activity owner, Activity activity, int searchType, String searchText)
  {
    super(activity);
    this.owner = owner;
    this.searchType = searchType;
    this.searchText = searchText;
  }


  @Override
  public ProgressDialog createDialog()
  {
    return (this.activity != null) ? ((Search_Activity) this.activity).getProgressDialog() : null;
  }

  @Override
  protected void showResult(String message)
  {
    if (this.activity != null)
      ((Search_Activity) this.activity).onSearchFinished(message);
  }


    @Override
    protected Object doInBackground(Object[] params)
    {
    try {
      // The type is mapped by androidx.room.d_2.s before the switch. Case 1 turns "solar" into
      // "solar panel", case 3 replaces the text with "favourites", and case 0 or any unlisted
      // value leaves the text as typed.
      switch (androidx.room.d_2.s(this.searchType)) {
      case 0:
      default:
        break;
      case 1:
        this.searchText += " panel";
        break;
      case 2:
        this.searchText += " inverter";
        break;
      case 3:
	this.searchText = "favourites";
        break;
      case 4:
        this.searchText += " team";
        break;
      }
      // The original searchType, not the mapped case, is passed on together with the adjusted
      // text.
      owner.results = IxlaViaApi.searchSystems(owner.appManager, this.searchText, this.searchType);
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
      }
      this.message = null;
    } catch (Exception e) {
      this.message = e.getMessage() != null ? e.getMessage() : e.toString();
      Log.e(owner.logTag, "doInBackground", e);
    }
        return null;
    }
}
