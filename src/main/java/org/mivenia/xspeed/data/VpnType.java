/*
 * Maps each connection kind to the fixed text identifier it carries; there is only one kind.
 */
package org.mivenia.xspeed.data;

/**
 * Kind of VPN connection; its identifier is the connection type the engine is given.
 */
public enum VpnType {
	/* IKEv2 with the server's certificate and EAP username/password, what the profiles use */
	IKEV2_EAP("ikev2-eap");

	private final String mIdentifier;

	VpnType(String identifier) {
		mIdentifier = identifier;
	}

	public String getIdentifier() {
		return mIdentifier;
	}
}
