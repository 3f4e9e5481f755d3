/*
 * A plain mutable holder for one connection's settings: each field starts null and is set one by
 * one through its setter, except the connection type, which is fixed.
 */
package org.mivenia.xspeed.data;

/**
 * One connection to a gateway, as CharonVpnService builds it and hands it to the engine.
 */
public class VpnProfile {
	/**
	 * The certificate alias is kept in mCertificate; all five stay null until their setter is
	 * called.
	 */
	private String mName, mGateway, mUsername, mPassword, mCertificate;
	/**
	 * Boxed so that null can stand for a port that was never given.
	 */
	private Integer mPort;
	/**
	 * Final and with no setter, so every profile reports IKEV2_EAP.
	 */
	private final VpnType mVpnType = VpnType.IKEV2_EAP;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getGateway() {
		return mGateway;
	}

	public void setGateway(String gateway) {
		this.mGateway = gateway;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getCertificateAlias() {
		return mCertificate;
	}

	public void setCertificateAlias(String alias) {
		this.mCertificate = alias;
	}

	/** IKE port, null for the engine's default */
	public Integer getPort() {
		return mPort;
	}

	public void setPort(Integer port) {
		this.mPort = port;
	}

	public VpnType getVpnType() {
		return mVpnType;
	}
}
