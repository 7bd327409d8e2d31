package com.nornera.android.core.private_;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

final class Utils
{
    private Utils()
    {
    }

    static byte[] gzip(byte[] data) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        try
        {
            gzip.write(data);
        }
        finally
        {
            gzip.close();
        }
        return output.toByteArray();
    }

    /**
     * Read from and write to the shared response cache.
     */
    static CacheSpec cacheableSpec()
    {
        return new CacheSpec(CacheSpec.Mode.DEFAULT, CacheSpec.RESPONSES_CACHE);
    }
}
