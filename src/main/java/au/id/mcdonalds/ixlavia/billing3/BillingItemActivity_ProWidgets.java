/*
 * Sets up the shared subscription screen for the pro-widgets product, supplying its layout and
 * product id, and reports its status from billingState.
 */
package au.id.mcdonalds.ixlavia.billing3;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_ProWidgets extends BillingItemActivity_Base
{
	@Override
	protected final boolean isSubscribed() { return billingState.hasProWidgets(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		layoutId = R.layout.billing_pro_widgets;
		productId = "ixlavia_prowidgets_1";
		// The base onCreate uses layoutId and productId, so they are assigned before this call.
		super.onCreate(savedInstanceState);
	}
}
