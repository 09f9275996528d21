// Stand-in for the AWS SDK's IOUtils (the SDK is not used here): copies a stream.
package com.amazonaws.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; total += n) out.write(buffer, 0, n);
        return total;
    }
}
