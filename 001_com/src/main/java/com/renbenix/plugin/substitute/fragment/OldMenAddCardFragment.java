/*
 * Drives a card-issuing screen: a tapped NFC card is looked up on the server, then bound to the
 * person whose id and name are in the host's global map. A Handler is published in that map under
 * "NFCHandler". Messages with the expected code carry the card's internal id, show the first panel
 * and start a lookup whose reply fills cardInfo and the card number. Either confirm button builds
 * an NFCCardInfo for bindCard, which sends the bind request and returns on success. onDestroyView
 * withdraws the handler.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

public class OldMenAddCardFragment extends BaseFragment implements View.OnClickListener {

	private TextView titleView;
	private ImageView backButton;

	private LinearLayout addCardLayout1;
	private LinearLayout addCardLayout2;

	private TextView cardNumView;
	private TextView cardIdView;
	private TextView nameView;

	private TextView setPwdButton;

	private TextView okButton;
	private TextView cancelButton;

	private TextView okButton2;

	private EditText pwdEdit;
	private EditText pwdEdit2;

	/**
	 * Server record of the last looked-up card. It stays null until a lookup succeeds, and both
	 * confirm paths refuse to bind without it.
	 */
	NFCCardInfo cardInfo;

	/**
	 * Internal id from the last card message. It starts empty and keeps its previous value when a
	 * message arrives without an object.
	 */
	String nfcInternalId = "";

	/**
	 * Kept so that onDestroyView can tell whether the map still holds this instance's handler.
	 */
	private Handler nfcHandler;

	@Override protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_add_card, container, false);

		titleView = (TextView) V.f(contentView, R.id.tv_title);
		backButton = (ImageView) V.f(contentView, R.id.iv_back);

		titleView.setText("开卡");

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});

		addCardLayout1 = (LinearLayout) V.f(contentView, R.id.ll_add_card_1);
		addCardLayout2 = (LinearLayout) V.f(contentView, R.id.ll_add_card_2);

		cardNumView = (TextView) V.f(contentView, R.id.tv_card_num);
		cardIdView = (TextView) V.f(contentView, R.id.tv_card_id);
		nameView = (TextView) V.f(contentView, R.id.tv_name);

		setPwdButton = (TextView) V.f(contentView, R.id.btn_set_pwd);

		okButton = (TextView) V.f(contentView, R.id.btn_ok);
		cancelButton = (TextView) V.f(contentView, R.id.btn_cancel);
		okButton2 = (TextView) V.f(contentView, R.id.btn_ok_2);

		pwdEdit = (EditText) V.f(contentView, R.id.ed_pwd);
		pwdEdit2 = (EditText) V.f(contentView, R.id.ed_pwd_2);

		// The person's name is shown only when the map holds one, and the cast assumes it is a
		// String.
		Object peopNameObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
				"peopName");
		if (peopNameObj != null) {
			nameView.setText((String) peopNameObj);
		}

		// The handler is created on the thread running initView, so its callback, including its UI
		// updates, runs on that thread's looper.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// NFC card read message
				if (msg.what == 11014) {

					// A new card resets the view to the first panel and clears the old number
					// before the lookup, so a stale number is not shown while waiting.
					addCardLayout1.setVisibility(View.VISIBLE);
					addCardLayout2.setVisibility(View.GONE);
					Object strObj = msg.obj;
					if (strObj != null) {
						nfcInternalId = (String) strObj;
						cardIdView.setText(nfcInternalId);
					}

					NFCCardInfo queryCardInfo = new NFCCardInfo();
					queryCardInfo.setNfc_internal_id(nfcInternalId);

					cardNumView.setText("");

					HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfccardinfoquery",
							"encodeInfo", queryCardInfo, new ResultCallback() {
								@Override
								public void processMessage(String response) {

									// The reply is parsed with Gson into a new NFCCardInfo, which
									// replaces any earlier card's record.
									com.google.gson.Gson jsonParser = new com.google.gson.Gson();
									cardInfo = jsonParser.fromJson(response,
											NFCCardInfo.class);
									cardNumView.setText(cardInfo.getNfc_card_number());
								}

								@Override
								public void onError(int errno) {
									HostInterfaceManager.getHostApplicationItf().toast(
											"没有找到改卡的记录~");
								}
							});
				}
				// Returning false leaves the message unmarked as handled, so the Handler's own
				// handleMessage also runs.
				return false;
			}
		});
		// Other code reaches this screen through this map entry, and a later instance overwrites
		// it.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);
		nfcHandler = handler;

		// Switches to the password panel and clears both fields so that a previous attempt is not
		// reused.
		setPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCardLayout1.setVisibility(View.GONE);
				addCardLayout2.setVisibility(View.VISIBLE);

				pwdEdit.setText("");
				pwdEdit2.setText("");
			}
		});

		okButton.setOnClickListener(this);
		okButton2.setOnClickListener(this);

		// Cancel hides both panels without clearing cardInfo, so a later confirm still binds the
		// last card that was looked up.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCardLayout1.setVisibility(View.GONE);
				addCardLayout2.setVisibility(View.GONE);
			}
		});

		return contentView;
	}

	@Override
	public void onClick(View v) {

		// btn_ok binds with a fixed password. btn_ok_2 first validates the two password fields and
		// then binds with the entered one.
		switch (v.getId()) {
			case R.id.btn_ok:
				NFCCardInfo rebindInfo = new NFCCardInfo();
				// The person id is set before the card check, but the request is sent only once
				// cardInfo exists.
				Object peopObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
						"peopId");
				if (peopObj != null) {
					rebindInfo.setPeople_id((Long) peopObj);
				}
				if (cardInfo == null) {
					HostInterfaceManager.getHostApplicationItf().toast("请先刷卡~");
					return;
				}
				// Errors while copying are only printed, so the request still goes out with
				// whatever fields were set.
				try {
					rebindInfo.setId(cardInfo.getId());
					rebindInfo.setNfc_internal_id(nfcInternalId);
					rebindInfo.setNfc_card_number(cardNumView.getText().toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				rebindInfo.setNfc_pass_word("123456");

				bindCard(rebindInfo);
				break;
			case R.id.btn_ok_2:
				// The checks run in order and stop at the first failure: empty password, then
				// empty confirmation, then an exact mismatch.
				if (pwdEdit.getText().toString().equals("")) {
					HostInterfaceManager.getHostApplicationItf().toast("密码不能为空~");
					return;
				}
				if (pwdEdit2.getText().toString().equals("")) {
					HostInterfaceManager.getHostApplicationItf().toast("确认密码不能为空~");
					return;
				}
				if (!pwdEdit.getText().toString().equals(pwdEdit2.getText().toString())) {
					HostInterfaceManager.getHostApplicationItf().toast("两次密码输入不一致~");
					return;
				}

				NFCCardInfo rebindInfo2 = new NFCCardInfo();
				Object peopObj2 = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
						"peopId");
				if (peopObj2 != null) {
					rebindInfo2.setPeople_id((Long) peopObj2);
				}
				if (cardInfo == null) {
					HostInterfaceManager.getHostApplicationItf().toast("请先刷卡~");
					return;
				}
				try {
					rebindInfo2.setId(cardInfo.getId());
					rebindInfo2.setNfc_internal_id(nfcInternalId);
					rebindInfo2.setNfc_card_number(cardNumView.getText().toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				rebindInfo2.setNfc_pass_word(pwdEdit.getText().toString());

				bindCard(rebindInfo2);
				break;
		}
	}

	/**
	 * The parameter hides the field of the same name; here cardInfo is the request payload, not
	 * the looked-up record.
	 */
	private void bindCard(NFCCardInfo cardInfo) {
		// Both panels are hidden before sending, so the form closes whatever the reply is.
		addCardLayout1.setVisibility(View.GONE);
		addCardLayout2.setVisibility(View.GONE);

		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfccardbind", "encodeInfo",
				cardInfo, new ResultCallback() {
					@Override
					public void processMessage(String response) {
						// Navigation back happens first and the current tag is read afterwards, so
						// the refresh targets the screen just returned to, and only when that is
						// the special-order screen.
						FragmentController.getInstance().chgFragment("back");
						HostInterfaceManager.getHostApplicationItf().toast("开卡成功");
						if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(
								ExecuteSpecialOrderFragment.class.getName())) {
							ExecuteSpecialOrderFragment executeSpecialOrderFragment =
									(ExecuteSpecialOrderFragment) FragmentController.getInstance().getFragmentByTag(
											ExecuteSpecialOrderFragment.class.getName());
							executeSpecialOrderFragment.refreshNfcCard();
						}
					}

					@Override
					public void onError(int errno) {
						HostInterfaceManager.getHostApplicationItf().toast("开卡失败~");
					}
				});
	}

	@Override
	public void onDestroyView() {
		// The entry is removed only if it still holds this instance's handler, so a newer screen's
		// registration is kept.
		if (nfcHandler != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
				"NFCHandler") == nfcHandler) {
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
		}
		nfcHandler = null;
		super.onDestroyView();
	}

	@Override
	public String getRealName() {
		return "AddCardForOldMen";
	}
}
