package com.nornera.android.core.private_;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the SDK's stored and sent strings. The text form is Base64 of the random IV,
 * the ciphertext and, unless left out, an HMAC-SHA256 of both.
 */
public final class StringCipher
{
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CBC = "AES/CBC/PKCS5Padding";
    private static final String CTR = "AES/CTR/NoPadding";
    private static final String HMAC = "HmacSHA256";
    private static final int IV_SIZE = 16;
    private static final int MAC_SIZE = 32;
    private static final SecureRandom random = new SecureRandom();

    private StringCipher()
    {
    }

    public static String encrypt(String plainText) throws GeneralSecurityException
    {
        byte[] ivAndCipherText = encryptCbc(plainText);
        byte[] mac = mac(ivAndCipherText);
        byte[] result = Arrays.copyOf(ivAndCipherText, ivAndCipherText.length + mac.length);
        System.arraycopy(mac, 0, result, ivAndCipherText.length, mac.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String encryptWithoutMac(String plainText) throws GeneralSecurityException
    {
        return Base64.encodeToString(encryptCbc(plainText), Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt; a text that is not Base64, too short or with a wrong MAC throws.
     */
    public static String decrypt(String encrypted) throws GeneralSecurityException
    {
        byte[] data;
        try
        {
            data = Base64.decode(encrypted, Base64.NO_WRAP);
        }
        catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException("Not an encrypted text", e);
        }
        if (data.length < IV_SIZE + MAC_SIZE)
        {
            throw new GeneralSecurityException("Encrypted text too short");
        }
        byte[] ivAndCipherText = Arrays.copyOf(data, data.length - MAC_SIZE);
        byte[] mac = Arrays.copyOfRange(data, data.length - MAC_SIZE, data.length);
        if (!MessageDigest.isEqual(mac, mac(ivAndCipherText)))
        {
            throw new GeneralSecurityException("Invalid MAC");
        }
        Cipher cipher = Cipher.getInstance(CBC);
        cipher.init(Cipher.DECRYPT_MODE, key(CryptoConfig.getCipherKey()),
                new IvParameterSpec(ivAndCipherText, 0, IV_SIZE));
        return new String(cipher.doFinal(ivAndCipherText, IV_SIZE, ivAndCipherText.length - IV_SIZE), UTF8);
    }

    /**
     * AES in counter mode with the given key and initial counter, so equal inputs give equal
     * outputs.
     */
    public static byte[] encryptBytesWithIv(byte[] data, SecureBytes key, SecureBytes counter)
            throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(CTR);
        cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(counter.getBytes()));
        return cipher.doFinal(data);
    }

    /**
     * A null list stays null.
     */
    public static List<String> encryptList(List<String> values) throws GeneralSecurityException
    {
        if (values == null)
        {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String value : values)
        {
            result.add(encrypt(value));
        }
        return result;
    }

    /**
     * A null list, or one with an entry that does not decrypt, gives null.
     */
    public static List<String> decryptList(List<String> values)
    {
        if (values == null)
        {
            return null;
        }
        List<String> result = new ArrayList<>();
        try
        {
            for (String value : values)
            {
                result.add(decrypt(value));
            }
        }
        catch (GeneralSecurityException e)
        {
            return null;
        }
        return result;
    }

    private static byte[] encryptCbc(String plainText) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_SIZE];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CBC);
        cipher.init(Cipher.ENCRYPT_MODE, key(CryptoConfig.getCipherKey()), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(UTF8));
        byte[] result = Arrays.copyOf(iv, IV_SIZE + cipherText.length);
        System.arraycopy(cipherText, 0, result, IV_SIZE, cipherText.length);
        return result;
    }

    private static byte[] mac(byte[] data) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance(HMAC);
        mac.init(new SecretKeySpec(CryptoConfig.getMacKey().getBytes(), HMAC));
        return mac.doFinal(data);
    }

    private static SecretKeySpec key(SecureBytes key)
    {
        return new SecretKeySpec(key.getBytes(), "AES");
    }
}
