package com.renbenix.plugin.substitute.dialog;

/**
 * Click on an ActionSheetDialog entry: position counts the destructive then the other entries
 * from 0; the cancel entry is -1. o is the dialog.
 */
public interface ItemClickListener {
    void onItemClick(Object o, int position);
}
