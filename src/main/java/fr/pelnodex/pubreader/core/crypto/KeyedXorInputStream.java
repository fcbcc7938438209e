/*
 * Decodes a wrapped stream by subtracting a repeating key byte from each byte, modulo 256. The
 * position field tracks which key byte applies next. read(), the bulk read and skip all move
 * position forward, so the key stays aligned with the stream offset. position starts at 0, so the
 * stream must be wrapped at the first encoded byte.
 */
package fr.pelnodex.pubreader.core.crypto;

import fr.pelnodex.pubreader.storage.ByteCodec;

import java.io.IOException;
import java.io.InputStream;

public class KeyedXorInputStream extends InputStream {
	
	private static final String TAG = "c";
    private String key;
    private InputStream inputStream;
    private byte[] keyBytes;
    /**
     * position is the index of the next key byte. It wraps with key.length(), which is the
     * String's character count.
     */
    private int position;

    public KeyedXorInputStream(String key, InputStream in) {
        inputStream = in;
        this.key = key;
        // The key bytes come from the key's default-charset bytes passed through ByteCodec.encode
        // and then ByteCodec.decode.
        keyBytes = ByteCodec.decode(ByteCodec.encode(key.getBytes()));
        position = 0;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skip = byteCount;
        
        // Skipping advances the key index by the same amount. Example: key length 5, position 3,
        // skip 9 gives (3 + 9) % 5 = 2.
        position = (int) ((position + skip) % key.length());

        return inputStream.skip(skip);
    }

    @Override
    public int available() throws IOException {
        int nbAvailable = inputStream.available();

        return nbAvailable;
    }

    @Override
    public int read() throws IOException {
        // position is wrapped before it is used. The key byte is taken, and position advanced,
        // even when the stream is already at its end.
        position %= key.length();
        int keyValue = keyBytes[position++];
        int result = inputStream.read();

        // Each byte is shifted by the matching key byte, modulo 256
        if (result != -1)
        {
                // Example: a result of 10 with key byte 3 gives 7. A result of 2 with key byte 3
                // takes the else branch: keyValue becomes -253 and the result becomes 255, which
                // is (2 - 3) mod 256.
                if (result >= keyValue) {
                    result -= keyValue;
          }
                else {
                    keyValue -= 0x100;
                    result -= keyValue;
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

        // The loop runs only over the bytes actually read. When result is -1, nothing is decoded
        // and nothing moves position.
        for(int i = 0; i < result; i++)
        {
                position %= key.length();
                int keyValue = keyBytes[position++];

                // The byte is masked to 0..255 before the same subtraction as read() is applied,
                // and the result is written back in place.
                int unobfuscation = buffer[byteOffset + i] & 0xFF;

                if (unobfuscation != -1)
                {
                	if (unobfuscation >= keyValue)
                	  {
                        unobfuscation = unobfuscation - keyValue;
                	  }
                	else
                	{
                        keyValue -= 0x100;
                        unobfuscation = unobfuscation - keyValue;
                	}
                	buffer[byteOffset + i] = (byte) unobfuscation;
                } else
                    break;
        }

        return result;
    }

    @Override public void close() throws IOException {
        super.close();
        inputStream.close();
    }

    @Override public synchronized void reset() throws IOException {
        super.reset();
        inputStream.reset();
    }

    @Override public void mark(int readLimit) {
        inputStream.mark(readLimit);
    }

    @Override public boolean markSupported() {
        return inputStream.markSupported();
    }
    
}
