/*
 * Runs a background thread that listens on a named Android local socket, accepts a client, reads
 * length-prefixed messages until the connection fails, then waits for the next client. Connects,
 * disconnects and received text go to the registered SocketCallBack, while sendData writes to the
 * current client through the shared out stream. Events that arrive while no callback is set are
 * dropped, so the listener should be set before a client connects.
 */
package com.tellavex.redfingeros.Socket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.tellavex.redfingeros.utils.log.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serves one local socket to the virtual system, one connection at a time. A message, either way,
 * is a 4-byte big-endian length followed by that many bytes of UTF-8 text.
 */
public class SocketServerUtils {
    private SocketCallBack callBack;
    private DataOutputStream out;

    public SocketServerUtils(final String name) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LocalServerSocket server = new LocalServerSocket(name);
                    while (true) {
                        LocalSocket socket = server.accept();
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        // out is replaced on each accept, so sends go to the newest connection.
                        out = new DataOutputStream(socket.getOutputStream());
                        if (callBack != null) callBack.connectSuc();
                        try {
                            while (true) {
                                // readInt reads the 4-byte big-endian length, e.g. 00 00 00 05
                                // followed by five bytes; a closed stream ends in EOFException, an
                                // IOException, which leads to the break branch.
                                byte[] data = new byte[in.readInt()];
                                in.readFully(data);
                                if (callBack != null) callBack.getData(new String(data, "UTF-8"));
                            }
                        } catch (IOException e) {
                            socket.close();
                            if (callBack != null) callBack.connectBreak();
                        }
                    }
                } catch (IOException e) {
                    // Reached when the server socket itself fails, such as when it cannot bind the
                    // name; the thread then ends and accepts no more clients.
                    LogUtils.e("SocketServerUtils", name + ": " + e.getMessage());
                }
            }
        }.start();
    }

    public void setConnectionListener(SocketCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendData(String data) {
        SendDataStream(data);
    }

    /**
     * synchronized keeps the length and bytes of two concurrent sends from interleaving on the
     * stream.
     */
    public synchronized void SendDataStream(String data) {
        try {
            byte[] bytes = data.getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            LogUtils.e("SocketServerUtils", "send: " + e.getMessage());
        }
    }
}
