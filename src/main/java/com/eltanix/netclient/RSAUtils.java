package com.eltanix.netclient;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
	/**
	 * Encrypts the UTF-8 bytes of data with the Base64 X.509 public key, in blocks of the key's
	 * size less 11, and gives the joined blocks as URL-safe Base64 without line breaks.
	 */
	public static String encodeByPublicKey(String publicKey, String data) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int block = (key.getModulus().bitLength() + 7) / 8 - 11;
		byte[] plain = data.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < plain.length; i += block) {
			out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
