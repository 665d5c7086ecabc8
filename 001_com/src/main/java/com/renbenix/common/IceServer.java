package com.renbenix.common;

/**
 * One STUN/TURN server of the call set-up: uri and credentials (read directly by some callers).
 */
public class IceServer implements Cloneable {
    public String uri;
    public String username;
    public String password;

    public IceServer(String uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    @Override
    public IceServer clone() {
        return new IceServer(uri, username, password);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IceServer)) {
            return false;
        }
        IceServer s = (IceServer) o;
        return equal(uri, s.uri) && equal(username, s.username) && equal(password, s.password);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getPassword() {
        return password;
    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }
}
