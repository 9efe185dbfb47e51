/*
 * Reads a whole file into a byte array by copying through a fixed buffer, and rethrows any failure
 * as its original type without wrapping it or declaring it.
 */
package br.gov.tordetra.denatran.carteiradigital.wallet.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {


    public static byte[] asByteArray(File file) {
        try (InputStream inputStream = new FileInputStream(file);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream, and a short read writes just the n bytes
            // received; for example, a 5000-byte file could arrive as 4096 bytes, then 904.
            while (-1 != (n = inputStream.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, n);
            }

            return byteArrayOutputStream.toByteArray();
        } catch (Throwable t) {
            // Any error, such as FileNotFoundException for a missing file, reaches the caller
            // undeclared after try-with-resources has closed both streams.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
