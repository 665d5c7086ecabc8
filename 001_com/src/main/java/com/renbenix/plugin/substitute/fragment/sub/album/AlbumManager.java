/*
 * Keeps the shared album data behind a lazily created singleton. At construction it loads every
 * media file that still exists from the video history of selected friends into allItems, sorted
 * newest first. filter derives the filtered list from allItems by media type, sender id or a
 * three-day window, and index is a cursor into that list. buildGroups derives per-sender counts
 * into groups. Both methods reuse their last result unless told to refresh. addItem and removeItem
 * change allItems, rebuild both views and notify the registered listener. filter and buildGroups
 * each overwrite currentType.
 */
package com.renbenix.plugin.substitute.fragment.sub.album;

import android.content.Context;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.util.FilePathResolver;
import com.renbenix.plugin.substitute.util.FriendNameUtils;
import com.renbenix.plugin.substitute.util.MediaScanner;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlbumManager {

    /**
     * filtered is the list that getItems returns and that index points into; it is cleared and
     * refilled in place, so callers holding it see every rebuild.
     */
    private List<AlbumItem> filtered = Collections.synchronizedList(new ArrayList<AlbumItem>());
    private List<AlbumItem> allItems = Collections.synchronizedList(new ArrayList<AlbumItem>());

    private List<AlbumGroup> groups = Collections.synchronizedList(new ArrayList<AlbumGroup>());
    /**
     * currentType and currentTime are the arguments of the last filter rebuild. currentTime holds
     * a friend id for types 4 and 13, and filterByType sets it to 0.
     */
    private int currentType = 0;
    /**
     * groupsType is the type that groups was last built for. It starts at 0, so a request for type
     * 0 without refresh returns the initial empty list.
     */
    private int groupsType = 0;
    long currentTime = 0;

    /**
     * index is reset to 0 by every rebuild in filter.
     */
    int index;

    Context context;

    static AlbumManager instance;
    /**
     * The same format parses item times and writes the three-day deadline, so the two can be
     * compared as strings.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    AlbumRefreshable listener;

    AlbumManager(Context context) {

        this.context = context;
        // The friend list is read only at construction; later items arrive through addItem.
        List<FriendInfo> friends = HostInterfaceManager.getHostApplicationItf().get_friendList();
        for (FriendInfo info : friends
        ) {
            // Only the low six bits of the flag are compared; for example, a flag of 0x4A masks to
            // 10 and is kept.
            if ((info.getFriend_flag()&0x3F)==10 || (info.getFriend_flag()&0x3F)==11) {
                List<VideoHistory> histories = HostInterfaceManager
                        .getHostApplicationItf()
                        .getHistoryById(this.context
                                , PreferenceUtil.getInstance().getIdentity() + ".db"
                                , info.getFriend_id() + "");
                for (int i = 0; i < histories.size(); i++) {
                    VideoHistory vh = histories.get(i);
                    // Only history messages of type 10 become album items.
                    if (vh.getMsg_type() == 10) {

                        AlbumItem item = new AlbumItem();
                        item.setId(info.getFriend_id());
                        item.setPhoto(info.getUser_photo());
                        item.setSender(FriendNameUtils.getDisplayName(info));
                        item.setTime(vh.getTime());
                        // Mime type 1 means pictures and is resolved as an app file path; any
                        // other type is looked up in the videofile directory under the app parent
                        // folder.
                        if (FileUtil.getMimeType(vh.getMsg_content()) == 1) {
                            item.setPath(FilePathResolver.getAppFilePath(vh.getMsg_content(), true));
                        } else {
                            item.setPath(FilePathResolver.getPathInDirectory(vh.getMsg_content(),
                                    "/" + CommonUtils.getAppParentFileName() + "/" + "videofile"));
                        }

                        // Entries whose file is missing on disk are not added.
                        if (new File(item.getPath()).exists()) {
                            allItems.add(item);
                        }

                    }
                }
            }
        }

        // Sorts newest first through AlbumItem.compareTo; the early break in filter's three-day
        // window depends on this order.
        Collections.sort(allItems);
    }


    private List<AlbumGroup> buildGroups(int mediaType, boolean refresh) {
        int mimetype = (mediaType >= 11 && mediaType <= 13) ? 0 : 1; //11 to 13 means video,other means pictures
        // The cached groups are reused only when the type is unchanged and refresh is false; a
        // rebuild also sets currentType.
        if (!refresh && mediaType == groupsType) {
            return groups;
        }
        currentType = mediaType;
        groupsType = mediaType;
        groups.clear();
        // Groups follow the order in which senders first appear in allItems; for example, picture
        // items from senders A, B, A give A with count 2, then B with count 1.
        for (AlbumItem ai : allItems
        ) {
            if (FileUtil.getMimeType(ai.getPath()) == mimetype) {
                AlbumGroup target = null;
                for (AlbumGroup group : groups
                ) {
                    if (group.getId() == ai.getId()) {
                        target = group;
                        break;
                    }
                }
                if (target == null) {
                    target = new AlbumGroup();
                    target.setSender(ai.getSender());
                    target.setPhoto(ai.getPhoto());
                    target.setId(ai.getId());
                    groups.add(target);
                }
                target.setCount(target.getCount() + 1);

            }
        }

        return groups;
    }


    /**
     * Creation is not synchronized, and the first caller's context is kept; contexts passed later
     * are ignored.
     */
    public static AlbumManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumManager(context);
        }

        return instance;
    }


    private void notifyChanged() {
        if (listener != null) {
            listener.refreshAdapters();
        }
    }

    //use for refresh data when received a message
    public void addItem(MsgInfo msg, String path) {

        FriendInfo info = HostInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());

        if (info == null) {
            //sender is not a known friend, ignore it
            return;
        }

        AlbumItem item = new AlbumItem();
        item.setId(info.getFriend_id());
        item.setPath(path);
        item.setTime(msg.getTime());
        item.setPhoto(info.getUser_photo());
        item.setSender(FriendNameUtils.getDisplayName(info));

        //媒体数据入库
        new MediaScanner(context, new File(item.getPath()));

        // The new item goes to the front as the newest entry without a re-sort.
        allItems.add(0, item);

        // refresh true forces a rebuild with the current arguments, which also resets index to 0.
        filter(currentType, currentTime, true);
        buildGroups(currentType, true);

        notifyChanged();
    }

    //update UI & data
    public void removeItem(AlbumItem item) {

        //remove file from storage
        File f = new File(item.getPath());
        f.delete();

        // Removal matches by object identity, because AlbumItem does not override equals.
        filtered.remove(item);
        allItems.remove(item);

        //媒体数据清理
        new MediaScanner(context, new File(item.getPath()));

        //refresh data
        filter(currentType, currentTime, true);
        buildGroups(currentType, true);

        if (index >= filtered.size()) {
            index = 0;
        }

        notifyChanged();
    }

    public void removeCurrent() {
        // Precondition: filtered is non-empty and index is in range; otherwise get throws
        // IndexOutOfBoundsException.
        removeItem(filtered.get(index));
    }

    public int getIndex() {
        return index;
    }

    public AlbumItem getCurrent() {
        // When index is out of range, returns a blank item whose fields are null, not null itself.
        if (index >= filtered.size()) {
            return new AlbumItem();
        }

        return filtered.get(index);
    }

    public AlbumGroup getCurrentGroup() {
        AlbumGroup ag = null;
        for (AlbumGroup group : groups
        ) {
            // Matches the group whose id equals the sender chosen through filterByTime; returns
            // null if no group matches, for example after filterByType sets currentTime to 0.
            if (group.getId() == currentTime) {
                ag = group;
                break;
            }

        }

        return ag;
    }

    public List<AlbumGroup> getGroups() {
        return buildGroups(currentType, false);
    }

    public List<AlbumGroup> getGroupsByType(int type) {
        return buildGroups(type, false);
    }

    public List<AlbumItem> getItems() {
        return filtered;
    }

    public List<AlbumItem> filterByType(int type) {
        return filter(type, 0, false);
    }

    /**
     * Holds the manager's lock for the whole rebuild.
     */
    public synchronized List<AlbumItem> filter(int type, long kid, boolean refresh) {


        // Returns the existing list untouched when nothing changed and no refresh is requested.
        if (currentType == type && currentTime == kid && !refresh) {
            return filtered;
        }

        currentType = type;
        currentTime = kid;
        index = 0;

        filtered.clear();

        boolean isimage = true;
        switch (currentType) {
            case 1:
            case 2:
            case 3:
            case 4:
                isimage = true;
                break;
            case 11:
            case 12:
            case 13:
                isimage = false;
                break;
            // For any other type the list stays empty.
            default:
                return filtered;
        }


        String deadline = null;
        for (AlbumItem ai : allItems
        ) {

            if (FileUtil.getMimeType(ai.getPath()) != (isimage ? 1 : 0)) {
                continue;
            }

            // Types 4 and 13 keep only items from the single sender whose id is in currentTime.
            if (currentType == 13 || currentType == 4) {
                if (currentTime != ai.getId()) {
                    continue;
                }
            }

            // Types 3 and 12 keep a three-day window measured from the newest matching item.
            if (currentType == 12 || currentType == 3) {
                if (deadline == null) {//only keep items from the latest three days
                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(dateFormat.parse(ai.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If the newest item is at 15:30:00 on day D, the deadline becomes day D-2 at
                    // 00:00:00, so items from D, D-1 and D-2 pass. If parsing fails, cal keeps the
                    // current time and the window counts from now.
                    cal.add(Calendar.DAY_OF_MONTH, -2);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    deadline = dateFormat.format(cal.getTime());
                }

                if (ai.getTime().compareTo(deadline) < 0) {
                    // Because allItems is sorted newest first, every later item is older too, so
                    // the loop stops.
                    break;
                }
            }

            filtered.add(ai);

        }

        return filtered;
    }

    public List<AlbumItem> filterByTime(long id) {

        // Keeps the current type and sets currentTime to the sender id, which only affects types 4
        // and 13.
        return filter(currentType, id, false);
    }

    public int getType() {
        return currentType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setListener(AlbumRefreshable listener) {
        // Only one listener is held; a new call replaces the previous one, and null stops
        // notifications.
        this.listener = listener;
    }
}
