/*
 * Billing screen for product ixlavia_byo_1 that always shows the feature as not ready. It sets its
 * layout and id before the base onCreate, and its updateStatus overrides the base state.
 */
package au.id.mcdonalds.ixlavia.billingPBL;

import android.os.Bundle;
import android.view.View;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_BYO extends BillingItemActivity_Base 
{
	@Override
	protected boolean isEnabledByOverride()
	{
		return false;
	}
	
	@Override
	protected boolean isSubscribed()
	{
		return appContext.getBillingManager().getPurchaseState("ixlavia_byo_1");
	}
	
	@Override
	protected void updateStatus()
	{
		// The base runs first, so the text and disabled buy button set next replace whatever state
		// it chose, even the subscribed one.
		super.updateStatus();

		this.statusText.setText("Sorry, this feature is not quite ready yet");
		this.buyButton.setVisibility(View.VISIBLE);
		this.buyButton.setEnabled(false);
		this.editSubscriptionsButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.layoutId = R.layout.billing_byo;		
		this.productId = "ixlavia_byo_1";
		super.onCreate(savedInstanceState);
	}

}
