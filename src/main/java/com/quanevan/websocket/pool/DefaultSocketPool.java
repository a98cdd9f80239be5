/*
 * Keeps sessions in a static concurrent map keyed by each session's key, so every instance of this
 * class shares one registry and one cleanup timer. Adding a session replaces any earlier one under
 * the same key and may start the timer, which calls clear to drop expired sessions. A lookup by
 * key also returns expired sessions, while getSessions and getKeys return only those not yet
 * expired.
 */
package com.quanevan.websocket.pool;

import com.quanevan.websocket.model.SocketSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DefaultSocketPool implements SocketPool{
    /**
     * Static, so a new DefaultSocketPool from the factory still sees sessions added through any
     * other instance; writes also lock on this map.
     */
    private static volatile ConcurrentMap<String, SocketSession> pool=new ConcurrentHashMap<>();

    /**
     * Stays set once created, so clear keeps running on schedule even after the pool empties and
     * fills again.
     */
    private static Timer timer;

    public DefaultSocketPool(){

    }

    @Override
    public SocketSession get(String key) {
        // Returns the session even if it has expired; callers such as SocketSessionManage check
        // expiry themselves.
        return pool.get(key);
    }

    @Override
    public void add(SocketSession socketSession) {
        synchronized (pool){
            pool.put(socketSession.getKey(),socketSession);

            // The one daemon cleanup timer starts when the pool first reaches one session. It runs
            // at once, then every 2*60*60*1000 ms = 2 hours.
            if(pool.size()==1&&timer==null){
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clear();
                    }
                }, 0, 2*60*60*1000);
            }
        }
    }

    @Override
    public void update(SocketSession socketSession) {
        // Putting under the same key replaces the stored session, so an update is just an add.
        add(socketSession);
    }

    @Override
    public void remove(SocketSession socketSession) {
        synchronized (pool){
            // Only this session is removed, not a newer one added under the same key.
            pool.remove(socketSession.getKey(),socketSession);
        }
    }

    @Override
    public void clear() {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.print("[SocketSession.clear]:begin----"+format.format(now));
        List<Map.Entry<String, SocketSession>> expiredEntries = new ArrayList<>();
        Set<Map.Entry<String, SocketSession>> entrys = pool.entrySet();
        // Expired entries are collected first and removed afterwards, so the map is not changed
        // during the scan; a key that now holds a newer session keeps it.
        for(Map.Entry<String, SocketSession> entry:entrys){
            if(entry.getValue().expired()){
                expiredEntries.add(entry);
            }
        }
        for(Map.Entry<String, SocketSession> entry:expiredEntries){
            synchronized (pool){
                pool.remove(entry.getKey(),entry.getValue());
            }
        }
        System.out.print("[SocketSession.clear]:end----"+format.format(now));
    }

    @Override
    public List<SocketSession> getSessions() {
        // Only sessions not yet expired are listed; expired ones stay in the map until clear
        // removes them.
        List<SocketSession> sessions = new ArrayList<>();
        Set<Map.Entry<String, SocketSession>> entrys = pool.entrySet();
        for(Map.Entry<String, SocketSession> entry:entrys){
            if(!entry.getValue().expired()){
                sessions.add(entry.getValue());
            }
        }
        return sessions;
    }

    @Override
    public List<String> getKeys() {
        // Builds a separate list of live keys, so callers can loop over it while the map changes.
        List<String> keys = new ArrayList<>();
        Set<Map.Entry<String, SocketSession>> entrys = pool.entrySet();
        for(Map.Entry<String, SocketSession> entry:entrys){
            if(!entry.getValue().expired()){
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
