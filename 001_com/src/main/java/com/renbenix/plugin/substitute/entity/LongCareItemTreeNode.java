package com.renbenix.plugin.substitute.entity;

import java.util.List;

/**
 * A care item with its sub-items (tree of service items from the server).
 */
public class LongCareItemTreeNode extends LongCareItem {
    private List<LongCareItemTreeNode> nextLevel;

    public List<LongCareItemTreeNode> getNextLevel() {
        return nextLevel;
    }
}
