/*
 * Starts a care order when a service card is swiped. `initView` parses the order and care-item
 * JSON from the arguments, then registers a `Handler` in the host's global map under "NFCHandler".
 * For each swipe message, the handler first looks up the card id on the server. If that lookup
 * succeeds, it sends an order update built from the parsed order, the care items and that card id.
 * A successful update leaves this screen and opens `ExecuteOrderFragment` with the order JSON and
 * the server reply. `onDestroy` unregisters the handler.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OldMenProject;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderStartBean;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

public class NfcStartFragment extends BaseFragment {

    private View rootView;

    private ImageView backButton;

    private LinearLayout stepOneLayout;


    /**
     * Raw order JSON from the arguments. It is passed on unchanged to `ExecuteOrderFragment` after
     * a successful start.
     */
    String orderBasicInfoJson;

    /**
     * Holds the most recent swipe. The update body uses the id of the swipe whose lookup replied,
     * so a later swipe does not change the id that gets sent.
     */
    private String nfcInternalId = "";

    private Handler nfcDataHandler;

    /**
     * Parsed from the "OrderBasicInfoWeb" argument. The update request reads its id.
     */
    OrderBasicInfoWeb orderInfo = null;

    /**
     * Parsed from the "OrderLongCareItem" argument. Its item list goes into the update request.
     */
    OldMenProject longCareItem = null;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_nfc, container, false);



        findView();

        Bundle bundle = getArguments();
        if(bundle != null) {
            // "1" is the default used to mean the argument was absent, so parsing is skipped and
            // the field stays null.
            orderBasicInfoJson = bundle.getString("OrderBasicInfoWeb","1");
            if(!orderBasicInfoJson.equals("1")) {
                orderInfo = JsonUtils.jsonToBean(orderBasicInfoJson,OrderBasicInfoWeb.class);
            }

            String basicCareProject = bundle.getString("OrderLongCareItem","1");
            if(!basicCareProject.equals("1")) {
                longCareItem = JsonUtils.jsonToBean(basicCareProject,OldMenProject.class);
            }
        }


        nfcDataHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // 11014: NFC 刷卡通知
                if(msg.what == 11014) {
                    // Swipes are acted on only while the first-step layout is visible. Swipes at
                    // any other time are dropped.
                    if (stepOneLayout.getVisibility() == View.VISIBLE) {
                        Log.e("sub","nfcId=" + (String) msg.obj);

                        if (msg.obj != null) {
                            nfcInternalId = (String) msg.obj;
                            // Captured as final so both nested callbacks use this swipe's id,
                            // independent of later changes to `nfcInternalId`.
                            final String cardId = (String) msg.obj;
                            NFCCardInfo nfcInfo = new NFCCardInfo();
                            nfcInfo.setNfc_internal_id((String) msg.obj);
                            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpeoplecardquery", "nfccardInfo", nfcInfo,
                                    new ResultCallback() {
                                        @Override
                                        public void onError(int status) {

                                            // Only status 111 gives the user feedback for the card
                                            // lookup. Other error statuses are silent.
                                            if(status == 111) {
                                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_found_nfc));
                                            }

                                        }

                                        @Override
                                        public void processMessage(String msg) {

                                            OrderStartBean body = new OrderStartBean();
                                            body.setNfcInternalID(cardId);
                                            body.setOrder_id(""+orderInfo.getId());
                                            // The update type is 1 and the order id is sent as a
                                            // string. Both `orderInfo` and `longCareItem` must
                                            // already have been parsed from the arguments for this
                                            // body to be built.
                                            body.setUpdateType(1);

                                            body.setItemList(longCareItem.getItemList());
                                                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/updateorder", "encodeInfo", body,
                                                        new ResultCallback() {
                                                            @Override
                                                            public void onError(int status) {
                                                                // Status 132 gets its own message about the card and
                                                                // the person not matching. Any other status asks the
                                                                // user to swipe again.
                                                                if (status == 132) {
                                                                    HostInterfaceManager.getHostApplicationItf().toast("开始工单失败,服务卡与老人不匹配~");
                                                                } else {
                                                                    HostInterfaceManager.getHostApplicationItf().toast("开始工单失败,请刷卡重试~");

                                                                }
                                                            }

                                                            @Override
                                                            public void processMessage(String msg) {

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("OrderBasicInfoWeb", orderBasicInfoJson);
                                                                bundle.putString("StaffUpdateOrderResult", msg);
                                                                // Going back first takes this screen off before
                                                                // `ExecuteOrderFragment` opens with the order JSON
                                                                // and the update reply.
                                                                FragmentController.getInstance().chgFragment("back");
                                                                FragmentController.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), bundle);

                                                            }
                                                        });

                                        }
                                    });

                        }
                    }
                }
                // Returning false lets the `Handler`'s own `handleMessage` run after this
                // callback, which a plain `Handler` leaves empty.
                return false;
            }
        });

        // The host delivers swipe messages to whatever handler is stored under this key. The
        // latest fragment to run `initView` replaces any earlier entry.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler",nfcDataHandler);

        return rootView;
    }


    View.OnClickListener backClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.iv_back: {
                    FragmentController.getInstance().chgFragment("back");
                    break;
                }
            }

        }
    };

    private void findView() {

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        stepOneLayout = (LinearLayout) V.f(rootView, R.id.step1);

        backButton.setOnClickListener(backClickListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The key is removed only if it still holds this instance's handler. This way a newer
        // screen that has since registered its own handler keeps receiving swipes.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler") == nfcDataHandler) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onShow() {

        super.onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getRealName() {
        return "NFCStart";
    }

}
