package app.network;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reverses DesEncryptor: hex text decrypted with DES/CBC under the key and IV of the params.
 */
public class ValueDecoder {

    public String decode(CipherParams params, String hexText) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(fromHex(params.getKey()))),
                new IvParameterSpec(fromHex(params.getIv())));
        return new String(cipher.doFinal(fromHex(hexText)));
    }

    private static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
