/*
 * Base for a pooled connection that remembers its last contact time and expires once the
 * configured effective time has passed.
 */
package com.quanevan.websocket.model;

import java.util.Date;

import quanevan.utilities.SpringUtil;

public abstract class SocketSession {
    //上次通信时间
    private Date lastConnectTime = new Date();

    public Date getLastConnectTime() {
        return lastConnectTime;
    }

    public boolean expired(){
        Date now = new Date();
        SocketSessionConfig socketSessionConfig = SpringUtil.getBean(SocketSessionConfig.class);
        // Both sides are milliseconds: with an effective time of 60000, a gap of 61000 is expired,
        // but a gap of exactly 60000 is not.
        return now.getTime()-lastConnectTime.getTime()>socketSessionConfig.getEffectiveTime();
    }

    public void pong(){
        lastConnectTime= new Date();
    }

    public abstract void sendMessage(String sendMessage);

    public abstract String getKey();
}
