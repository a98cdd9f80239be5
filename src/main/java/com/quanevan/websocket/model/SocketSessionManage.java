/*
 * Routes open, close, online and send events to one SocketPool, shared by every instance through a
 * static field that the first constructed instance fills from SocketPoolFactory. A message reaches
 * a key's session only while that session has not expired, and each send resets its last contact
 * time.
 */
package com.quanevan.websocket.model;

import com.quanevan.websocket.pool.SocketPool;
import com.quanevan.websocket.pool.SocketPoolFactory;

import java.util.List;

public class SocketSessionManage {
    private static SocketPool pool;

    private SocketSessionManage(){
        if(pool==null){
            pool=SocketPoolFactory.getDefaultSocketPool();
        }
    }

    public static synchronized SocketSessionManage generate(){
        return new SocketSessionManage();
    }

    /**
     * 连接打开事件
     */
    public void onOpen(SocketSession session){
        pool.add(session);
    }

    /**
     * 连接关闭后事件
     * @param session
     */
    public void onClose(SocketSession session){
        pool.remove(session);
    }

    /**
     * session是否有效
     * @param key
     * @return
     */
    public boolean online(String key){
        SocketSession socketSession = pool.get(key);
        return (socketSession!=null&&!socketSession.expired());
    }

    /**
     * 发送消息
     * @param message
     */
    public synchronized void sendMessage(String key, String message){
        SocketSession session = pool.get(key);
        if(session!=null&&!session.expired()){
            session.sendMessage(message);
            // Sending counts as contact, so a session that keeps receiving messages does not
            // expire.
            session.pong();
        }
    }

    public void sendMessageToAll(String message){
        List<String> list = pool.getKeys();
        // The keys are already filtered, but sendMessage checks again because a session can expire
        // during the loop.
        for(String key:list){
            sendMessage(key, message);
        }
    }

}
