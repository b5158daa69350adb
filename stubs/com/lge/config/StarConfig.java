// Stand-in for the phone maker's platform config: the device's country and operator, set by a run.
package com.lge.config;

public class StarConfig {
	public static String COUNTRY = "US";
	public static String OPERATOR = "OPEN";
}
