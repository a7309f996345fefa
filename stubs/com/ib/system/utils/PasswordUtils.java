/* Stand-in for the maker's framework class com.ib.system.utils.PasswordUtils (not available here). */
package com.ib.system.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Хеширане на пароли с PBKDF2 и случайна сол. Записът е във вида <code>итерации:сол:хеш</code> (hex).
 */
public final class PasswordUtils {

	private static final String	ALGORITHM	= "PBKDF2WithHmacSHA1";
	private static final int	ITERATIONS	= 10000;
	private static final int	KEY_BITS	= 256;

	private PasswordUtils() {
	}

	public static String hashPassword(String plain) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		byte[] hash = pbkdf2(plain.toCharArray(), salt, ITERATIONS, KEY_BITS);
		return ITERATIONS + ":" + toHex(salt) + ":" + toHex(hash);
	}

	/** false при празна или повредена съхранена стойност */
	public static boolean validatePassword(String plain, String stored) throws NoSuchAlgorithmException, InvalidKeySpecException {
		if (plain == null || stored == null) {
			return false;
		}
		String[] parts = stored.split(":");
		if (parts.length != 3) {
			return false;
		}
		byte[] salt;
		byte[] hash;
		int iterations;
		try {
			iterations = Integer.parseInt(parts[0]);
			salt = fromHex(parts[1]);
			hash = fromHex(parts[2]);
		} catch (IllegalArgumentException e) {
			return false;
		}
		byte[] test = pbkdf2(plain.toCharArray(), salt, iterations, hash.length * 8);
		return MessageDigest.isEqual(hash, test);
	}

	private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bits) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bits);
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
