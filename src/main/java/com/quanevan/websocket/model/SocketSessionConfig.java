/*
 * Holds the effective time, in milliseconds, that SocketSession.expired looks up through
 * SpringUtil on every check.
 */
package com.quanevan.websocket.model;

public class SocketSessionConfig {
    private Long effectiveTime;

    public Long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }
}
