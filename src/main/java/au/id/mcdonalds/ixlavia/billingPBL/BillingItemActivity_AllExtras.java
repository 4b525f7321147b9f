/*
 * Billing screen for product ixlavia_adict_1. onCreate sets its layout and id before calling the
 * base onCreate, and the base status logic also checks this same product.
 */
package au.id.mcdonalds.ixlavia.billingPBL;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_AllExtras extends BillingItemActivity_Base 
{
	@Override
	protected boolean isEnabledByOverride()
	{
		return false;
	}
	
	@Override
	protected boolean isSubscribed()
	{
		return appContext.getBillingManager().getPurchaseState("ixlavia_adict_1");
	}	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.layoutId = R.layout.billing_all_extras;
		this.productId = "ixlavia_adict_1";		
		super.onCreate(savedInstanceState);
	}
}
