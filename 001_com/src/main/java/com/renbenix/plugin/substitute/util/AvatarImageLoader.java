package com.renbenix.plugin.substitute.util;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.widget.ImageView;

import com.face2face.R;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * 头像加载：从图片服务器取本人/好友头像，没有头像时显示默认头像；离线(user_online 为 2)的好友可显示成灰色。
 */
public class AvatarImageLoader {
	private static final int OFFLINE = 2;

	private static final Transformation BLUR = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// 先缩小再放大，得到模糊效果
			int w = source.getWidth(), h = source.getHeight();
			Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / 16), Math.max(1, h / 16), true);
			Bitmap blurred = Bitmap.createScaledBitmap(small, w, h, true);
			if (small != source) {
				small.recycle();
			}
			if (blurred != source) {
				source.recycle();
			}
			return blurred;
		}

		@Override
		public String key() {
			return "blur";
		}
	};

	public static void loadUserPhoto(ImageView view, UserInfo user) {
		load(view, user == null ? null : user.getUser_photo(), false, null);
	}

	public static void loadUserDefaultPhoto(ImageView view, UserInfo user) {
		load(view, null, user.getUser_online() == OFFLINE, null);
	}

	public static void loadFriendPhoto(ImageView view, FriendInfo friend) {
		load(view, friend.getUser_photo(), false, null);
	}

	public static void loadFriendOnlinePhoto(ImageView view, FriendInfo friend) {
		load(view, friend.getUser_photo(), friend.getUser_online() == OFFLINE, null);
	}

	public static void loadFriendDefaultPhoto(ImageView view, FriendInfo friend) {
		load(view, null, friend.getUser_online() == OFFLINE, null);
	}

	public static void loadFriendBlurPhoto(ImageView view, FriendInfo friend) {
		load(view, friend.getUser_photo(), false, BLUR);
	}

	private static void load(ImageView view, String photo, boolean grey, Transformation transformation) {
		if (grey) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			view.setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			view.clearColorFilter();
		}
		if (TextUtils.isEmpty(photo)) {
			Picasso.with(view.getContext()).cancelRequest(view);
			view.setImageResource(R.drawable.pic_default_photo);
			return;
		}
		String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + photo;
		RequestCreator request = Picasso.with(view.getContext()).load(url)
				.placeholder(R.drawable.pic_default_photo).error(R.drawable.pic_default_photo);
		if (transformation != null) {
			request.transform(transformation);
		}
		request.into(view);
	}
}
