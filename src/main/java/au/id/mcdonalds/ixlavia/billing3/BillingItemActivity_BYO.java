/*
 * Sets up the shared subscription screen for the BYO product, but always shows this item as
 * unavailable, whatever the subscription state.
 */
package au.id.mcdonalds.ixlavia.billing3;

import android.os.Bundle;
import android.view.View;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_BYO extends BillingItemActivity_Base
{
	@Override
	protected final boolean isSubscribed() { return billingState.hasByo(); }

	@Override
	protected final void updateStatus ()
	{
		// The base logic runs first so the text and visibility set below replace whatever branch
		// it chose, leaving a visible but disabled buy button in every case.
		super.updateStatus();
		statusText.setText("Sorry, this feature is not quite ready yet");
		buyButton.setVisibility(View.VISIBLE);
		buyButton.setEnabled(false);
		subscriptionsButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		layoutId = R.layout.billing_byo;
		productId = "ixlavia_byo_1";
		super.onCreate(savedInstanceState);
	}
}
