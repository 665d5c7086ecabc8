/*
 * Holds one sender's entry in the album grouping: the sender's friend id, photo and display name.
 * It also holds how many matching media items AlbumManager.buildGroups counted for that id,
 * starting from zero.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

public class AlbumGroup {
    long id;
    String photo;
    String sender;
    int count;

    public long getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSender() {
        return sender;
    }

    public int getCount() {
        return count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
