package com.renbenix.plugin.substitute.fragment;

import com.face2face.R;

/**
 * The phone's logged-in home. It is the contact page (friend list, "contactview" registration,
 * settings, notices, add-friend and order entries in the title bar's "more" tools menu) under the
 * home tag, with hooks the order and payment screens call on their way back.
 */
public class NewPhoneMain extends ContactFragment {

    /** Opens the "more" tools menu. */
    public void showTools() {
        dismissMoreMenu();
        onClick(getView().findViewById(R.id.tv_more));
    }

    public void hideTools() {
        dismissMoreMenu();
    }

    /** After a payment: closes the tools and reloads the list and its order tip. */
    public void refreshTools() {
        hideTools();
        refreshMystatusforce();
    }

    @Override
    public String getRealName() {
        return "NewPhoneMain";
    }
}
