/*
 * Shared billing screen. A subclass sets layoutId and productId and then calls super.onCreate,
 * which inflates that layout, wires the buy and manage buttons to onClick and sets their state
 * through updateStatus. Buying registers purchaseListener with the billing manager before the
 * purchase flow starts. The static onPurchasesUpdated clears that registration and recomputes the
 * status, and onDestroy also clears it.
 */
package au.id.mcdonalds.ixlavia.billingPBL;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.BillingActivityRef;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.Activity_base;

import java.util.List;

public abstract class BillingItemActivity_Base extends Activity_base implements View.OnClickListener
{
	/**
	 * Other subclasses should override this to be the layout to show.
 	 */
	int layoutId;
	
	/**
	 * Other subclasses should nominate their product Id.
	 */
	String productId;
	
	/**
	 * An overridable method to return if the value should be locked by an override.
	 */
	abstract boolean isEnabledByOverride();

	/**
	 * An overridable method to return if the user is already subscribed.
	 */
	abstract boolean isSubscribed();

	/**
	 * Override to set the status, but be sure to call super on this method first.
	 */
	protected void updateStatus()
	{
		// The checks run in order, so an override wins over a subscription, and a subscription
		// wins over the remaining cases.
		if (isEnabledByOverride())
		{
			statusText.setText("Enabled by Override");
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setEnabled(false);
			editSubscriptionsButton.setVisibility(View.GONE);
		}
		else if (isSubscribed())
		{
			statusText.setText(R.string.current_status_subscribed);
			this.editSubscriptionsButton.setVisibility(View.VISIBLE);
			this.buyButton.setVisibility(View.INVISIBLE);
		}
		else if (appContext.getBillingManager().getPurchaseState("ixlavia_adict_1") || !appContext.hasFullAccess())
		{
			// Buying stays enabled when ixlavia_adict_1 is owned or the app lacks full access.
			// Only full access without that product reaches the last case.
			statusText.setText(R.string.current_status_not_subscribed);
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setEnabled(true);
			editSubscriptionsButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Unlocked through the other subscriptions
			statusText.setText("Current Status: Gained by 3 other subscriptions");
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setEnabled(false);
			editSubscriptionsButton.setVisibility(View.GONE);
		}
	}
	
	protected Button buyButton;
	protected Button editSubscriptionsButton;
	protected TextView statusText;
	
	/**
	 * Holds this activity for the billing manager. It is registered when buy is tapped and cleared
	 * after purchases update or when the activity is destroyed.
	 */
	private final BillingActivityRef purchaseListener = new BillingActivityRef(this);

	@Override
	public void onClick(View v)
	{
		if (v == this.buyButton)
		{
			// The listener is registered before launching so the purchase result can reach this
			// screen.
			appContext.getBillingManager().setActivityRef(purchaseListener);
			appContext.getBillingManager().launchPurchaseFlow(this, productId);
		}
		else if (v == this.editSubscriptionsButton)
		{
			String appPackageName = getPackageName();
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The subclass must have set layoutId by now, and the buttons and status text below are
		// looked up in that layout.
		this.setContentView(layoutId);

		if (this.getActionBar() != null)
		{
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		this.buyButton = (Button) this.findViewById(R.id.buy_button);
		this.statusText = (TextView) this.findViewById(R.id.txtStatusMessage);
		this.editSubscriptionsButton = (Button) this.findViewById(R.id.subscriptions_edit_button);
		
		this.buyButton.setOnClickListener(this);		
		this.editSubscriptionsButton.setOnClickListener(this);
		
		this.updateStatus();
	}

	@Override
	public void onDestroy()
	{
		// Cleared so the billing manager no longer points at this destroyed activity.
		this.appContext.getBillingManager().setActivityRef(null);

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home)
		{
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void resetAndRefresh()
	{
		this.appContext.getBillingManager().setActivityRef(null);
		this.updateStatus();
	}
	
	public static void onPurchasesUpdated(BillingItemActivity_Base target, List purchases)
	{
		// The purchases list is not read. The status is recomputed from the billing manager's
		// purchase state instead.
		target.resetAndRefresh();
	}	
}
