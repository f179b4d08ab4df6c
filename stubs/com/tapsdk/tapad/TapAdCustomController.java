// Stand-in for the TapTap ad SDK's TapAdCustomController: which device data the SDK may read.
package com.tapsdk.tapad;

public interface TapAdCustomController {
	boolean isCanUsePhoneState();

	boolean isCanUseWifiState();

	boolean isCanUseWriteExternal();

	boolean isCanUseLocation();

	boolean isCanUseOaid();

	boolean isCanUseAndroidId();

	boolean alist();

	boolean isCanUseSsid();

	boolean isCanUseBssid();

	boolean isCanUsePhoneMacAddress();

	boolean isCanUseSensor();
}
