package com.obtenix.qmsdk.listener;

/**
 * 好友操作结果监听.
 */
public interface FriendListener {
    interface addFriendListener {
        void addFriendSuc();

        void addFriendFail();
    }
}
