/*
 * Stand-in for android.net.LocalSocket under Robolectric: the accepted side of a
 * ShadowLocalServerSocket. Its streams call the channel directly, so a blocked reader does not
 * stop a writer.
 */
package com.tellavex.stubs;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    SocketChannel channel;

    /** The socket's file: named after it, in the folder of -Dlocalsocket.dir (default: the temp folder's redfingeros-sockets). */
    public static Path path(String name) {
        return Paths.get(System.getProperty("localsocket.dir", System.getProperty("java.io.tmpdir") + "/redfingeros-sockets"), name);
    }

    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] bytes, int off, int len) throws IOException {
                return channel.read(ByteBuffer.wrap(bytes, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(bytes, off, len);
                while (buffer.hasRemaining()) channel.write(buffer);
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
    }
}
