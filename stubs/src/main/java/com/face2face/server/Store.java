package com.face2face.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The local servers' data, in memory: what the routes stored, nothing canned. */
public final class Store {
    /** Uploaded files, served back by path (the image server). */
    static final String FILES = "/files/";
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The accounts by id. */
    static final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);

    private Store() {
    }

    static long newId() {
        return ids.incrementAndGet();
    }

    /** Keeps an uploaded file; returns the path it is served under. */
    static String saveFile(byte[] data, String ext) {
        String path = FILES + newId() + ext;
        files.put(path, data);
        return path;
    }
}
