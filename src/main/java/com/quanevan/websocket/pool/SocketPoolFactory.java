/*
 * Each call makes a new DefaultSocketPool, yet all of them share one static session map.
 */
package com.quanevan.websocket.pool;

public class SocketPoolFactory {
    public static synchronized SocketPool getDefaultSocketPool(){
        return new DefaultSocketPool();
    }
}
