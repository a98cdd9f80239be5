/*
 * Contract for a session registry keyed by SocketSession.getKey, covering lookup, add, replace,
 * remove, sweeping out expired sessions and listing live ones.
 */
package com.quanevan.websocket.pool;

import com.quanevan.websocket.model.SocketSession;

import java.util.List;

public interface SocketPool {
    public SocketSession get(String key);

    public void add(SocketSession socketSession);

    public void update(SocketSession socketSession);

    public void remove(SocketSession socketSession);

    public void clear();

    public List<SocketSession> getSessions();

    public List<String> getKeys();
}
