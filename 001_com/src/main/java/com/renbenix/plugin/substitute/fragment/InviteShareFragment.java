/*
 * Shows an invitation menu that can close, move to the phone invite screen, share a download link
 * to WeChat chat or moments, or send it by SMS. A single click listener dispatches on view id for
 * all five icons. Feature flags from CommonUtils.judgeFunction decide which rows are hidden and
 * whether the WeChat API object is created. WeChat sharing builds a webpage message with a title,
 * a description and a 120x120 PNG of the host app icon. SMS sharing opens the composer with
 * request code 1002, and onActivityResult toasts success when RESULT_OK comes back.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class InviteShareFragment extends BaseFragment
{
	/**
	 * Created lazily by initWxApi, which initView calls only when neither "noshare" nor
	 * "nowxshare" is set. In every other case this stays null.
	 */
	private IWXAPI wxApi;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_master_invite_1, container, false);

		ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
		ImageView ivByPhone = (ImageView) view.findViewById(R.id.iv_master_inv1_byphone);
		ImageView ivByWx = (ImageView) view.findViewById(R.id.iv_master_inv1_bywx);
		ImageView ivCircle = (ImageView) view.findViewById(R.id.iv_master_inv1_circle);
		ImageView ivSms = (ImageView) view.findViewById(R.id.iv_master_inv1_sms);

		LinearLayout weiXinFriend = (LinearLayout) view.findViewById(R.id.ll_wx_friend);
		LinearLayout weiXinFriendCircle = (LinearLayout) view.findViewById(R.id.ll_wx_moments);
		LinearLayout sms = (LinearLayout) view.findViewById(R.id.ll_share);
        // The flags are tested in order. "noshare" hides only the SMS row and also skips the
        // WeChat setup. "nowxshare" is tested only when "noshare" is off, and hides both WeChat
        // rows. With neither flag set, every row is visible and the WeChat API is created.
        if(CommonUtils.judgeFunction("noshare"))
        {
        	 sms.setVisibility(View.GONE);
        }
        else
        if(CommonUtils.judgeFunction("nowxshare"))
        {
        	weiXinFriend.setVisibility(View.GONE);
        	weiXinFriendCircle.setVisibility(View.GONE);
        }
        else
		{
			initWxApi();
		}
		
		// The click listeners go on the icons. The LinearLayout rows above are only used to hide
		// whole entries.
		ivClose.setOnClickListener(shareClickListener);
		ivByPhone.setOnClickListener(shareClickListener);
		ivByWx.setOnClickListener(shareClickListener);
		ivCircle.setOnClickListener(shareClickListener);
		ivSms.setOnClickListener(shareClickListener);
		return view;
	}

	/**
	 * Creates and registers the API with the same app id string, at most once per fragment
	 * instance.
	 */
	private void initWxApi()
	{
		if(wxApi == null){
			String appId = ResourceStrings.getString(R.string.wx_app_id);
			wxApi = WXAPIFactory.createWXAPI(FragmentController.getInstance().getOwner(), appId, true);
			wxApi.registerApp(appId);
		}
	}

	/**
	 * Ids that are not listed fall through and do nothing.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_close:
                FragmentController.getInstance().chgFragment("back");
				break;

			case R.id.iv_master_inv1_byphone:
                FragmentController.getInstance().chgFragment(InviteByPhoneFragment.class.getName());
				break;

			// The 0 and 1 passed here are copied unchanged into req.scene.
			case R.id.iv_master_inv1_bywx:
				shareToWeChat(0);
				break;

			case R.id.iv_master_inv1_circle:
				shareToWeChat(1);
				break;

			case R.id.iv_master_inv1_sms:
				String url = ResourceStrings.getString(R.string.str_url_download);
				shareBySms(url);
				break;
			}
		}
	};

	/**
	 * 分享到微信<br/>
	 * 
	 * @param type
	 *            0 朋友 1 朋友圈
	 */
	private void shareToWeChat(int type)
	{
		// Checks first that the WeChat app is installed. If it is not, a toast is shown and no
		// message is built.
		if (!wxApi.isWXAppInstalled())
		{
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.wx_is_not_install));
			return;
		}
		final WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = ResourceStrings.getString(R.string.str_url_download);
		final WXMediaMessage msg = new WXMediaMessage(webpageObject);
		String companyName = ResourceStrings.getString(R.string.COMPANY_NAME);
		// The title is the company name plus a suffix. The description joins three resource
		// fragments with the company name between each pair, so the name appears twice.
		msg.title = companyName + ResourceStrings.getString(R.string.share_web_title);
		msg.description = ResourceStrings.getString(R.string.share_web_context_first) + companyName + ResourceStrings.getString(R.string.share_web_context_second) + companyName
				+ ResourceStrings.getString(R.string.share_web_context_third);

		// Decodes the launcher icon of the host application from the host's own resources.
		Bitmap thumb = BitmapFactory.decodeResource(HostInterfaceManager.getHostApplicationItf().getApplication().getResources(),
				HostInterfaceManager.getHostApplicationItf().getApplication().getApplicationInfo().icon);
		// The icon is scaled to 120x120 and the source is recycled once the copy exists. It is
		// then PNG-encoded; PNG is lossless, so the quality value of 100 has no effect on its
		// output.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
		thumb.recycle();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		msg.thumbData = baos.toByteArray();
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = type;

		wxApi.sendReq(req);

	}

	/**
	 * Builds the body from resource fragments around the company name (twice) and the given link.
	 * With "noshare" set the body is emptied, but the composer still opens.
	 */
	public void shareBySms(String data)
	{
		String companyName = ResourceStrings.getString(R.string.COMPANY_NAME);
		String str = ResourceStrings.getString(R.string.share_msg_home)+companyName+ResourceStrings.getString(R.string.share_msg_click)+data+ResourceStrings.getString(R.string.share_msg_end)+companyName+ResourceStrings.getString(R.string.share_msg_end_);
		if(CommonUtils.judgeFunction("noshare"))
		{
		   str = "";
		}
	       try
	        {
	            // ACTION_SENDTO with a bare "smsto:" uri opens an SMS composer with no recipient,
	            // so the user picks one. The "sms_body" extra prefills the text.
	            Intent intent = new Intent(Intent.ACTION_SENDTO);
	            intent.setData(Uri.parse("smsto:"));
	            intent.putExtra("sms_body", str);
	            // Request code 1002 is the one onActivityResult matches.
	            getOwner().startActivityForResult(intent, 1002);
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	            Log.e("sub", "share sms error="+e.toString());
	        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002)
		{
			switch (resultCode)
			{
			case Activity.RESULT_OK:
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.share_msg_success));
				break;

			// Other result codes show nothing: the SMS composer reports no send failure, and
			// it returns RESULT_CANCELED after a sent message too.
			}
		}
	}

	@Override
	public String getRealName()
	{
		return "Invite1";
	}
}
