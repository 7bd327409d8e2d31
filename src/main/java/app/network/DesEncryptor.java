/*
 * Encrypts one text string with a key and IV given as hex strings and returns the ciphertext as
 * hex. The constructor parses the key and IV and picks the cipher transformation and key-factory
 * algorithm by paramKeyType. encrypt() then builds the secret key through DESKeySpec, starts the
 * cipher in encrypt mode with the IV and hex-encodes what doFinal returns.
 */
package app.network;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import app.strings.StringDecoder2;

public class DesEncryptor {

	private byte[] key;
	private byte[] iv;
	private String text;
	private String transformation;
	private String algorithm;

	// decoded once at class load, the results are not kept
	static {
		StringDecoder2.decodeString(165);
		StringDecoder2.decodeString(166);
		StringDecoder2.decodeString(167);
	}

	public DesEncryptor(String key, String IV, String text, int paramKeyType) {

		this.key = hexToBytes(key);
		this.iv = hexToBytes(IV);
		this.text = text;

		// A paramKeyType of exactly 1 selects the first pair of names; any other value, including
		// 0 or a negative one, selects the second pair.
		if (paramKeyType == 1) {
			this.transformation = StringDecoder2.decodeString(150);
			this.algorithm = StringDecoder2.decodeString(151);
      
		} else {
			this.transformation = StringDecoder2.decodeString(152);
			this.algorithm =  StringDecoder2.decodeString(153);
          
		}
		
	}

	/**
	 * The shift binds before the mask, so (byte)0xF0, which is -16, gives -16 >> 4 = -1 and then
	 * 15, which keeps sign extension out of the index.
	 */
	private static void appendHexByte(StringBuffer sb, byte b) {
		sb.append(StringDecoder2.decodeString(163).charAt(0xf & b >> 4)).append(
				StringDecoder2.decodeString(164).charAt(0xf & b));
	}

	public static String toHex(byte[] buf) {

		if (buf == null)
			return StringDecoder2.decodeString(162);

		StringBuffer result = new StringBuffer(2 * buf.length);

		for (int i = 0; i < buf.length; i++)
			appendHexByte(result, buf[i]);

		return result.toString();

	}

	/**
	 * Two characters make one byte, high digit first, so "0a1F" gives {0x0A, 0x1F}; an odd length
	 * makes charAt(i + 1) throw StringIndexOutOfBoundsException.
	 */
	private byte[] hexToBytes(String hexString) {

		int len = hexString.length();

		byte[] data = new byte[len / 2];

		for (int i = 0; i < len; i += 2)

			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
					.digit(hexString.charAt(i + 1), 16));

		return data;

	}

	public String encrypt() throws Exception {
		

		try {
			// DESKeySpec reads the first 8 key bytes and throws InvalidKeyException when fewer are
			// given.
			DESKeySpec dks = new DESKeySpec(key);

			SecretKeyFactory skf = SecretKeyFactory.getInstance(this.algorithm);
			SecretKey desKey = skf.generateSecret(dks);

			AlgorithmParameterSpec mAlgo = new IvParameterSpec(this.iv);
			Cipher cipher = Cipher.getInstance(this.transformation);
			
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, desKey, mAlgo);

			// getBytes() encodes the text with the platform default charset.
			byte[] encrypted = cipher.doFinal(this.text.getBytes());

			return toHex(encrypted);

		} catch (Exception ex) {
			// Each failure, such as a short key, leaves as a plain Exception whose message is a
			// fixed prefix followed by the original message.
			throw new Exception(StringDecoder2.decodeString(160) + ex.getMessage());
		}
	}
}
