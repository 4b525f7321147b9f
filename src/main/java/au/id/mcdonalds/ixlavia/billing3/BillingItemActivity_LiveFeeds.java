/*
 * Sets up the shared subscription screen for the live-feeds product, supplying its layout and
 * product id, and reports its status from billingState.
 */
package au.id.mcdonalds.ixlavia.billing3;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_LiveFeeds extends BillingItemActivity_Base
{
	@Override
	protected final boolean isSubscribed() { return billingState.hasLiveFeeds(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		layoutId = R.layout.billing_livefeeds;
		productId = "ixlavia_livefeeds_1";
		// The base onCreate uses layoutId and productId, so they are assigned before this call.
		super.onCreate(savedInstanceState);
	}
}
