/*
 * Receives the billing client's connection events for a BillingManager. On a zero response code it
 * logs, then runs successCallback only when the manager's billingClient reports ready. Any other
 * code is logged as an error and the callback is skipped. A disconnect is only logged, and no
 * reconnect is attempted here.
 */
package au.id.mcdonalds.ixlavia.billingPBL;

import android.support.v4.media.h_2;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener
{
	final BillingManager billingManager;

	final Runnable successCallback;

	BillingSetupListener(BillingManager parent, Runnable callback)
	{
		this.billingManager = parent;
		this.successCallback = callback;
	}

	@Override
	public void onBillingServiceDisconnected()
	{
		this.billingManager.context.logConditional
                (
                        "BillingManager",
                        "onBillingServiceDisconnected()",
                        false
                );
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult)
	{
		int response = billingResult.getResponseCode();

		if (response == 0)
		{
			this.billingManager.context.logConditional
                    (
                            "BillingManager",
                            h_2.a("onBillingSetupFinished() response: ", response),
                            false
                    );

			if (this.billingManager.billingClient.isReady())
			{
				// A null callback is allowed and is simply skipped.
				if (this.successCallback != null)
				{
					this.successCallback.run();
				}
			}
		}
		else
		{
			this.billingManager.context.logInfo
                    (
                            "BillingManager",
                            "onBillingSetupFinished() error code: " + response
                    );

        }
	}
}
