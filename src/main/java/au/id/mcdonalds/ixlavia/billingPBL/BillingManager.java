package au.id.mcdonalds.ixlavia.billingPBL;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import au.id.mcdonalds.ixlavia.ApplicationContext;
import billing.BillingActivityRef;

/**
 * The app's one connection to Play Billing (ApplicationContext.getBillingManager()). It holds the
 * subscriptions the store reports as bought, read once the connection is set up and added to after
 * each purchase flow; the purchase screens and the ApplicationContext checks read them through
 * getPurchaseState. The outcome of a purchase flow goes on to the screen that started it.
 */
public class BillingManager implements PurchasesUpdatedListener
{
	final ApplicationContext context;

	final BillingClient billingClient;

	/** Product ids of the subscriptions bought. */
	private final Set<String> purchasedProducts = Collections.synchronizedSet(new HashSet<String>());

	/** The screen waiting for a purchase outcome, or null. */
	private BillingActivityRef activityRef;

	public BillingManager(ApplicationContext context)
	{
		this.context = context;
		this.billingClient = BillingClient.newBuilder(context)
				.setListener(this)
				.enablePendingPurchases()
				.build();

		this.executeServiceRequest(this::queryPurchases);
	}

	/**
	 * Runs the request now when the client is connected, else once the connection is set up.
	 */
	private void executeServiceRequest(Runnable request)
	{
		if (this.billingClient.isReady())
		{
			request.run();
		}
		else
		{
			this.billingClient.startConnection(new BillingSetupListener(this, request));
		}
	}

	/**
	 * Whether the subscription with this product id is bought.
	 */
	public boolean getPurchaseState(String productId)
	{
		return this.purchasedProducts.contains(productId);
	}

	public void setActivityRef(BillingActivityRef activityRef)
	{
		this.activityRef = activityRef;
	}

	/**
	 * Starts the store's purchase flow for the subscription; the outcome arrives in
	 * onPurchasesUpdated.
	 */
	public void launchPurchaseFlow(final Activity activity, final String productId)
	{
		this.executeServiceRequest(() ->
		{
			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
					.setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
							.setProductId(productId)
							.setProductType(BillingClient.ProductType.SUBS)
							.build()))
					.build();

			billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) ->
			{
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
						|| productDetailsList == null || productDetailsList.isEmpty()
						|| productDetailsList.get(0).getSubscriptionOfferDetails() == null
						|| productDetailsList.get(0).getSubscriptionOfferDetails().isEmpty())
				{
					context.logInfo("BillingManager", "launchPurchaseFlow() " + productId + " not offered: "
							+ billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
					return;
				}

				ProductDetails productDetails = productDetailsList.get(0);

				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
								.build()))
						.build();

				BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);

				context.logConditional("BillingManager",
						"launchBillingFlow() " + productId + " response: " + launchResult.getResponseCode(), false);
			});
		});
	}

	/**
	 * Reads the subscriptions the store holds for the user.
	 */
	private void queryPurchases()
	{
		this.billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
				(billingResult, purchases) ->
				{
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
					{
						synchronized (purchasedProducts)
						{
							purchasedProducts.clear();
							addPurchased(purchases);
						}
					}
					else
					{
						context.logInfo("BillingManager", "queryPurchases() error code: " + billingResult.getResponseCode());
					}
				});
	}

	private void addPurchased(List<Purchase> purchases)
	{
		for (Purchase purchase : purchases)
		{
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
			{
				this.purchasedProducts.addAll(purchase.getProducts());
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		this.context.logConditional("BillingManager",
				"onPurchasesUpdated() response: " + billingResult.getResponseCode(), false);

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
		{
			this.addPurchased(purchases);
		}

		BillingActivityRef ref = this.activityRef;
		if (ref != null)
		{
			ref.onPurchasesUpdated(billingResult, purchases);
		}
	}
}
