// Stand-in for the SecurityGuard SDK's initializer; the host app ships the real SDK.
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {
	/** Returns 0 when ready. */
	int initialize(Context context) throws SecException;
}
