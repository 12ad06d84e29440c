// Stand-in for the SecurityGuard SDK's static encryption; the host app ships the real SDK.
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {
	String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException;
}
