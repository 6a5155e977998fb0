// Stand-in for the TalkingData game analytics SDK (not available from a registry): the player's
// account; calls are recorded in TalkingDataGA.calls.
package com.tendcloud.tenddata;

public class TDGAAccount
{
	public enum AccountType
	{
		ANONYMOUS,
		REGISTERED
	}

	private final String accountId;

	private TDGAAccount(String accountId)
	{
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId)
	{
		TalkingDataGA.calls.add("setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type)
	{
		TalkingDataGA.calls.add("setAccountType " + accountId + " " + type);
	}
}
