// Stand-in for the SecurityGuard SDK's static encryption; the host app ships the real SDK.
// AES-128/CBC from the JDK, key from SHA-256 of the given key, Base64 of IV and cipher text out.
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StaticDataEncryptComponent implements IStaticDataEncryptComponent {

	@Override
	public String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException {
		if (key == null || key.isEmpty()) {
			throw new SecException("no key");
		}
		try {
			byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest(key.getBytes(StandardCharsets.UTF_8)), 16);
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new SecException(e.getMessage());
		}
	}
}
