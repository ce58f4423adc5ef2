package net.fenmetor.hackguardenterprise.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.fenmetor.hackguardenterprise.communication.NetworkConstants;

/**
 * AES in CBC mode for the messages to the probe server. A key string is turned into the 256-bit
 * AES key by SHA-256; the IV and the cipher text travel Base64-encoded.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A new random key string: 32 random bytes, Base64-encoded.
	 */
	public static String generateKeyString() {
		byte[] key = new byte[32];
		RANDOM.nextBytes(key);
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	/**
	 * Encrypts the text with a new random IV; the map holds the IV under "iv" and the cipher text
	 * under "data".
	 */
	public static HashMap<String, String> encrypt(String plainText, String keyString) {
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(keyString), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

			HashMap<String, String> result = new HashMap<>();
			result.put(NetworkConstants.IV, Base64.encodeToString(iv, Base64.NO_WRAP));
			result.put(NetworkConstants.DATA, Base64.encodeToString(data, Base64.NO_WRAP));
			return result;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the plain text, or null when the key or the IV does not open the data.
	 */
	public static String decrypt(String data, String keyString, String iv) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(keyString),
					new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static SecretKeySpec key(String keyString) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyString.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}
}
