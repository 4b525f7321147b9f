/*
 * Sets up the shared subscription screen for the all-extras product, supplying its layout and
 * product id, and reports its status from billingState.
 */
package au.id.mcdonalds.ixlavia.billing3;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_AllExtras extends BillingItemActivity_Base
{
	@Override
	protected final boolean isSubscribed() { return billingState.hasAllExtras(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		layoutId = R.layout.billing_all_extras;
		productId = "ixlavia_adict_1";
		// The base onCreate reads layoutId and productId, so both must be set first.
		super.onCreate(savedInstanceState);
	}
}
