package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.ShareFileNotification;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubBeiFenFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The device's album jobs: photos a friend shares, the slideshow, the album, videos, multimedia and backup. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":screensaver:")
@Config(shadows = UsbDisk.class)
public class DeviceAlbumTest {
    private static int phones, devices;

    /** A new device started, registered with its serial number and logged in on its home screen. */
    static App home() throws Exception {
        // the previous test's process ended: its album is built anew
        java.lang.reflect.Field album = com.renbenix.plugin.substitute.fragment.sub.album.AlbumManager.class.getDeclaredField("instance");
        album.setAccessible(true);
        album.set(null, null);
        App app = App.launch(3000);
        app.type("xjb_s_n", String.format("ALBUM%07d", ++devices)).click("btn_confrim");
        return DeviceSettingsTest.loggedIn(app);
    }

    /** The device on its home screen, bound to a family member's phone (1007): the friend who shares photos. */
    static Outside.Peer family(App app) throws Exception {
        String tel = "1380000" + String.format("%04d", ++phones);
        Outside.register(tel, "pw");
        Outside.Peer phone = new Outside.Peer(tel, "pw");
        NewBindReqNotification ask = new NewBindReqNotification();
        ask.setNotify_type(1007);
        ask.setPhoneNum(tel);
        ask.setTopic(phone.me.getTopic_tome());
        app.until(() -> Boolean.TRUE.equals(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow")), 3000);
        phone.send(me().getTopic_tome(), ask);
        assertTrue(app.until(() -> tel.equals(me().getUser_tel()), 5000));
        Calls.checkOnline(app, phone);
        return phone;
    }

    static com.renbenix.common.bean.UserInfo me() {
        return HostInterfaceManager.getHostApplicationItf().get_me();
    }

    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The phone uploads a photo as the app uploads pictures and tells the device it shared it (1008); returns its path on the server. */
    static String share(Outside.Peer phone, int color) throws Exception {
        String url = new JSONObject(phone.http.upload("/app/user/uploadportrait", "photo.jpg", jpeg(color))).getString("url");
        ShareFileNotification n = (ShareFileNotification) JsonUtils.jsonToBean(
                new JSONObject().put("uid", phone.me.getId()).put("user_type", 7).put("file_url", url).toString(), ShareFileNotification.class);
        n.setNotify_type(1008);
        phone.send(me().getTopic_tome(), n);
        return url;
    }

    static File photofile() {
        return new File(com.renbenix.plugin.substitute.common.FileUtil.getOldPicFilePath());
    }

    static int photos() {
        String[] l = photofile().list();
        return l == null ? 0 : l.length;
    }

    /** The person chose the photo album as screen saver; the desk launcher asks for it. */
    static void slideshow(App app) {
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_screen_saver_setting");
        app.click("rl_manual").click("tv_ok");
        DeviceSettingsTest.desk(app, "SubLedFragment");
        assertEquals(SubAlbumFragment.class.getName(), app.fragmentTag());
    }

    /** Taps the picture of the bottom strip (BottomPicDialog) at the position. */
    static void strip(App app, int position) throws InterruptedException {
        Thread.sleep(520);
        ((android.view.ViewGroup) ((android.view.ViewGroup) app.view("my_list")).getChildAt(0)).getChildAt(position).performClick();
        app.run(300);
    }

    /** Taps the row of a list or grid at the position. */
    static void item(App app, String id, int position) throws InterruptedException {
        Thread.sleep(520);
        android.widget.AbsListView list = (android.widget.AbsListView) app.view(id);
        list.performItemClick(list.getChildAt(position), position, position);
        app.run(300);
    }

    @Test
    public void aSharedPhotoShowsInTheSlideshowIsBackedUpDeletedAndRestored() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        Outside.Peer phone = family(app);
        slideshow(app);
        assertTrue(app.texts(), app.texts().contains("No photos yet"));

        // the friend shares a photo: it is fetched, kept, and the waiting screen saver starts the slideshow
        String url = share(phone, 0xFFFF0000);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("1/1"), 5000));
        File photo = new File(photofile(), url.substring(url.lastIndexOf('/') + 1));
        assertTrue(photo.isFile());
        assertTrue(app.view("slide_layout").isShown());
        app.click("slide_layout");
        assertTrue(app.view("iv_subalbum_del").isShown());
        app.click("iv_subalbum_back");

        // backup to the device's storage, from the bottom strip
        app.click("iv_subalbum_bfhy");
        strip(app, 0);
        assertEquals(SubBeiFenFragment.class.getName(), app.fragmentTag());
        item(app, "my_listview", 0);
        assertTrue(app.texts(), app.texts().contains("Back up to Sdcard?"));
        app.click("btn_ok");
        assertEquals(SubAlbumFragment.class.getName(), app.fragmentTag());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "qm/backups/" + photo.getName()).isFile());

        // the photo opened from the grid, deleted from its menu
        item(app, "gv_subalbum_pictures", 0);
        app.click("iv_subalbum_del");
        app.clickText("Delete");
        assertTrue(app.texts(), app.texts().contains("Delete this photo?"));
        app.click("btn_ok");
        assertFalse(photo.exists());
        assertTrue(app.view("ll_subalbum_nopicture").isShown());

        // restored from the backup
        app.click("iv_subalbum_bfhy");
        strip(app, 1);
        assertTrue(app.texts(), app.texts().contains("Restore the photos from the backup?"));
        app.click("btn_ok");
        assertTrue(photo.isFile());
        assertFalse(app.view("ll_subalbum_nopicture").isShown());
    }

    @Test
    public void theAlbumIsBackedUpToAUsbDiskOnceOneIsPluggedIn() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        Outside.Peer phone = family(app);
        String url = share(phone, 0xFF00FF00);
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(app.until(() -> new File(photofile(), name).isFile(), 5000));
        File photo = new File(photofile(), name);
        slideshow(app);
        app.click("slide_layout").click("iv_subalbum_back").click("iv_subalbum_bfhy");
        strip(app, 0);
        // no disk: only the device's storage is offered
        assertFalse(app.texts(), app.texts().contains("USB"));

        android.hardware.usb.UsbDevice disk = UsbDisk.plugIn();
        app.app.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, disk));
        app.run(300);
        item(app, "my_listview", 1);
        app.click("btn_ok");
        assertTrue(app.until(() -> SubAlbumFragment.class.getName().equals(app.fragmentTag()), 5000));
        com.github.mjdev.libaums.UsbMassStorageDevice usb = com.github.mjdev.libaums.UsbMassStorageDevice.getMassStorageDevices(app.app)[0];
        usb.init();
        com.github.mjdev.libaums.fs.UsbFile copy = usb.getPartitions().get(0).getFileSystem().getRootDirectory().search("photofile/" + photo.getName());
        assertEquals(photo.length(), copy.getLength());
    }

    /** The phone sends a picture or video as a chat message, as its app does: uploaded, pushed to the device, then told (1024). */
    static String send(Outside.Peer phone, String name, byte[] data, String time) throws Exception {
        String url = new JSONObject(phone.http.upload(name.endsWith(".jpg") ? "/app/user/uploadportrait" : "/app/user/uploadfile", name, data)).getString("url");
        com.renbenix.common.bean.MsgInfo m = new com.renbenix.common.bean.MsgInfo();
        m.setMsg_type(3);
        m.setMsg_content(url);
        m.setTime(time);
        m.setSender_uid(phone.me.getId());
        m.setReceiver_uid(me().getId());
        phone.http.post("/app/user/pushmsg", "pushinfo", m);
        com.renbenix.common.Notification n = new com.renbenix.common.Notification();
        n.setNotify_type(1024);
        phone.send(me().getTopic_tome(), n);
        return url;
    }

    @Test
    public void theAlbumListsReceivedPhotosByFriendShowsThemOneByOneDeletesAndPlaysAVideo() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        Outside.Peer phone = family(app);
        String first = send(phone, "a.jpg", jpeg(0xFFFF0000), "2024-05-01 10:00:00");
        assertTrue(app.texts(), app.until(() -> new File(photofile(), first.substring(first.lastIndexOf('/') + 1)).isFile(), 5000));
        String second = send(phone, "b.jpg", jpeg(0xFF0000FF), "2024-05-01 11:00:00");
        assertTrue(app.texts(), app.until(() -> new File(photofile(), second.substring(second.lastIndexOf('/') + 1)).isFile(), 5000));
        ((com.renbenix.plugin.substitute.navigation.NavFragmentController) FragmentController.getInstance()).popToContact();
        DeviceSettingsTest.open(app, "iv_subcontact_album");
        DeviceSettingsTest.open(app, "rl_album_2");
        assertEquals(2, ((android.widget.GridView) app.view("gv_album_pictures")).getCount());
        // by friend: one group of two
        app.click("tv_album_id");
        assertTrue(app.texts(), app.texts().contains("Totals: 2"));
        Thread.sleep(520);
        app.click("ll_album_list_byid");
        assertTrue(app.texts(), app.texts().contains("2024-05-01 11:00:00"));
        app.click("iv_album_next");
        assertTrue(app.texts(), app.texts().contains("2024-05-01 10:00:00"));
        app.click("iv_album_show_del");
        app.click("btn_ok");
        assertFalse(new File(photofile(), first.substring(first.lastIndexOf('/') + 1)).exists());
        assertTrue(app.texts(), app.texts().contains("2024-05-01 11:00:00"));
        // a video comes while the album is open: it is downloaded, and the album switches to it
        byte[] video = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        String url = send(phone, "v.mp4", video, "2024-05-01 12:00:00");
        assertTrue(app.texts(), app.until(() -> app.texts().contains("Video Albums"), 8000));
        File kept = new File(Environment.getExternalStorageDirectory(), CommonUtils.getAppParentFileName() + "/videofile/" + url.substring(url.lastIndexOf('/') + 1));
        assertEquals(video.length, kept.length());
        android.widget.VideoView player = (android.widget.VideoView) app.view("xvv_album_video");
        assertEquals(android.net.Uri.fromFile(kept).toString(), org.robolectric.Shadows.shadowOf(player).getVideoURIString());
        app.click("iv_album_show_video_stop");
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, org.robolectric.Shadows.shadowOf(player).getCurrentVideoState());
        // back in the video album, a recent video opened and left: still the video album
        DeviceSettingsTest.open(app, "iv_back");
        app.click("tv_album_recent");
        item(app, "gv_album_pictures", 0);
        DeviceSettingsTest.open(app, "iv_back");
        assertEquals("Video Albums 视频中心", PhoneSettingsTest.text(app, "tv_title"));
    }

    @Test
    public void theViewerCountsFromTheTappedPhotoAndKeepsItsPlaceAfterADelete() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        Outside.Peer phone = family(app);
        for (int n : new int[] {1, 2, 3}) {
            share(phone, 0xFF000000 + n);
            assertTrue(app.until(() -> photos() == n, 5000));
        }
        slideshow(app);
        app.click("slide_layout").click("iv_subalbum_back");
        item(app, "gv_subalbum_pictures", 2);
        assertEquals("3/3", PhoneSettingsTest.text(app, "tv_subalbum_num"));
        app.click("iv_subalbum_back");
        item(app, "gv_subalbum_pictures", 1);
        assertEquals("2/3", PhoneSettingsTest.text(app, "tv_subalbum_num"));
        app.click("iv_subalbum_del");
        app.clickText("Delete");
        app.click("btn_ok");
        assertEquals("2/2", PhoneSettingsTest.text(app, "tv_subalbum_num"));
        // a photo sent as a message shows first
        send(phone, "e.jpg", jpeg(0xFFFFFFFF), "2024-05-04 10:00:00");
        assertTrue(app.until(() -> photos() == 3, 5000));
        assertTrue(app.until(() -> "1/3".equals(PhoneSettingsTest.text(app, "tv_subalbum_num")), 3000));
    }

    @Test
    public void aMovieFlagWrittenAsALineKeepsTheIdleClockLit() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        DeviceSettingsTest.open(app, "iv_subcontact_set");
        DeviceSettingsTest.open(app, "rl_master_screen_setting");
        app.click("rl_manual").click("tv_ok");
        app = DeviceSettingsTest.restart(app);
        // the device's movie player marks that a movie plays
        File flag = new File(Environment.getExternalStorageDirectory(), com.obtenix.qmsdk.QMCoreApi.getParentFileName() + "/ui/ismovie.txt");
        flag.getParentFile().mkdirs();
        java.nio.file.Files.write(flag.toPath(), "1\n".getBytes());
        DeviceSettingsTest.open(app, "tv_subcontact_clock");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        app.run(3000);
        assertEquals(com.renbenix.plugin.substitute.fragment.sub.SubLedFragment.class.getName(), app.fragmentTag());
    }

    @Test
    public void multimediaSwitchesBetweenItsFiveTabsAndDeletesOnlyAfterConfirming() throws Exception {
        App app = home();
        family(app);
        DeviceSettingsTest.desk(app, "MultiMediaFragment");
        assertEquals(com.renbenix.plugin.substitute.base.MultiMediaFragment.class.getName(), app.fragmentTag());
        for (String tab : new String[] {"全部", "健康", "文艺", "影视", "其他"}) assertTrue(app.texts(), app.texts().contains(tab));
        assertTrue(app.texts(), app.texts().contains("第0页第一个"));
        app.click("tv_tab_movie").run(400);
        assertTrue(app.texts(), app.texts().contains("第3页第一个"));
        // edit, then delete asks first; cancel keeps the page
        app.click("tv_ensure");
        assertTrue(app.texts(), app.texts().contains("删除"));
        app.click("tv_ensure");
        assertTrue(app.texts(), app.texts().contains("确定删除选中的消息?"));
        app.click("btn_right");
        assertTrue(app.texts(), app.texts().contains("编辑"));
        app.click("tv_ensure").click("tv_ensure").click("btn_left");
        assertFalse(app.texts(), app.texts().contains("确定删除选中的消息?"));
        assertTrue(app.texts(), app.texts().contains("编辑") && app.texts().contains("第3页第一个"));
    }

    @Test
    public void photosThatCameDuringACallAreShownInTheSlideshowWhenItEnds() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        Outside.Peer phone = family(app);
        Calls.call(phone, me());
        assertTrue(app.texts(), app.until(() -> "call_in".equals(app.fragmentTag()), 5000));
        String url = send(phone, "c.jpg", jpeg(0xFFFFFF00), "2024-05-02 10:00:00");
        assertTrue(app.texts(), app.until(() -> HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("picList") != null, 5000));
        assertEquals("call_in", app.fragmentTag());
        Calls.bye(phone, me().getTopic_tome());
        assertTrue(app.texts(), app.until(() -> SubAlbumFragment.class.getName().equals(app.fragmentTag()), 5000));
        assertTrue(new File(photofile(), url.substring(url.lastIndexOf('/') + 1)).isFile());
        assertTrue(app.texts(), app.until(() -> app.texts().contains("1/1"), 3000));
    }

    @Test
    public void theTimerStartsTheAlbumSlideshowWhenTheDeviceIsIdle() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = home();
        Outside.Peer phone = family(app);
        String url = send(phone, "d.jpg", jpeg(0xFF00FFFF), "2024-05-03 10:00:00");
        assertTrue(app.until(() -> new File(photofile(), url.substring(url.lastIndexOf('/') + 1)).isFile(), 5000));
        com.renbenix.util.PreferenceUtil.getInstance().setString("ScreenSaver", "1");
        // the new photo's slideshow, left for the home screen
        assertTrue(app.until(() -> SubAlbumFragment.class.getName().equals(app.fragmentTag()), 3000));
        FragmentController.getInstance().chgFragment("back");
        app.run(600);
        assertEquals(com.renbenix.plugin.substitute.fragment.sub.SubContactFragment.class.getName(), app.fragmentTag());
        // three idle minutes of the app's 1 Hz timer (TimerHandler)
        android.os.Handler timer = com.renbenix.plugin.substitute.fragment.sub.bluetooth.TimerHandler.getTimerHandler();
        for (int i = 0; i < 3 * 61 && !com.renbenix.plugin.substitute.fragment.sub.album.AlbumShowFragment.class.getName().equals(app.fragmentTag()); i++) {
            timer.sendMessage(android.os.Message.obtain(timer, 0, System.currentTimeMillis()));
            app.run(0);
        }
        app.run(300);
        assertEquals(com.renbenix.plugin.substitute.fragment.sub.album.AlbumShowFragment.class.getName(), app.fragmentTag());
        assertEquals("Slideshow", ((android.widget.TextView) app.view("tv_showmsg")).getText().toString());
    }

}
