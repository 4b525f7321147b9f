/*
 * Billing screen for product ixlavia_adfree_1. onCreate sets the layout and product id before
 * calling the base onCreate, which reads both. isSubscribed asks the billing manager about that
 * product.
 */
package au.id.mcdonalds.ixlavia.billingPBL;

import android.os.Bundle;

import au.id.mcdonalds.ixlavia.R;

public class BillingItemActivity_AdFree extends BillingItemActivity_Base 
{
	@Override
	protected boolean isEnabledByOverride()
	{
		return false;
	}

	@Override
	protected boolean isSubscribed()
	{
		return appContext.getBillingManager().getPurchaseState("ixlavia_adfree_1");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.layoutId = R.layout.billing_ad_free;
		this.productId = "ixlavia_adfree_1";		
		super.onCreate(savedInstanceState);
	}

}
