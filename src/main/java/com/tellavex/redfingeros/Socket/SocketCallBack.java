/*
 * Callbacks the socket server makes on connect, on disconnect and for each received text message.
 */
package com.tellavex.redfingeros.Socket;

public interface SocketCallBack {

    void connectSuc();

    void connectBreak();

    void getData(String data);
}
