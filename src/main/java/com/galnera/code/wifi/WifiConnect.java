package com.galnera.code.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Adds a Wi-Fi network from a scanned code and connects to it.
 */
public class WifiConnect {
	private WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/**
	 * Turns Wi-Fi on when it is off, adds the network and connects to it.
	 * 
	 * @param type
	 *            the encryption of the code: "WPA" (also WPA2...), "WEP", or "nopass" and anything
	 *            else for an open network.
	 * @return false when the network cannot be added or enabled.
	 */
	@SuppressWarnings("deprecation")
	public boolean Connect(String ssid, String password, String type) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = createConfiguration(ssid, password, type);
		int netId = wifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		return wifiManager.enableNetwork(netId, true);
	}

	@SuppressWarnings("deprecation")
	private WifiConfiguration createConfiguration(String ssid, String password, String type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted(ssid);
		if (type != null && type.equalsIgnoreCase("WEP")) {
			config.wepKeys[0] = isHexWepKey(password) ? password : quoted(password);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		} else if (type != null && type.toUpperCase().startsWith("WPA")) {
			config.preSharedKey = quoted(password);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	private static String quoted(String s) {
		return "\"" + s + "\"";
	}

	/** WEP keys of 10, 26 or 58 hex digits are passed as they are, others as quoted text. */
	private static boolean isHexWepKey(String key) {
		if (key == null) {
			return false;
		}
		int length = key.length();
		return (length == 10 || length == 26 || length == 58) && key.matches("[0-9A-Fa-f]+");
	}
}
