package com.renbenix.plugin.substitute.entity;

/**
 * A storage location offered for backup: display name and path.
 */
public class PathBean {
    private String name;
    private String path;

    public PathBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
