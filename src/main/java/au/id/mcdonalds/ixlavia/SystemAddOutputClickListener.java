package au.id.mcdonalds.ixlavia;

import android.view.View;

/**
 * SystemAddOutput_Activity's buttons: kind 0 is the date button, which opens the date picker
 * (dialog 0); kind 1 is OK, which starts the upload, and Cancel, which closes the screen.
 */
class SystemAddOutputClickListener implements View.OnClickListener
{
    public SystemAddOutputClickListener(SystemAddOutput_Activity owner, int kind) {  this.kind = kind;  this.owner = owner; }

    public  final int kind;
    final SystemAddOutput_Activity owner;

    @Override
    public void onClick(View view) {
	switch (kind) {
	case 0:
	    owner.showDialog(0);
	    break;
	case 1:
	    if (view == owner.okButton) {
		owner.backgroundTask = new SystemAddOutputTask(owner, owner);
		owner.backgroundTask.execute();
	    }
	    if (view == owner.cancelButton) {
		owner.finish();
	    }
	    break;
	}
    }
}
