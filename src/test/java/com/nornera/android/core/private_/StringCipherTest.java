package com.nornera.android.core.private_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cipher of the addresses, events and ids the SDK stores and sends. */
@RunWith(RobolectricTestRunner.class)
public class StringCipherTest
{
    @Test
    public void encryptedTextHidesTheValueAndDecryptsBackToIt() throws Exception
    {
        String address = "{\"thoroughfare\":\"Rua A\",\"postal_code\":\"01000-000\"}";

        String encrypted = StringCipher.encrypt(address);

        assertFalse(encrypted.contains("Rua A"));
        assertNotEquals(encrypted, StringCipher.encrypt(address));
        assertEquals(address, StringCipher.decrypt(encrypted));
        List<String> markers = Arrays.asList("one", "two");
        assertEquals(markers, StringCipher.decryptList(StringCipher.encryptList(markers)));
    }

    @Test
    public void alteredOrForeignTextIsRefused() throws Exception
    {
        String encrypted = StringCipher.encrypt("user-123");
        char[] chars = encrypted.toCharArray();
        chars[30] = chars[30] == 'A' ? 'B' : 'A';
        String altered = new String(chars);

        try
        {
            StringCipher.decrypt(altered);
            fail("altered text decrypted");
        }
        catch (GeneralSecurityException expected)
        {
            // refused
        }
        try
        {
            StringCipher.decrypt("user-123");
            fail("plain text decrypted");
        }
        catch (GeneralSecurityException expected)
        {
            // refused
        }
        assertNull(StringCipher.decryptList(Arrays.asList(encrypted, altered)));
    }

    @Test
    public void counterModeGivesTheSameIdForTheSameInstallation() throws Exception
    {
        SecureBytes key = CryptoConfig.getInstallationIdKey();
        byte[] data = "installation:app".getBytes();
        SecureBytes counter = new SecureBytes(new byte[16]);
        byte[] otherCounterBytes = new byte[16];
        otherCounterBytes[15] = 1;

        byte[] first = StringCipher.encryptBytesWithIv(data, key, counter);

        assertArrayEquals(first, StringCipher.encryptBytesWithIv(data, key, counter));
        assertFalse(Arrays.equals(first, StringCipher.encryptBytesWithIv(data, key, new SecureBytes(otherCounterBytes))));
        assertFalse(Arrays.equals(data, first));
    }
}
