// Stand-in for the TalkingData game analytics SDK (not available from a registry): charge events;
// calls are recorded in TalkingDataGA.calls.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency
{
	public static void onChargeRequest(String orderId, String iapId, double amount, String currency,
			double virtualAmount, String paymentType)
	{
		TalkingDataGA.calls.add("onChargeRequest " + orderId + " " + iapId + " " + amount + " " + currency
				+ " " + virtualAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId)
	{
		TalkingDataGA.calls.add("onChargeSuccess " + orderId);
	}
}
