// Stand-in for the phone maker's power manager: logs the shutdown in place of turning the device off.
package com.lge.os;

import android.os.RemoteException;
import android.util.Log;

public class Andy_PowerManager {
	public void shutdown() throws RemoteException {
		Log.i("Andy_PowerManager", "shutdown");
	}
}
