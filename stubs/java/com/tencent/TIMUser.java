// Stand-in for the Tencent IM SDK (com.tencent.TIMUser): the account that signs in.
package com.tencent;

public class TIMUser {
	private String identifier;

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Both setters ignore their argument and keep nothing, unlike the SDK's TIMUser, which stores
	 * the account type and the third-party app id.
	 */
	public void setAccountType(String accountType) {
	}

	public void setAppIdAt3rd(String appIdAt3rd) {
	}
}
