/*
 * Abstract screen for buying a single subscription. A subclass sets layoutId and productId and
 * then calls onCreate, which inflates the layout, wires the buy and store buttons to onClick, and
 * starts BillingHelper setup with the result going to SetupFinishedHandler. Clicking buy launches
 * a "subs" purchase flow whose outcome goes to PurchaseResultHandler, and the helper gets first
 * claim on activity results. updateStatus turns the subclass's isSubscribed and the shared
 * billingState into status text and button visibility. The helper exists from onCreate until
 * onDestroy, and the null checks cover calls outside that span.
 */
package au.id.mcdonalds.ixlavia.billing3;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.Activity_base;
import au.id.mcdonalds.ixlavia.billing3.util.BillingHelper;
import au.id.mcdonalds.ixlavia.billing3.util.BillingStateListener;
import au.id.mcdonalds.ixlavia.billing3.util.PurchaseFinishedListener;
import au.id.mcdonalds.ixlavia.billing3.util.PurchaseFlowException;

public abstract class BillingItemActivity_Base extends Activity_base implements View.OnClickListener
{
	BillingHelper billingHelper = null;
	
	protected boolean showDetails = true;
	BillingStateListener stateListener = new BillingStateHandler (this);
	String productId;
	int layoutId;
	
	private PurchaseFinishedListener purchaseListener = new PurchaseResultHandler(this);

	protected Button buyButton;
	protected TextView statusText;
	protected Button subscriptionsButton;
	boolean purchasePending = false;

	final void showError(String msg) { showMessage("Error: " + msg); }
	abstract boolean isSubscribed ();
	
	/**
	 * There are three outcomes. If subscribed, the store button shows and buy hides. If not
	 * subscribed, and either all-extras is held or the other three are not, buy is enabled.
	 * Otherwise, for example when this item and all-extras are missing but the other three are
	 * held, buy shows disabled.
	 */
	protected void updateStatus ()
	{
		if (isSubscribed())
		{
			statusText.setText(R.string.current_status_subscribed);
			subscriptionsButton.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.INVISIBLE);
		}
		else if (billingState.hasAllExtras() || ! billingState.hasOtherThreeSubscriptions())
		{
			statusText.setText(R.string.current_status_not_subscribed);
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setEnabled(true);
			subscriptionsButton.setVisibility(View.INVISIBLE);
		}
		else // Other subscriptions
		{
			statusText.setText("Current Status: Gained by 3 other subscriptions");
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setEnabled(false);
			subscriptionsButton.setVisibility(View.GONE);
		}
	}

	final void showMessage(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// The helper is null after onDestroy, so late results are dropped rather than
		// dereferencing it.
		if (billingHelper == null) return;
		
		// Only results that the helper does not recognise as its own are passed on to the
		// superclass.
		if (! billingHelper.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v)
	{
		if (v == buyButton && billingHelper != null)
		{
			// Both failure paths show the same retry toast, so the user sees no difference between
			// them.
			if (! billingHelper.isSubscriptionSupported()) { showError("Subscriptions not supported on your device yet. Sorry!"); }
			else {try { billingHelper.launchPurchaseFlow(this, productId, "subs", purchaseListener, ""); }
			catch (PurchaseFlowException ex)
			{
				Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
			}
			catch (IllegalStateException ex)
			{
				Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				// In the IllegalStateException case the helper is also told to end its async
				// operation before the user retries.
				billingHelper.flagEndAsync();
			}}
		}
		else if (v == subscriptionsButton)
		{
			// Opens this app's own store listing, found by its package name.
			String packagename = getPackageName();
			startActivity(new Intent
					(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));			
		}
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  // layoutId is still 0 here unless the subclass assigned it before calling super.onCreate.
	  setContentView(layoutId);
	  getActionBar().setDisplayHomeAsUpEnabled(true);
	  
	  buyButton = (Button) findViewById (R.id.buy_button);
	  statusText = (TextView) findViewById (R.id.txtStatusMessage);
	  subscriptionsButton = (Button) findViewById (R.id.subscriptions_edit_button);
	  buyButton.setOnClickListener (this);
	  subscriptionsButton.setOnClickListener (this);
	  	  
	  String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	  billingHelper = new BillingHelper (this, key);
	  billingHelper.prepare();
	  // prepare is called before startSetup, and setup completion is delivered to a handler that
	  // holds this activity.
	  billingHelper.startSetup(new SetupFinishedHandler (this));
	}

	@Override
	public void onDestroy()
	{
      super.onDestroy();
	  if (billingHelper != null)
	  {
		  // Disposing and then nulling the helper makes the later checks in onClick and
		  // onActivityResult skip billing work.
		  billingHelper.dispose();
		  billingHelper = null;
	  }
	}
	
	 @Override
	 public boolean onOptionsItemSelected (MenuItem item)
	 {
		switch (item.getItemId())
		{
			// Action bar home button closes this screen
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item); 
		}
	 }

}
