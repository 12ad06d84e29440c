// Stand-in for the SecurityGuard SDK's exception; the host app ships the real SDK.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
	public SecException(String message) {
		super(message);
	}
}
