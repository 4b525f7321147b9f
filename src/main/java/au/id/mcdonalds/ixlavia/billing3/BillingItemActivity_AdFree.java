/*
 * Sets up the shared subscription screen for the ad-free product, supplying its layout and product
 * id, and reports its status from billingState.
 */
package au.id.mcdonalds.ixlavia.billing3;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_AdFree extends BillingItemActivity_Base
{
	@Override
	protected final boolean isSubscribed() { return billingState.hasAdFree(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		layoutId = R.layout.billing_ad_free;
		productId = "ixlavia_adfree_1";
		// Both fields must be assigned before this call, because the base onCreate reads them to
		// inflate the layout and to launch purchases.
		super.onCreate(savedInstanceState);
	}
}
