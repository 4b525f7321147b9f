/*
 * Copies an input stream to an output stream in chunks of up to bufferSize bytes and returns the
 * total number of bytes copied. When closeStreams is true, both streams are closed at the end, or
 * before rethrowing if a read or write fails. Exceptions from close itself are swallowed.
 */
package util2;

import androidx.annotation.RecentlyNonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class StreamUtils {
    @Deprecated
    public static long copyStream(@RecentlyNonNull InputStream inputStream, @RecentlyNonNull OutputStream outputStream, boolean closeStreams, int bufferSize) throws IOException {
        // bufferSize must be positive. A negative value throws NegativeArraySizeException, and
        // with zero each read returns 0, never -1, so the loop would not end.
        byte[] buffer = new byte[bufferSize];
        long processed = 0;
        while (true) {
            try {
                int read = inputStream.read(buffer, 0, bufferSize);
                if (read == -1)
                    break;
                processed += read;
                outputStream.write(buffer, 0, read);
            } catch (Throwable e) {
                // On failure, close the streams if requested before rethrowing
                if (closeStreams) {
                    if (inputStream != null) try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                    if (outputStream != null) try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }

                }
                // The original exception propagates, and a failure while closing never replaces
                // it.
                throw e;
            }
        }
        if (closeStreams) {
            if (inputStream != null) try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            if (outputStream != null) try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        return processed;
    }


}
