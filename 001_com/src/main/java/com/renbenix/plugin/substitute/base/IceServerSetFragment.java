/*
 * Lets the user edit a TURN server entry kept in the host global map under "IceServer". findView
 * loads any stored entry into three fields, showing the URI without its "turn:" text and the
 * username and password decrypted with Tea, and routes every button click to one listener. OK
 * stores a new IceServer with the prefix added back and both credentials encrypted with Tea, then
 * goes back. Clear empties the fields and deletes the map entry while staying on the page.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.IceServer;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.Tea;

public class IceServerSetFragment extends BaseFragment {

    private View rootView;
    private ImageView backIcon;
    private EditText uriEdit;
    private EditText nameEdit;
    private EditText pwdEdit;
    private Button okButton;
    private Button clearButton;


    @Override
    public String getRealName() {
        return "ICEServiceSet";
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iceservice, container, false);
        findView();
        fillView();
        return rootView;
    }

    private void findView() {
        backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        uriEdit = (EditText) V.f(rootView,R.id.ed_uri);
        nameEdit = (EditText) V.f(rootView,R.id.ed_name);
        pwdEdit = (EditText) V.f(rootView,R.id.ed_pwd);
        okButton = (Button) V.f(rootView,R.id.btn_ok);
        clearButton = (Button) V.f(rootView,R.id.btn_clear);

        Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");

        if(object != null){
            IceServer iceServer = (IceServer) object;
            // String.replace removes every "turn:" in the URI, not only a leading one; saving adds
            // one back, so a stored "turn:abc" shows as "abc" and saves again as "turn:abc".
            uriEdit.setText(iceServer.getUri().replace("turn:", ""));
            nameEdit.setText(Tea.decrypt(iceServer.getUsername()));
            pwdEdit.setText(Tea.decrypt(iceServer.getPassword()));
        }

        backIcon.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }


    private void fillView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();


    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    FragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.btn_ok:
                    // The prompt asks the user to enter a URI. A URI that is blank after trimming
                    // stops the save; an empty username or password is allowed and passed to
                    // Tea.encrypt as it is.
                    if (uriEdit.getText().toString().trim().equals("")) {
                        HostInterfaceManager.getHostApplicationItf().toast("请输入URI!");
                        return;
                    }
                    // Values are trimmed before use, so " abc " is saved as "turn:abc".
                    IceServer iceServer = new IceServer("turn:" + uriEdit.getText().toString().trim(),
                            Tea.encrypt(nameEdit.getText().toString().trim()),
                            Tea.encrypt(pwdEdit.getText().toString().trim()));
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("IceServer", iceServer);
                    FragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.btn_clear:
                    uriEdit.setText("");
                    nameEdit.setText("");
                    pwdEdit.setText("");
                    // Removing the key means a later visit opens with empty fields, since findView
                    // fills them only when an entry exists.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("IceServer");
                    break;
                default:
                    break;
            }

        }
    };

}
