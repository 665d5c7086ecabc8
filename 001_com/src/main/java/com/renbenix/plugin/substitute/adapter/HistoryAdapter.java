/*
 * Fills a chat-history list for one conversation partner, one row per VideoHistory record. The
 * record's msg_type is both the view type and the key of the two switches in getView. The first
 * switch picks a left (partner), right (self), date or group-call layout when no recycled view is
 * supplied. The second finds that layout's child views and fills in time, avatar, text and media.
 * The partner is resolved once in the constructor and shared by every left-side row, while the
 * current user's avatar is fetched from the host application on each bind. formatDuration and
 * loadThumbnail help with call durations and picture/video thumbnails.
 */
package com.renbenix.plugin.substitute.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugin.substitute.fragment.sub.H5FulScreenFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binding finds child views by layout-specific ids, so a recycled convertView has to come from a
 * row of the same type. That holds only because getItemViewType returns the message type itself.
 */
public class HistoryAdapter extends BaseAdapter {

    /**
     * Used for the inflater service, drawable resources and Picasso requests.
     */
    private Context context;
    /**
     * Held by reference, and getCount and getView read it directly, so any change to the list must
     * be followed by notifyDataSetChanged.
     */
    private List<VideoHistory> videoHistories;

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     * @param videoHistories
     *            视频通话记录
     */
    public HistoryAdapter(Context context, List<VideoHistory> videoHistories) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.context = context;
        this.videoHistories = videoHistories;

        // The host's global map must hold a Long under "curfriend". The cast and unboxing run
        // before the try, so a missing or non-Long value throws out of the constructor.
        long curfriend = (Long) HostInterfaceManager.getHostApplicationItf()
                .getGlobalMap().get("curfriend");
        // The partner is looked up only here; every row bound later uses this same object.
        friend = HostInterfaceManager.getHostApplicationItf().get_friendById(
                curfriend);
        try {
            // a partner outside the friend list (the agency's operator in a consultation) is the agency service
            if (friend == null) {
                friend = new FriendInfo();
                // Id -2 marks the agency service, and getView checks the same id to replace the
                // avatar with R.drawable.jgkf.
                friend.setFriend_id(Long.valueOf("-2"));
                friend.setUser_name("机构客服");
            }
            // Runs for a friend found in the list with id -2 as well as for the placeholder, so
            // both get online status 2.
            if (friend.getFriend_id() == Long.valueOf("-2").longValue()) {
                friend.setUser_online(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Partner shown on every left-side row. It is non-null once the constructor's try block
     * completes, because a placeholder replaces a missing friend.
     */
    FriendInfo friend;
    @Override
    public int getViewTypeCount() {
        // The list keeps one recycling bucket per type, so every msg_type returned by
        // getItemViewType must lie in 0 to 99.
        return 100;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw msg_type is the view type, so a recycled view only ever comes from a row with
        // the same msg_type and therefore the same layout.
        VideoHistory videoHistory = videoHistories.get(position);
        int msg_type = videoHistory.getMsg_type();
        return msg_type;
    }

    @Override
    public int getCount() {
        return videoHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return videoHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing in this adapter reads item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched on each call but only used when no recycled view is supplied.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        VideoHistory videoHistory = videoHistories.get(position);
        // Fields are read once up front. time is expected as "yyyy-MM-dd HH:mm:ss" for every type
        // except the date row, which shows it unparsed.
        final String time = videoHistory.getTime();
        final int duration = videoHistory.getDuration();
        final String videomessagefile = videoHistory.getVideomessagefile();
        // Drives the binding switch below; it is the same value getItemViewType returned for the
        // layout choice.
        final int msg_type = videoHistory.getMsg_type();
        final String msg_content = videoHistory.getMsg_content();

        int isvideomessage = videoHistory.getIsvideomessage();
        int readflag = videoHistory.getReadflag();

        // Inflates only when nothing is recycled; a recycled view is reused as is because it came
        // from the same view type.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0: // 对方视频通话消息（发送方是朋友）
                case 3: // 对方掉话 （发送方是朋友）
                case 6: // 对方发的文字消息（发送方是朋友）
                case 8: // 对方的录音消息（发送方是朋友）
                case 10: // 对方的视频留影消息（发送方是朋友）
                    // Partner-sent types share the left bubble layout, so their binding uses the
                    // leftmsg ids. Inflating with a null parent means the root's XML layout params
                    // are not applied.
                    convertView = inflater.inflate(
                            R.layout.master_listview_item_left_message, null);
                    break;

                case 1: // 我方视频通话消息（发送方是我）
                case 4: // 我方掉话（发送方是我）
                case 5: // 我方发的文字消息（发送方是我）
                case 7: // 我方的录音消息（发送方是我）
                case 9: // 我方的视频留影消息（发送方是我）
                    // Self-sent types share the right bubble layout and are bound with the
                    // rightmsg ids.
                    convertView = inflater
                            .inflate(R.layout.master_listview_item_right_message,
                                    null);
                    break;

                case 2: // 日期类型
                    convertView = inflater.inflate(
                            R.layout.master_listview_item_date, null);
                    break;

                // Group calls use their own layouts, which also contain the group_name view filled
                // at the end of their cases.
                case 13: // 我方群呼消息（发送方是我）
                    convertView = inflater.inflate(
                            R.layout.groupcall_listview_item_right_message, null);
                    break;

                case 14: // 群呼来电消息（发送方是朋友）
                    convertView = inflater.inflate(
                            R.layout.groupcall_listview_item_left_message, null);
                    break;
                // Types without a layout here, such as 11 or 12, also have no case in the binding
                // switch.
                default:
                    break;
            }
        }

        // Binds by type. Each case looks up its views on the layout chosen above and returns
        // early. Marker, picture and share-image visibility is set explicitly in each case because
        // the row may be recycled from another record.
        switch (msg_type) {
            case 0: { // 对方视频通话消息（发送方是朋友）
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_leftmsg_txt); // 内容
                // The abnormal marker is hidden here and made visible only by the dropped-call
                // types 3 and 4.
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_sharepic);
                // The share picture is hidden for every type except the video-picture rows 9 and
                // 10.
                shareImage.setVisibility(View.GONE);
                try {
                    // Parses the full timestamp and shows only its clock part: a record whose time
                    // part is 14:05:09 shows "14:05:09". On a parse failure the exception is
                    // printed and tv_Time keeps whatever text it already had.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The partner avatar is loaded first and then replaced with the fixed jgkf
                // drawable when the partner id is -2.
                AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                if (friend.getFriend_id() == -2) {
                    civ_headphoto.setImageResource(R.drawable.jgkf);
                }

                // Example: a duration of 125 gives "02:05", which is appended to the
                // video_calling_space string.
                String diff = formatDuration(duration);

                // Left rows pass their text through CommonUtils.QtoB and pad it with four spaces.
                // The right-side version in case 1 does neither.
                tv_txt.setText(CommonUtils
                        .QtoB(ResourceStrings
                                .getString(R.string.video_calling_space)
                                + diff + "    "));

                return convertView;
            }

            case 1: { // 我方视频通话消息（发送方是我）
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_rightmsg_headphoto); // 头像
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_rightmsg_txt); // 内容
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_sharepic);
                shareImage.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 加载头像
                AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                        .get_me());

                String diff = formatDuration(duration);

                // Same label and duration format as case 0, but without QtoB or padding.
                tv_txt.setText(ResourceStrings
                        .getString(R.string.video_calling_space) + diff);

                return convertView;
            }

            case 2: { // 日期
                TextView textDate = (TextView) convertView
                        .findViewById(R.id.tv_history_date);
                // Date rows display the stored time string verbatim.
                textDate.setText(time);
                return convertView;
            }

            case 3: { // 掉线消息（发送方是朋友）

                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_leftmsg_txt); // 内容

                // Dropped-call rows carry no duration, only the disconnection text.
                tv_txt.setText(CommonUtils.QtoB(ResourceStrings
                        .getString(R.string.disconnection_video_call)));
                View abView = convertView.findViewById(R.id.point_abnormal);
                // Only the dropped-call types make the abnormal marker visible.
                abView.setVisibility(View.VISIBLE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_sharepic);
                shareImage.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                if (friend.getFriend_id() == -2) {
                    civ_headphoto.setImageResource(R.drawable.jgkf);
                }

                return convertView;
            }

            case 4: { // 掉线消息（发送方是我）
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_rightmsg_headphoto); // 头像
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_rightmsg_txt); // 内容

                // Same text as case 3, but without the QtoB pass used on the left side.
                tv_txt.setText(ResourceStrings
                        .getString(R.string.disconnection_video_call));
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.VISIBLE);

                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_sharepic);
                shareImage.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                        .get_me());

                return convertView;
            }

            case 5: { // 我方发的文字消息（发送方是我）

                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_rightmsg_headphoto); // 头像
                ImageView rc_history_iv_pic = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_pic);
                // Hidden because voice rows (type 7) use this same right-side layout and show this
                // image.
                rc_history_iv_pic.setVisibility(View.GONE);
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_rightmsg_txt); // 内容
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_sharepic);
                shareImage.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                        .get_me());

                // The content is shown as plain text with two trailing spaces appended.
                tv_txt.setText(msg_content + "  ");
                return convertView;
            }

            case 6: { // 对方发的文字消息（发送方是朋友）
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                ImageView leftpic = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_pic);
                // Hidden because partner voice rows (type 8) use this same left-side layout and
                // show this image.
                leftpic.setVisibility(View.GONE);
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_leftmsg_txt); // 内容
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_sharepic);
                shareImage.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                if (friend.getFriend_id() == -2) {
                    civ_headphoto.setImageResource(R.drawable.jgkf);
                }

                // Left text rows add the same two spaces but also go through QtoB.
                tv_txt.setText(CommonUtils.QtoB(msg_content + "  "));
                return convertView;
            }

            case 8: {
                if (msg_content != null
                        && (msg_content.contains("http://") || msg_content
                        .contains("https://"))) {
                    // The same converted text is both displayed and handed to the page, so the
                    // value stored under h5url includes the two trailing spaces.
                    final String text = CommonUtils.QtoB(msg_content + "  ");

                    TextView tv_Time = (TextView) convertView
                            .findViewById(R.id.tv_Time); // 时间
                    ImageView civ_headphoto = (ImageView) convertView
                            .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                    ImageView leftpic = (ImageView) convertView
                            .findViewById(R.id.iv_history_leftmsg_pic);
                    leftpic.setVisibility(View.GONE);
                    TextView tv_txt = (TextView) convertView
                            .findViewById(R.id.tv_history_leftmsg_txt); // 内容
                    final View abView = convertView.findViewById(R.id.point_abnormal);
                    abView.setVisibility(View.GONE);
                    ImageView shareImage = (ImageView) convertView
                            .findViewById(R.id.iv_history_leftmsg_sharepic);
                    shareImage.setVisibility(View.GONE);

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date nowTime = sdf.parse(time);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                        String formatTime = sdf2.format(nowTime);
                        tv_Time.setText(formatTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                    if (friend.getFriend_id() == -2) {
                        civ_headphoto.setImageResource(R.drawable.jgkf);
                    }

                    // When a video message file name is present, it is shown on a line above the
                    // link text.
                    if(videomessagefile == null){
                        tv_txt.setText(text);
                    }else{
                        tv_txt.setText(videomessagefile+"\n"+text);
                    }
                    // h5url is written to the host's global map before the fragment switch, so the
                    // value is already there when H5FulScreenFragment is shown.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                    .put("h5url", text);
                            FragmentController.getInstance().chgFragment(
                                    H5FulScreenFragment.class.getName());

                        }
                    });
                } else {
                    // 对方的录音消息
                    final ImageView leftPic = (ImageView) convertView
                            .findViewById(R.id.iv_history_leftmsg_pic);
                    // Shown explicitly because link rows of the same type hide this icon, and this
                    // view may be recycled from one of them.
                    leftPic.setVisibility(View.VISIBLE);
                    Drawable right_left_drawable = context.getResources()
                            .getDrawable(R.drawable.pic_voice3_left);
                    leftPic.setImageDrawable(right_left_drawable);
                    TextView tv_Time = (TextView) convertView
                            .findViewById(R.id.tv_Time); // 时间
                    ImageView civ_headphoto = (ImageView) convertView
                            .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                    final TextView tv_txt = (TextView) convertView
                            .findViewById(R.id.tv_history_leftmsg_txt); // 内容
                    View abView = convertView.findViewById(R.id.point_abnormal);
                    abView.setVisibility(View.GONE);

                    ImageView shareImage = (ImageView) convertView
                            .findViewById(R.id.iv_history_leftmsg_sharepic);
                    shareImage.setVisibility(View.GONE);

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date nowTime = sdf.parse(time);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                        String formatTime = sdf2.format(nowTime);
                        tv_Time.setText(formatTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                    if (friend.getFriend_id() == -2) {
                        civ_headphoto.setImageResource(R.drawable.jgkf);
                    }

                    try {
                        // msg_content must be JSON for a VoiceInfo. The click listener and
                        // duration text are set only when it parses.
                        final VoiceInfo voiceInfo = JsonUtils
                                .jsonToBean(msg_content, VoiceInfo.class);
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                final  String url = "http://"
                                        + HostInterfaceManager.getHostApplicationItf()
                                        .get_me().getImage_server_ip()
                                        + voiceInfo.getPath();
                                // 这个播放的时候是url不是本地的文件
                                UrlMediaPlayer player = new UrlMediaPlayer();
                                player.play(url);
                            }
                        });
                        // Shows the voice length followed by a double quote, so a time of 12
                        // displays as 12".
                        tv_txt.setText(voiceInfo.getTime() + "\"");
                    } catch (Exception e) {
                        // On unparsable content the listener is cleared so a recycled row cannot
                        // play another record's audio, and the text is emptied.
                        convertView.setOnClickListener(null);
                        tv_txt.setText("");
                    }
                }

                return convertView;
            }

            case 7: { // 我方的录音消息（发送方是我）
                ImageView rightPic = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_pic);
                rightPic.setVisibility(View.VISIBLE);
                // The right-side voice icon differs from the left one (pic_voice3 here,
                // pic_voice3_left for the partner).
                Drawable right_drawable = context.getResources().getDrawable(
                        R.drawable.pic_voice3);
                rightPic.setImageDrawable(right_drawable);
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_rightmsg_headphoto); // 头像
                final TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_rightmsg_txt); // 内容
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);

                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_sharepic);
                shareImage.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Declared final outside the try so the click listener can capture it. On a parse
                // failure the row is finished inside the catch and returned early, so the avatar
                // is still loaded.
                final VoiceInfo voiceInfo;
                try {
                    voiceInfo = JsonUtils
                            .jsonToBean(msg_content, VoiceInfo.class);
                } catch (Exception e) {
                    convertView.setOnClickListener(null);
                    tv_txt.setText("");
                    AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                            .get_me());
                    return convertView;
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UrlMediaPlayer player = new UrlMediaPlayer();
                        // Unlike partner voice messages, this path goes to the player unchanged,
                        // with no server prefix.
                        player.play(voiceInfo.getPath());
                    }
                });
                AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                        .get_me());
                tv_txt.setText(voiceInfo.getTime() + "\"");
                return convertView;
            }

            case 9: {
                // 我方的视频留影消息
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_rightmsg_headphoto); // 头像
                ImageView rightPic = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_pic);
                rightPic.setVisibility(View.GONE);

                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_rightmsg_txt); // 内容
                // Video-picture rows show no text; the thumbnail in the share image takes its
                // place.
                tv_txt.setVisibility(View.GONE);
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView play = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_play);
                // For these rows msg_content is a file name or path, not JSON.
                final String path = msg_content;

                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_sharepic);
                shareImage.setVisibility(View.VISIBLE);
                // Besides the thumbnail, loadThumbnail sets the play overlay: visible for videos,
                // hidden for images.
                loadThumbnail(shareImage, path, play);
                AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                        .get_me());
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }

            case 10: {// 对方的视频留影消息
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                ImageView leftPic = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_pic);
                leftPic.setVisibility(View.GONE);

                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_leftmsg_txt); // 内容
                // Same layout handling as case 9, using the left-side ids and the partner's
                // avatar.
                tv_txt.setVisibility(View.GONE);
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView play = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_play);
                final String path = msg_content;

                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_sharepic);
                shareImage.setVisibility(View.VISIBLE);
                loadThumbnail(shareImage, path, play);
                AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                if (friend.getFriend_id() == -2) {
                    civ_headphoto.setImageResource(R.drawable.jgkf);
                }

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }

            case 13: {// 我方群呼
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_rightmsg_headphoto); // 头像
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_rightmsg_txt); // 内容
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_rightmsg_sharepic);
                shareImage.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AvatarImageLoader.loadUserPhoto(civ_headphoto, HostInterfaceManager.getHostApplicationItf()
                        .get_me());

                // The outgoing group-call label is call_group_xjb followed by the formatted
                // duration, with no padding.
                String diff = formatDuration(duration);

                tv_txt.setText(ResourceStrings
                        .getString(R.string.call_group_xjb) + diff);

                TextView group_name = (TextView) V.f(convertView, R.id.group_name);
                // 内容可能含HTML标签，进行标签渲染
                String group_content = videoHistory.getMsg_content().replace("、", ",");
                // The member list in msg_content has its 、 separators replaced by commas before
                // HTML rendering, so A、B displays as A,B.
                group_name.setText(Html.fromHtml(group_content));

                return convertView;
            }

            case 14: {// 好友群呼
                TextView tv_Time = (TextView) convertView
                        .findViewById(R.id.tv_Time); // 时间
                ImageView civ_headphoto = (ImageView) convertView
                        .findViewById(R.id.civ_history_leftmsg_headphoto); // 头像
                TextView tv_txt = (TextView) convertView
                        .findViewById(R.id.tv_history_leftmsg_txt); // 内容
                View abView = convertView.findViewById(R.id.point_abnormal);
                abView.setVisibility(View.GONE);
                ImageView shareImage = (ImageView) convertView
                        .findViewById(R.id.iv_history_leftmsg_sharepic);
                shareImage.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date nowTime = sdf.parse(time);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String formatTime = sdf2.format(nowTime);
                    tv_Time.setText(formatTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AvatarImageLoader.loadFriendPhoto(civ_headphoto, friend);
                if (friend.getFriend_id() == -2) {
                    civ_headphoto.setImageResource(R.drawable.jgkf);
                }

                String diff = formatDuration(duration);

                // Left-side group calls get the QtoB pass and four-space padding, like the other
                // partner rows.
                tv_txt.setText(CommonUtils.QtoB(ResourceStrings
                        .getString(R.string.call_group_xjb) + diff + "    "));

                TextView group_Name = (TextView) V.f(convertView, R.id.group_name);
                // 内容可能含HTML标签，进行标签渲染
                String group_content = videoHistory.getMsg_content().replace("、", ",");
                // Same comma replacement and HTML rendering as the outgoing group call in case 13.
                group_Name.setText(Html.fromHtml(group_content));

                return convertView;
            }
            default:
                break;
        }
        // Reached only for types that have no binding case above.
        return null;
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds, and shows hours only when they
     * are non-zero. For example, 3725 gives hour 1, minute 2, second 5, i.e. "01:02:05", while 125
     * gives "02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    String formatDuration(int duration) {
        int hour = duration / 3600;
        int minute = duration % 3600 / 60;
        // For non-negative input, duration % 3600 % 60 equals duration % 60.
        int second = duration % 3600 % 60;
        String str;
        str = hour == 0 ? String.format("%02d:%02d", minute, second)
                : String.format("%02d:%02d:%02d", hour, minute, second);
        return str;
    }

    /**
     * Fills a picture/video row's image and sets its play overlay. A mime code of 0 is handled as
     * video: the name is resolved into the app's videofile directory and a frame thumbnail is
     * taken from the local file. Any other code is handled as an image, loaded by Picasso from the
     * local app path or, if that file is absent, from the current user's image server.
     */
    private void loadThumbnail(ImageView imageView, String url,
                               final ImageView play) {

        int mime = FileUtil.getMimeType(url);
        // 视频类型
        if (mime == 0) {

            url = FilePathResolver.getPathInDirectory(url,
                    "/" + CommonUtils.getAppParentFileName() + "/videofile");
            File file = new File(url);

            // A video always shows the play icon: over its frame thumbnail when the file exists,
            // or over pic_nopic when it does not.
            if (file.exists()) {
                Bitmap bitmap = FileUtil.getVideoThumbnail(context,
                        file.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
                play.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageResource(R.drawable.pic_nopic);
                play.setVisibility(View.VISIBLE);
            }
        } else {
            // 图片类型
            String path = "";
            // The start mode decides which flag getAppFilePath receives.
            if (PluginCommon.start_mode
                    .equals("obtenix.device")) {
                path = FilePathResolver.getAppFilePath(url, true);
            } else {
                path = FilePathResolver.getAppFilePath(url, false);
            }

            File file = new File(path);
            if (file.exists()) {
                RequestCreator imageRequest = Picasso.with(context).load(
                        "file://" + file.getAbsolutePath());
                imageRequest.placeholder(R.drawable.pic_nopic);
                imageRequest.into(imageView);
                play.setVisibility(View.GONE);
            } else {
                // 如果在本地找不到，就去下载吧
                RequestCreator imageRequest = Picasso.with(context).load(
                        "http://"
                                + HostInterfaceManager.getHostApplicationItf()
                                .get_me()
                                .getImage_server_ip()
                                + url.replace("_", "/"));
                imageRequest.placeholder(R.drawable.pic_nopic);
                imageRequest.into(imageView);
                // Image rows never show the play icon, whether the image was loaded locally or
                // remotely.
                play.setVisibility(View.GONE);
            }
        }

    }

}
