/*
 * Collects a friend's number, either typed in or picked from the device contacts, and then adds
 * that friend directly or runs a server search for them. The contact picker is started on the
 * owner activity with request code 0. onActivityResult reads the chosen contact's numbers back
 * into phoneInput, and offers a choice dialog when there are several. On confirm, input of at most
 * eight digits goes to QMCoreApi.addFriend behind a FragmentSwitcher show/pop pair. Any other
 * input goes to the "/app/user/search" command, whose reply is handled by searchCallback. A
 * non-empty result list is put in the host global map under "resultLst" before switching to
 * InviteFriendFragment.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2s.Condition;
import com.renbenix.common.c2s.UserListResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.listener.FriendListener;

import java.util.List;
import java.util.regex.Pattern;

public class InviteByPhoneFragment extends BaseFragment
{
	/**
	 * Assigned in initView. Both the OK listener and onActivityResult use it, so a picked contact
	 * number becomes the value that is later submitted.
	 */
	EditText phoneInput;
	private RelativeLayout rootLayout;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_master_invite_2, container, false);
		rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		// In "obtenix.device" mode, the layout is resized from CommonUtils.getScaleWOrH() and
		// centred in its parent.
		if (PluginCommon.start_mode.equals("obtenix.device"))
        {
            RelativeLayout.LayoutParams paramsT = new RelativeLayout.LayoutParams(CommonUtils.getScaleWOrH(0),CommonUtils.getScaleWOrH(1));
            paramsT.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(paramsT);
        }
		TextView backTitle = (TextView) view.findViewById(R.id.tv_mater_cellphone_contact);
		backTitle.setVisibility(View.VISIBLE);
		// Opens the system contacts picker from the owner activity with request code 0, which is
		// the code onActivityResult checks for. Any exception from starting it, such as having no
		// picker, is printed and otherwise ignored.
		backTitle.setOnClickListener(new OnlyClickListener()
		{

			@Override
			protected void onlyClick(View v)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					FragmentController.getInstance().getOwner().startActivityForResult(intent, 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                FragmentController.getInstance().chgFragment("back");
			}
		});
		phoneInput = (EditText) V.f(view, R.id.et_mater_inv2_phonenum);

		TextView ok = (TextView) view.findViewById(R.id.tv_master_inv2_ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty input only shows a toast, and nothing is sent.
				if (phoneInput.getText().length() <= 0)
				{
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_friends_number));
				}
				else
				{
					String targetNum = phoneInput.getText().toString();
					// Up to 8 digits: add the friend directly by number; anything else is searched for
					if (targetNum.length() <= 8 &&  Pattern.compile("[0-9]*").matcher(targetNum).matches()) {

						// Each addFriend callback below pops what is shown here. Examples:
						// "12345678" is added directly, while "123456789" and "abc12" go to the
						// search.
						FragmentSwitcher.showFragment("");
						QMCoreApi.addFriend(targetNum, new FriendListener.addFriendListener() {
							@Override
							public void addFriendSuc() {
								FragmentSwitcher.popFragment();
								// popFragment runs before this check, so the shown fragment is
								// removed even when the reply arrives after this screen has
								// finished. Only the navigation back is skipped.
								if(InviteByPhoneFragment.this.isFinished())
								{
									return;
								}
								FragmentController.getInstance().chgFragment("back");
							}

							@Override
							public void addFriendFail() {
								// On failure the user stays on this screen, with a toast.
								FragmentSwitcher.popFragment();
								HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_fail));
							}
						});

					} else {
						// A keyword search with app type "1" and the raw input as keyword.
						Condition condition=new Condition();
						condition.setAppType(Integer.toString(1));
						condition.setKeyword(targetNum);

						HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/search", "condition", condition, searchCallback);
					}

				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the contact picker's request code 0 is handled. A cancelled pick (any result other
		// than RESULT_OK) leaves the input unchanged.
		if (requestCode == 0)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				ContentResolver reContentResolverol = FragmentController.getInstance().getOwner().getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = FragmentController.getInstance().getOwner().managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Yields one Phone row per number stored for that contact id.
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
				// The array is sized from the row count, so index fills it exactly once per row.
				final String[] phones = new String[phone.getCount()];
				int index = 0;
				while (phone.moveToNext())
				{
					phones[index] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					index++;
				}
				phone.close();

				// A contact with no numbers leaves phoneInput as it was.
				if(phones.length > 0)
				{
					// A single number is filled in directly with spaces removed, e.g. "138 1234
					// 5678" becomes "13812345678".
					if (phones.length == 1)
					{
						phoneInput.setText(phones[0].replaceAll(" ", ""));
					}
					else
					{
						// With several numbers, a single-choice dialog lists them with the first
						// one preselected. Tapping an entry fills the input without spaces and
						// closes the dialog.
						AlertDialog.Builder singleItem = new AlertDialog.Builder(getOwner());
						singleItem.setSingleChoiceItems(phones, 0, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								phoneInput.setText(phones[which].replace(" ", ""));
								dialog.dismiss();
							}
						});
						singleItem.create().show();
					}
				}
			}
		}
	}

	@Override
	public String getRealName()
	{
		return "Invite2";
	}

	/**
	 * Receives the reply to the "/app/user/search" command sent from the OK listener.
	 */
	ResultCallback searchCallback = new ResultCallback()
	{
		@Override
		public void processMessage(String returnMessage)
		{
			// Replies that arrive after this fragment has finished are dropped without a toast.
			if(InviteByPhoneFragment.this.isFinished())
			{
				return;
			}
			if (returnMessage != null)
			{
                // Navigates back before the reply is parsed. A reply holding an empty user list
                // therefore still leaves this screen, and then shows the not-found toast below.
                FragmentController.getInstance().chgFragment("back");
				UserListResult userList = JsonUtils.jsonToBean(returnMessage, UserListResult.class);
				List<?> resultLst = userList.getUser();
				if (resultLst.size() > 0)
				{
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("resultLst", resultLst);
                    FragmentController.getInstance().chgFragment(InviteFriendFragment.class.getName());
					return;
				}
			}
			// Reached for a null reply or an empty user list.
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.not_search_number));
		}

		@Override
		public void onError(int status)
		{
			// Every error status gets the same toast; the status value is not inspected.
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.search_number_error));
		}

	};

}
