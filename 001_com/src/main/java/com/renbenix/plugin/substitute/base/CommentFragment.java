/*
 * Collects a feedback text of at most 100 characters and sends it to the server. A TextWatcher
 * keeps the counter label in step and cuts back input past the limit. The send button checks for
 * text, pushes a fragment through FragmentSwitcher, and posts a UserComment holding the text and
 * the user's phone number to "/app/user/comment" via c2s_cmd. The shared commitCallback handles
 * the reply: on success it toasts, pops that fragment and goes back, and on error it pops and
 * toasts failure.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2s.UserComment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

public class CommentFragment extends BaseFragment implements View.OnClickListener {
    EditText commentInput;
    TextView sendText;

    private TextView countText;
    /**
     * Used both for the counter text, such as "37/100", and as the point past which
     * afterTextChanged cuts input back.
     */
    private int maxLength = 100;
    ResultCallback commitCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            // Once the screen is finished the success path does nothing, not even the pop, while
            // onError below pops in every case.
            if (isFinished()) {
                return;
            }
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.commit_success));
            FragmentSwitcher.popFragment();
            FragmentController.getInstance().chgFragment("back");
        }

        @Override
        public void onError(int code) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.commit_fail));
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comment,container,false);
        ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // The top text button and the arrow above do the same thing, both going back through
        // FragmentController.
        TextView topBack = (TextView) V.f(rootView,R.id.tv_back);
        topBack.setVisibility(View.VISIBLE);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        commentInput = (EditText) V.f(rootView,R.id.et_comment_text);
        countText = (TextView) rootView.findViewById(R.id.tv_number);
        // Set before the watcher is attached; every later value comes from afterTextChanged.
        countText.setText("0/" + maxLength);
        commentInput.addTextChangedListener(textWatcher);
        sendText = (TextView) rootView.findViewById(R.id.tv_comment_send);
        sendText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        submitComment();
    }
    private void submitComment() {
        // An empty field gets a prompt toast, and nothing is pushed or sent.
        if (commentInput.getText().toString().isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_idea));
            return;
        }
        FragmentSwitcher.showFragment("");
        UserComment userComment = new UserComment();
        userComment.setUser_comment(commentInput.getText().toString());
        // The contact sent with the comment is the current user's phone number from the host, not
        // anything typed on this screen.
        userComment.setUser_contact(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/comment", "comment", userComment, commitCallback);
    }
    @Override
    public String getRealName() {
        return "Comment";
    }

    TextWatcher textWatcher = new TextWatcher() {
        // Holds the text as of the last onTextChanged, which afterTextChanged then measures
        // against the limit.
        private CharSequence text;
        private int selStart;
        private int selEnd;
        private long lastToastTime = 0;

        // Throttles the over-limit toast to one per second. For example, a toast at 5000 ms sets
        // lastToastTime to 5000, a call at 5800 returns false, and a call at 6001 returns true
        // again.
        private boolean shouldToast() {
            if (System.currentTimeMillis() - lastToastTime > 1000) {
                lastToastTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any edit because the cut-back below works from the
            // cursor position.
            selStart = commentInput.getSelectionStart();
            selEnd = commentInput.getSelectionEnd();
            if (text.length() > maxLength) {
                if (shouldToast()) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_word_max));
                }
            }
            if (text.length() > maxLength) {
                StringBuilder sb = new StringBuilder(s.toString());
                // Removes the character just before the cursor together with any selected range.
                // For example, typing a 101st character at the end leaves selStart and selEnd at
                // 101, so index 100 is deleted and the cursor is put back at 100.
                sb.delete(selStart - 1, selEnd);
                int tempSelection = selStart - 1;
                // setText makes the watcher run again on the shortened text, and that nested pass,
                // now within the limit, updates the counter to "100/100".
                commentInput.setText(sb);
                commentInput.setSelection(tempSelection);
            } else {
                countText.setText(text.length() + "/" + maxLength);
            }

        }
    };
}
