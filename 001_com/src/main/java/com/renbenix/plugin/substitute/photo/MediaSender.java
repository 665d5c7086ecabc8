/*
 * Sends one or more files chosen in the host's image picker to the current chat partner, one at a
 * time. openPicker asks the host for the picker, and handleActivityResult receives the list of
 * paths and starts the first file through prepareAndSend. prepareAndSend loads the file and sends
 * the connectivity check, whose inherited sendCallback calls send. When an upload completes, the
 * listener records a history entry, frees the bitmap and moves index to the next path, so a file
 * starts only after the previous one has finished. pictureList and index hold this queue, while
 * the inherited bitmap and filePath hold the item in flight.
 */
package com.renbenix.plugin.substitute.photo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.face2face.R;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.util.BitmapFileSaver;
import com.renbenix.plugin.substitute.util.BitmapLoader;
import com.renbenix.plugin.substitute.util.FileSizeCalculator;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;

import java.io.File;
import java.util.ArrayList;

public class MediaSender extends PhotoSelector {

    /**
     * Paths returned by the picker under "selectItems"; cleared when the queue ends or when no
     * remaining entry can be started.
     */
    ArrayList<String> pictureList;
    /**
     * Position in pictureList of the file being sent; reset to 0 whenever the list is cleared.
     */
    int index = 0;

    public MediaSender(Activity activity) {
        super(activity);
    }

    @Override
    public void send() {
        // The receiver uid is read from the host's global map under "curfriend" at send time, not
        // at the time the files were chosen.
        Long curfriend = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        MessageBean messageBean = new MessageBean();
        messageBean.setUid(curfriend);
        messageBean.setMsg_type(3);
        messageBean.setToken(token);
        // Type code 1 sends the decoded bitmap as a picture, and any other code sends the file
        // itself, matching the branch taken in prepareAndSend.
        if (FileUtil.getMimeType(filePath) == 1) {
            messageBean.setShare_pic(bitmap);
        } else {
            messageBean.setShare_file(new File(filePath));
        }
        Log.e("sub", "sendpic");
        QMCoreApi.sendMessage(messageBean, new Conversation.sendMsgListener() {

            @Override
            public void uploadStart() {
            }

            // A failed upload pops the sending screen but does not advance index, so the remaining
            // paths in pictureList are not sent.
            @Override
            public void uploadFailure(int errorcode) {
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_photo_error));
                HostInterfaceManager.getHostApplicationItf().addlog(
                        ResourceStrings.getString(R.string.send_photo_error_));
            }

            @Override
            public void uploadComplete(MsgInfo msgInfo) {
                HostInterfaceManager.getHostApplicationItf().addlog("uploadComplete:" + msgInfo.getMsg_content());
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.shared_photo_success));
                // Builds a history entry for the receiver using the server's time, with zero
                // duration, message type 9 and read flag 0. It is saved to the database named
                // after the local identity plus ".db".
                VideoHistory history = new VideoHistory();
                history.setContactid("" + msgInfo.getReceiver_uid());
                history.setTime(msgInfo.getTime());
                history.setDuration(0);
                history.setVideomessagefile("");

                String msgcontent ;
                // For a picture, the server's message content with every "/" replaced by "_" names
                // the locally saved bitmap and is stored as the content, e.g. "a/b/c.jpg" gives
                // "a_b_c.jpg". Other files store their local path.
                if (FileUtil.getMimeType(filePath) == 1) {
                    msgcontent = "" + msgInfo.getMsg_content().replace("/", "_");
                    BitmapFileSaver.saveBitmap(bitmap, msgcontent, false);
                } else {
                    msgcontent = filePath;
                }
                history.setMsg_content(msgcontent);
                history.setMsg_type(9);
                history.setIsvideomessage(0);
                history.setReadflag(0);
                HostInterfaceManager.getHostApplicationItf().addHistory(HostInterfaceManager.getHostApplicationItf().getApplication(),
                        PreferenceUtil.getInstance().getIdentity() + ".db", history);

                // The bitmap is freed and the fields cleared before the next file is loaded into
                // them.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                filePath = null;
                // Example with three paths: after the first completes, index becomes 1, which is
                // below 3, so path 1 is tried after a 500 ms pause. If it is refused, index 2 is
                // tried, and if that is refused too the list is cleared.
                index++;
                if (index < pictureList.size()) {
                    String filepath = pictureList.get(index);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // prepareAndSend returns false only for a non-picture over 50 MB, so this loop
                    // skips such files and stops at the first one that starts a send.
                    while (!prepareAndSend(filepath)) {
                        index++;
                        if (pictureList.size() <= index) {
                            index = 0;
                            pictureList.clear();
                            break;
                        } else {
                            filepath = pictureList.get(index);
                        }
                    }
                } else {
                    index = 0;
                    pictureList.clear();
                    // The last file is done, so the queue is reset and the sending screen removed.
                    FragmentSwitcher.popFragment();
                }
            }

        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("sub", "selpic=" + requestCode + "," + resultCode + "," + data);
        // Runs for every result, so the back button and bottom menu hidden by openPicker are
        // restored even when the picker was cancelled.
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Only request code 1 with RESULT_OK and non-null data is handled; a
                        // missing or empty list sends nothing.
                        pictureList = data.getStringArrayListExtra("selectItems");
                        if (pictureList != null && pictureList.size() > 0) {
                            index = 0;
                            String filepath = pictureList.get(index);
                            // The same skip loop as in uploadComplete: paths are tried from index
                            // 0 until one starts a send or the list runs out.
                            while (!prepareAndSend(filepath)) {
                                index++;
                                if (pictureList.size() <= index) {
                                    index = 0;
                                    pictureList.clear();
                                    break;
                                } else {
                                    filepath = pictureList.get(index);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void openPicker(String token) {
        CommonUtils.hideAppBackBtn();
        // The host opens the picker with the given token; handleActivityResult expects its result
        // under request code 1, with the paths in "selectItems".
        HostInterfaceManager.getHostApplicationItf().hostMethod("image_picker", token, null);
    }

    /**
     * There is no dialog of its own to close, because the picker is opened through the host.
     */
    public void dismiss() {

    }

    /**
     * Sets filePath and, for pictures, bitmap, then shows the matching progress screen and sends
     * the connectivity check. The actual upload happens in send once sendCallback succeeds.
     */
    protected boolean prepareAndSend(String filepath) {
        filePath = filepath;
        if (FileUtil.getMimeType(filepath) == 1) {
            // Pictures above 2 * 1024 * 1024 = 2,097,152 bytes are decoded with sampling, and
            // smaller ones are decoded in full.
            if (FileSizeCalculator.getFileSize(filepath) > 2 * 1024 * 1024) {
                bitmap = BitmapLoader.decodeSampledBitmap(filepath);
            } else {
                bitmap = BitmapLoader.decodeBitmap(filepath);
            }
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.sending_photo));
            HostInterfaceManager.getHostApplicationItf().addlog(filepath + "");
        } else {
            // Other files above 50 * 1024 * 1024 = 52,428,800 bytes are refused: the progress
            // screen is replaced by a too-big notice, and false tells the caller to skip to the
            // next path.
            if (FileSizeCalculator.getFileSize(filepath) > 50 * 1024 * 1024) {
                FragmentSwitcher.popFragment();
                FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.video_file_too_big));
                return false;
            }
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.sending_video));
            HostInterfaceManager.getHostApplicationItf().addlog("send video:" + filepath);
        }

        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, sendCallback);
        return true;
    }
}
