/*
 * Encrypts and decrypts UTF-8 text by chaining DES/CBC/PKCS5Padding passes, with keys taken from
 * the MD5 digest of a fixed string built around a service name, and Base64 for the text form. The
 * timestamped encrypt/decrypt pair uses three passes, where the middle key is the timestamp's 8
 * bytes; the other pair uses two passes and no timestamp. The byte-level helpers build a DES key
 * and IV from one 8-byte array and create a new Cipher on every call. Failures mostly come back as
 * null rather than as exceptions, so a null at one stage flows into the next. A hex MD5 helper and
 * a long-to-bytes helper support the key derivation.
 */
package com.torvoza.update;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.util.encoders.Base64;

public class AlpSecurityUtil {


	/**
	 * Runs three passes in the order key1 (digest bytes 0..7), key3 (timestamp bytes), key2
	 * (digest bytes 8..15). Decryption only succeeds with the same timeStamp and serviceName. Null
	 * or empty input returns null.
	 */
	public static String encrypt(String str, long timeStamp, String serviceName) throws UnsupportedEncodingException {

		if (TextUtils.isEmpty(str)) {
			return null;
		}
		byte[] cipherTest = null;
		String resultString = null;
		// An MD5 digest is 16 bytes, so both 8-byte halves exist. The null check catches md5's
		// failure result.
		byte[] prekey = md5("pub=PUBLISHER_PLACEHOLDER,device=" + serviceName + ",name=NAME_PLACEHOLDER,key=" + timeStamp);
		if (prekey == null || prekey.length < 8)
			return resultString;
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];
		byte[] key3 = getBytes(timeStamp);
		System.arraycopy(prekey, 0, key1, 0, 8);
		System.arraycopy(prekey, 8, key2, 0, 8);
		byte[] testStr = str.getBytes("utf-8");

		// The decrypt counterpart must apply the same keys in exactly the reverse order: key2,
		// key3, key1.
		byte[] cipherTemp1 = desEncrypt(key1, testStr);
		byte[] cipherTemp2 = desEncrypt(key3, cipherTemp1);
		cipherTest = desEncrypt(key2, cipherTemp2);

		byte[] data = Base64.encode(cipherTest);
		resultString = new String(data);
		return resultString;
	}

	/**
	 * Base64-decodes the input, then undoes the passes with key2, key3, key1. decrypt(Cipher, ...)
	 * returns null for a null or empty buffer and swallows padding errors. A wrong key or
	 * timestamp therefore yields null instead of an exception.
	 */
	public static String decrypt(String encrypdString, long timeStamp, String serviceName) {
		if (TextUtils.isEmpty(encrypdString)) {
			return null;
		}
		byte[] cipherTest = null;
		String resultString = null;
		byte[] prekey = md5("pub=PUBLISHER_PLACEHOLDER,device=" + serviceName + ",name=NAME_PLACEHOLDER,key=" + timeStamp);
		if (prekey == null || prekey.length < 8)
			return resultString;
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];
		byte[] key3 = getBytes(timeStamp);
		System.arraycopy(prekey, 0, key1, 0, 8);
		System.arraycopy(prekey, 8, key2, 0, 8);

		byte[] decryptString = Base64.decode(encrypdString);
		byte[] cipherTemp2 = desDecrypt(key2, decryptString);
		byte[] cipherTemp1 = desDecrypt(key3, cipherTemp2);
		cipherTest = desDecrypt(key1, cipherTemp1);
		if (cipherTest == null)
			return resultString;
		resultString = new String(cipherTest);
		return resultString;
	}

	/**
	 * Uses "cmd=" with no timestamp where the timestamped variant uses "device=", so the two keys
	 * differ. Ciphertext from one pair never decrypts with the other.
	 */
	public static String encrypt(String str, String serviceName) throws UnsupportedEncodingException {

		if (TextUtils.isEmpty(str)) {
			return null;
		}
		byte[] cipherTest = null;
		String resultString = null;
		byte[] prekey = md5("pub=PUBLISHER_PLACEHOLDER,cmd=" + serviceName + ",name=NAME_PLACEHOLDER");
		if (prekey == null || prekey.length < 8)
			return resultString;
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];
		System.arraycopy(prekey, 0, key1, 0, 8);
		System.arraycopy(prekey, 8, key2, 0, 8);
		byte[] testStr = str.getBytes("utf-8");
		cipherTest = desEncrypt(key1, testStr);
		cipherTest = desEncrypt(key2, cipherTest);
		byte[] data = Base64.encode(cipherTest);
		resultString = new String(data);
		return resultString;
	}

	/**
	 * Reverses the two-pass encrypt by applying key2 before key1.
	 */
	public static String decrypt(String encrypdString, String serviceName) {
		if (TextUtils.isEmpty(encrypdString)) {
			return null;
		}
		byte[] cipherTest = null;
		String resultString = null;
		byte[] prekey = md5("pub=PUBLISHER_PLACEHOLDER,cmd=" + serviceName + ",name=NAME_PLACEHOLDER");
		if (prekey == null || prekey.length < 8)
			return resultString;
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];
		System.arraycopy(prekey, 0, key1, 0, 8);
		System.arraycopy(prekey, 8, key2, 0, 8);

		byte[] decryptString = Base64.decode(encrypdString);
		byte[] cipherTemp2 = desDecrypt(key2, decryptString);
		cipherTest = desDecrypt(key1, cipherTemp2);
		if (cipherTest == null)
			return resultString;
		resultString = new String(cipherTest);
		return resultString;
	}

	/**
	 * encrypt with the given cipher
	 * 
	 * @param cipher
	 *            assign a cipher
	 * @param key
	 *            the key of des
	 * @param buffer
	 *            the buffer need to encrypt
	 * @return encrypted or null
	 */
	public static byte[] encrypt(Cipher cipher, Key key, IvParameterSpec paramSpec, byte[] buffer) {
		// A null cipher or key is a caller error and throws. A null buffer, or any init or doFinal
		// failure, returns null.
		if (cipher == null || key == null) {
			throw new IllegalArgumentException("cipher or key can not be null.");
		}

		byte[] encrypted = null;
		if (buffer != null) {
			try {
				cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
				encrypted = cipher.doFinal(buffer);
			} catch (Exception e) {
			}
		}
		return encrypted;
	}

	/**
	 * decrypt with the given cipher
	 * 
	 * @param cipher
	 *            assign a cipher
	 * @param key
	 *            the key of des
	 * @param buffer
	 *            the buffer need to decrypt
	 * @return decrypted or null
	 */
	public static byte[] decrypt(Cipher cipher, Key key, IvParameterSpec paramSpec, byte[] buffer) {
		if (cipher == null || key == null) {
			throw new IllegalArgumentException("cipher or key can not be null.");
		}

		byte[] decrypted = null;
		// An empty buffer is skipped here, whereas encrypting an empty buffer still yields one
		// 8-byte padding block.
		if (buffer != null && buffer.length != 0) {
			try {
				cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
				decrypted = cipher.doFinal(buffer);
			} catch (Exception e) {
			}
		}
		return decrypted;
	}

	/**
	 * des encrypt, uses DES/CBC/PKCS5Padding
	 */
	public static byte[] desEncrypt(Key key, IvParameterSpec paramSpec, byte[] buffer) {
		try {
			// A new Cipher per call means no cipher state is shared between calls or threads.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			return encrypt(cipher, key, paramSpec, buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// the key bytes also serve as the IV
	public static byte[] desEncrypt(byte[] key, byte[] buffer) {
		try {
			// DESKeySpec uses the first 8 bytes and throws for shorter arrays. That exception is
			// caught and turned into null.
			DESKeySpec desKey = new DESKeySpec(key);
			Key k = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
			IvParameterSpec paramSpec = new IvParameterSpec(key);
			return desEncrypt(k, paramSpec, buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * des decrypt, uses DES/CBC/PKCS5Padding
	 */
	public static byte[] desDecrypt(Key key, IvParameterSpec paramSpec, byte[] buffer) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			return decrypt(cipher, key, paramSpec, buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// the key bytes also serve as the IV
	public static byte[] desDecrypt(byte[] key, byte[] buffer) {
		try {
			DESKeySpec desKey = new DESKeySpec(key);
			Key k = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
			IvParameterSpec paramSpec = new IvParameterSpec(key);
			return desDecrypt(k, paramSpec, buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * get md5 of string.
	 * 
	 * @return md5 hex value or null
	 */
	public static String getMD5Str(String str) {
		// Produces 32 lowercase hex characters from the digest of the UTF-8 bytes. A null or empty
		// input gives null.
		String result = null;

		if (!TextUtils.isEmpty(str)) {
			MessageDigest messageDigest;
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(str.getBytes("UTF-8"));
				byte[] byteArray = messageDigest.digest();
				StringBuffer md5StrBuff = new StringBuffer();
				for (int i = 0; i < byteArray.length; i++) {
					// toHexString drops leading zeros. For example, byte 0x0A becomes "a" and is
					// padded to "0a", keeping two characters per byte.
					if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
						md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
					else
						md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
				result = md5StrBuff.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * get md5 of string
	 * 
	 * @param source
	 * @return md5 digest or null
	 */
	public static byte[] md5(String source) {
		// A null source throws inside the try; the generic catch turns that into a null result.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source.getBytes("utf-8"));
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] md5(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// little-endian byte order
	public static final byte[] getBytes(long value) {
		// Least significant byte first. For example, 0x0102L gives {0x02, 0x01, 0, 0, 0, 0, 0, 0},
		// which is always 8 bytes and so fits a DES key.
		byte[] bytes = new byte[8];
		bytes[0] = (byte) (value & 0xff);
		bytes[1] = (byte) ((value >>> 8) & 0xff);
		bytes[2] = (byte) ((value >>> 16) & 0xff);
		bytes[3] = (byte) ((value >>> 24) & 0xff);
		bytes[4] = (byte) ((value >>> 32) & 0xff);
		bytes[5] = (byte) ((value >>> 40) & 0xff);
		bytes[6] = (byte) ((value >>> 48) & 0xff);
		bytes[7] = (byte) ((value >>> 56) & 0xff);
		return bytes;
	}
}
