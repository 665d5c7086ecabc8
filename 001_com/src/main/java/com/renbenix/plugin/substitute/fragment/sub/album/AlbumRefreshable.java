/*
 * Lets holders of the album screen make its adapters reread their data.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

public interface AlbumRefreshable {
    void refreshAdapters();
}
