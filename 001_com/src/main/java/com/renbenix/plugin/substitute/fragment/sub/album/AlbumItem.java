/*
 * Carries one album media entry: the sender's friend id, photo and display name, a message time
 * string and a local file path. Entries sort by time.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

public class AlbumItem implements Comparable<AlbumItem> {

    private String photo;
    private long id;

    private String time;
    private String sender;
    private String path;

    @Override
    public int compareTo(AlbumItem o) {
        // Compares o's time against this one, which reverses the natural order, so sorting puts
        // the newest entry first. For yyyy-MM-dd HH:mm:ss strings, string order matches time
        // order. A null time throws NullPointerException.
        return o.getTime().compareTo(this.getTime());
    }

    public String getPath() {
        return path;
    }

    public long getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTime() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
