package com.renbenix.common.c2s;

/**
 * Reply of /app/init.
 */
public class InitSessionResult {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
