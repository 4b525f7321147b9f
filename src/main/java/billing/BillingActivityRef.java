package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import au.id.mcdonalds.ixlavia.billingPBL.BillingItemActivity_Base;

/**
 * A purchase screen's listener, handed to BillingManager.setActivityRef when its buy button is
 * pressed: the outcome of the purchase flow is passed to that screen, which reads its status again.
 */
public class BillingActivityRef implements PurchasesUpdatedListener
{
	private final BillingItemActivity_Base activity;

	public BillingActivityRef(BillingItemActivity_Base activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		BillingItemActivity_Base.onPurchasesUpdated(this.activity, purchases);
	}
}
