// Stand-in for the Tapstream SDK (com.tapstream.sdk.Config): the account settings and global event
// parameters handed to Tapstream.create.
package com.tapstream.sdk;

import java.util.HashMap;
import java.util.Map;

public class Config {

	final String accountName;
	final Map<String, String> globalEventParams = new HashMap<String, String>();

	public Config(String accountName, String developerSecret) {
		this.accountName = accountName;
	}

	public void setGlobalEventParameter(String key, String value) {
		globalEventParams.put(key, value);
	}
}
