/*
 * Skips a header at the start of the wrapped stream and then returns every later byte lowered by
 * 23, modulo 256. The header's length is stored in the stream itself, at a position set by the
 * first key byte. The constructor reads the header, so the first read() already sees body data.
 * The key is used only in that step. After it, decoding keeps no position state, so skip,
 * available, mark and markSupported go straight to the wrapped stream.
 */
package fr.pelnodex.pubreader.core.crypto;

import fr.pelnodex.pubreader.storage.ByteCodec;

import java.io.IOException;
import java.io.InputStream;

public class HiddenValueInputStream extends InputStream {

    private static final String TAG = "b";
    private String key;
    private InputStream inputStream;
    private byte[] keyBytes;
    private int offset;
    private int ignoreLength;

    public HiddenValueInputStream(String key, InputStream in) {
        inputStream = in;
        this.key = key;
        keyBytes = ByteCodec.toBytes(this.key, "UTF-8");
        // Only the first byte of the converted key is used, and it is masked to be unsigned, so
        // offset is between 0 and 255.
        offset = keyBytes[0] & 0xFF;

        try
        {
        	// The byte at offset + 46 holds the length of the header to skip
        	inputStream.skip(offset + 46);
        	// Example: with offset 10, the skip reaches position 56, and if the byte read there is
        	// 100, ignoreLength is 110, the total header size counted from the start of the
        	// stream. The cast and mask keep the stored byte between 0 and 255.
        	ignoreLength = offset + (((byte) inputStream.read()) & 0xFF);
        	// This subtracts what has already been consumed: the offset + 46 skipped bytes and the
        	// one length byte. With 110 it skips 53 more, so the body starts at stream position
        	// 110.
        	int skipLength = (ignoreLength - (offset + 46 + 1));
        	inputStream.skip(skipLength);
        }
        catch (IOException ioe)
        {
        	// An IOException is only printed. The object is still built, and reads continue from
        	// wherever the wrapped stream stopped.
        	ioe.printStackTrace();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skip = byteCount;

        return inputStream.skip(skip);
    }

    @Override
    public int available() throws IOException {
        int nbAvailable = inputStream.available();

        return nbAvailable;
    }

    @Override
    public int read() throws IOException {
        int result = inputStream.read();

        // Undo the fixed shift of 23 applied to each byte
        if (result != -1)
        {
            // The two branches together compute (result - 23) mod 256. For example, 30 becomes 7,
            // and 5 becomes 5 + 233 = 238. The end-of-stream value -1 is passed through unchanged.
            if (result >= 23) {
                result -= 23;
      }
            else {
                result += 233;
      }
        }

        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = inputStream.read(buffer, byteOffset, byteCount);

        for(int i = 0; i < byteCount; i++)
        {
                // The signed buffer byte is masked to 0..255 before the same modulo-256 step as
                // read() is applied.
                int unobfuscation = buffer[byteOffset + i] & 0xFF;

                if (unobfuscation != -1)
                {
                	if (unobfuscation >= 23)
                	  {
                        unobfuscation = unobfuscation - 23;
                	  }
                	else
                	{
                        unobfuscation = unobfuscation + 233;
                	}
                	buffer[byteOffset + i] = (byte) unobfuscation;
                } else
                    break;
        }

        // This returns the wrapped stream's own count, so -1 at end of stream reaches the caller
        // unchanged.
        return result;
    }

    /**
     * InputStream.close() does nothing, so closing this stream in effect closes only the wrapped
     * stream.
     */
    @Override public void close() throws IOException {
        super.close();
        inputStream.close();
    }

    @Override public synchronized void reset() throws IOException {
        super.reset();
        inputStream.reset();
    }

    /**
     * The mark position is kept entirely in the wrapped stream, because this class holds no buffer
     * of its own.
     */
    @Override public void mark(int readLimit) {
        inputStream.mark(readLimit);
    }

    @Override public boolean markSupported() {
        return inputStream.markSupported();
    }
    
}
