// Stand-in for the SecurityGuard SDK's entry point; the host app ships the real SDK.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.StaticDataEncryptComponent;

/**
 * Any context gets one shared instance; initialize only rejects a null context, returning 0.
 */
public class SecurityGuardManager {

	private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

	private final IStaticDataEncryptComponent staticDataEncryptComp = new StaticDataEncryptComponent();

	public static IInitializeComponent getInitializer() {
		return new IInitializeComponent() {
			@Override
			public int initialize(Context context) throws SecException {
				if (context == null) {
					throw new SecException("no context");
				}
				return 0;
			}
		};
	}

	public static SecurityGuardManager getInstance(Context context) {
		return INSTANCE;
	}

	public IStaticDataEncryptComponent getStaticDataEncryptComp() {
		return staticDataEncryptComp;
	}
}
