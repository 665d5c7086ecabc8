/*
 * Lists local storage locations and attached USB mass-storage devices, and on a confirmed tap
 * copies the picture folder from FileUtil.getOldPicFilePath into a "qm/backups" folder there, then
 * stores that folder under the "photopath" preference. Local targets are copied synchronously by
 * FileUtil.copyFolder. For a USB target the source tree is walked recursively on a cached thread
 * pool and each file is streamed into the libaums file system rooted at cFolder. The list click,
 * the USB broadcast receiver and the worker thread share cFolder, usbFiles and readDevices:
 * readDevice sets cFolder, a detach broadcast clears it, and onChoose stops while it is null.
 * Devices must be init()ed before their partitions are read, and every initialized device is
 * closed in onDestroy.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileUtil;
import com.renbenix.plugin.substitute.common.StorageUtil;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.entity.PathBean;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @desc ：备份到本地存储或U盘
 */
public class SubBeiFenFragment extends BaseFragment {
    private View _layout;
    private ImageView iv_back;
    private ListView my_listview;
    private TextView tv_loading;//加载中
    private LinearLayout loading_ll;
    private BaseListAdapter<PathBean> mAdapter;
    private ExecutorService executorService;//写入使用
    /**
     * Backing list for the adapter. initCatalogue adds the local locations, and readDevice appends
     * one "USB存储设备" entry with an empty path for each device it reads.
     */
    private List<PathBean> plist = new ArrayList<>();

    /**
     * Action of the PendingIntent passed to requestPermission. The system broadcasts it with the
     * user's answer, and mUsbReceiver handles that broadcast.
     */
    private static final String ACTION_USB_PERMISSION = "com.renbenix.obtenix.home.USB_PERMISSION";
    /**
     * Filled by readSDFile only with entries created directly inside cFolder, not with nested
     * ones. onChoose checks it to skip names that were already written, and it is cleared when any
     * USB device is detached.
     */
    private List<UsbFile> usbFiles = new ArrayList<>();//选中的USB存储设备的直属文件列表
    /**
     * Result of the latest scan in redDeviceList. getUsbMass searches it to map the UsbDevice in a
     * permission broadcast back to its libaums wrapper.
     */
    private UsbMassStorageDevice[] storageDevices;
    /**
     * Devices on which init() was called. They are closed in onDestroy.
     */
    private List<UsbMassStorageDevice> readDevices = new ArrayList<>();//已初始化的设备


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _layout = inflater.inflate(R.layout.fragment_sub_beifen, container, false);
        my_listview = (ListView) V.f(_layout, R.id.my_listview);
        iv_back = (ImageView) V.f(_layout, R.id.iv_back);
        TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // 加载中
        loading_ll = (LinearLayout) V.f(_layout, R.id.loading_ll);
        tv_loading = (TextView) V.f(_layout, R.id.tv_loading);
        mAdapter = new BaseListAdapter<PathBean>(getOwner(), plist, R.layout
                .item_list_path) {
            @Override
            public void convert(ViewHolder holder, final PathBean item) {
                holder.setText(R.id.tv_name, "" + item.getName());
            }
        };
        my_listview.setAdapter(mAdapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        initCatalogue();
        initEvent();
        // Created after initCatalogue, but it is only used by onChoose, which runs from a list
        // click after the view is returned.
        executorService = Executors.newCachedThreadPool();//写入线程池
        return _layout;
    }

    private void initEvent() {
        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap asks for confirmation first. Nothing is created or copied unless OK is
                // pressed.
                final PathBean item = (PathBean) parent.getItemAtPosition(position);
                final ErrorDialog errorDialog = CommonUtils.showDialog(ResourceStrings.getString(R.string
                        .ensure_backup) + item.getName() + "?");
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        try {
                            tv_loading.setText(ResourceStrings.getString(R.string.backuping));
                            loading_ll.setVisibility(View.VISIBLE);
                            // The folder is built from the entry's path. For a USB entry the path
                            // is empty, so this is "/qm/backups" on the device's own file system.
                            File file = new File(item.getPath() + "/qm/backups");
                            if (!file.exists()) {
                                Log.e("sub", "file create");
                                file.mkdirs();
                            }
                            // The branch is chosen by name. Every entry from readDevice is named
                            // "USB存储设备", which contains "USB", but a local label containing "USB"
                            // would also take this branch.
                            if (item.getName().contains("USB")) {
                                //U盘
                                String oldpath = FileUtil.getOldPicFilePath();
                                File initialPath = new File(oldpath);
                                // onChoose may return before anything is copied, because it only
                                // queues the work or logs and returns. The preference below is
                                // written either way.
                                onChoose(initialPath);//读文件流，并写入到U盘
                                PreferenceUtil.getInstance().setString("photopath", item.getPath() + "/qm/backups");
                            } else {
                                //存储设备
                                FileUtil.copyFolder(FileUtil.getOldPicFilePath(), item.getPath() + "/qm/backups");
                                PreferenceUtil.getInstance().setString("photopath", item.getPath() + "/qm/backups");
                                FragmentController.getInstance().chgFragment("back");
                            }
                        } catch (Exception e) {
                            // An exception from either branch is only logged. The finally block
                            // still hides the loading overlay.
                            HostInterfaceManager.getHostApplicationItf().addlog("备份失败，异常：" + e.getMessage());
                        } finally {
                            loading_ll.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void initCatalogue() {
        // A location is listed only when it reports more than zero bytes of free space.
        if (StorageUtil.getExternaltStorageAvailableSpace() > 0) {
            plist.add(new PathBean("Sdcard", StorageUtil.getExternalStorageDirectory()));
        }
        if (StorageUtil.getSdcard2StorageAvailableSpace() > 0) {
            plist.add(new PathBean("Sdcard2", StorageUtil.getSdcard2StorageDirectory()));
        }
        if (StorageUtil.getEmmcStorageAvailableSpace() > 0) {
            plist.add(new PathBean(ResourceStrings.getString(R.string.emmc), StorageUtil.getEmmcStorageDirectory()));
        }
        if (StorageUtil.getOtherExternaltStorageAvailableSpace() > 0) {
            plist.add(new PathBean(ResourceStrings.getString(R.string.othercard), StorageUtil
                    .getOtherExternalStorageDirectory()));
        }
        // The receiver is registered before redDeviceList requests permission, so the broadcast
        // carrying the user's answer is received.
        registerReceiver();
        redDeviceList();
        // mAdapter was created in initView before this method runs, so readDevice, which is called
        // during the scan, can already update it.
        mAdapter.setData(plist);
        mAdapter.notifyDataSetChanged();
    }


    //选择的文件和目录写入到USB
    public void onChoose(final File file) {
        if (cFolder == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("未检测到U盘目录");
            return;
        }
        // Only direct children of cFolder are compared, by name. A directory with the same name
        // stops the copy. A file with the same name and the same length is skipped. A file with
        // the same name but a different length goes on to be written again.
        if (usbFiles != null) {
            for (UsbFile otgfile : usbFiles) {
                if (otgfile.getName().equals(file.getName())) {
                    if (otgfile.isDirectory()) {
                        HostInterfaceManager.getHostApplicationItf().addlog("目录" + file.getName() + "" +
                                "已存在，请删除后再试");
                        return;
                    } else {
                        if (otgfile.getLength() == file.length()) {
                            HostInterfaceManager.getHostApplicationItf().addlog(file.getName() + "已存在，不需要写入");
                            return;
                        }
                    }
                }
            }
        }
        //写入操作,子线程执行
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 读取直属目录
                readSDFile(file, cFolder);
                // readSDFile logs its failures and does not throw, so navigation back is posted to
                // the UI thread once the walk ends, even if some files failed.
                getOwner().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentController.getInstance().chgFragment("back");
                    }
                });
            }
        });
    }

    /**
     * Each successful call on a device not read before points cFolder at this device's root and
     * appends another "USB存储设备"
     * entry. A null device or one without partitions fails inside the try and is only logged.
     */
    private void readDevice(UsbMassStorageDevice device) {
        // Devices already initialized are skipped, so repeated scans after each attach broadcast
        // do not init the same device twice or add it to the list again.
        if (device != null && isDeviceRead(device.getUsbDevice())) {
            return;
        }
        // before interacting with a device you need to call init()!
        try {
            device.init();
            // The device is recorded right after init() and before its partitions are read. If the
            // partition lookup below throws, the device is still closed in onDestroy.
            readDevices.add(device);
            // only uses the first partition on the device
            FileSystem currentFs = device.getPartitions().get(0).getFileSystem();
            UsbFile root = currentFs.getRootDirectory();
            String label = currentFs.getVolumeLabel();
            HostInterfaceManager.getHostApplicationItf().addlog("正在读取U盘" + label);
            // Each device that is read overwrites cFolder, so with two sticks the one read last
            // becomes the write target.
            cFolder = root;
            plist.add(new PathBean("USB存储设备", ""));
            mAdapter.setData(plist);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            HostInterfaceManager.getHostApplicationItf().addlog("读取失败，异常：" + e.getMessage());
        }
    }

    private UsbMassStorageDevice getUsbMass(UsbDevice device) {
        // Linear search over the latest scan. It returns null if the device was not present when
        // redDeviceList last ran.
        for (int i = 0; i < storageDevices.length; i++) {
            if (device.equals(storageDevices[i].getUsbDevice())) {
                return storageDevices[i];
            }
        }
        return null;
    }

    private boolean isDeviceRead(UsbDevice usbDevice) {
        for (UsbMassStorageDevice d : readDevices) {
            if (usbDevice.equals(d.getUsbDevice())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Copies the stream in 8192-byte chunks until read returns -1. The output is closed before the
     * input, both are closed even when a write throws, and the IOException is passed on to
     * saveSDFile2OTG.
     */
    private void redFileStream(OutputStream uos, InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = inputStream.read(buffer)) != -1) {
                uos.write(buffer, 0, count);
            }
            uos.flush();
        } finally {
            try {
                uos.close();
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Root directory of the first partition of the device read last. It is set by readDevice and
     * set to null by any detach broadcast.
     */
    private UsbFile cFolder;//操作的文件夹


    /**
     * Mirrors the local tree under target depth-first. Only items created directly in cFolder,
     * checked by reference, go into usbFiles. Example: copying "pics" that holds "a.jpg" creates
     * "pics" in cFolder and records it, then creates "a.jpg" inside "pics" without recording it.
     */
    private void readSDFile(File source, UsbFile target) {
        if (source.isDirectory()) {
            try {
                UsbFile newdirectory = target.createDirectory(source.getName());
                if (target == cFolder) {
                    usbFiles.add(newdirectory);
                }
                File[] newsource = source.listFiles();
                // listFiles returns null when the directory cannot be read. The directory already
                // created on the stick stays empty.
                if (newsource == null) {
                    HostInterfaceManager.getHostApplicationItf().addlog("读取目录" + source.getName() + "失败");
                    return;
                }
                // loop over all its children
                for (int i = 0; i < newsource.length; i++) {
                    readSDFile(newsource[i], newdirectory);
                }
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("创建目录" + source.getName() + "时,IO异常");
            }
        } else {
            try {
                UsbFile file = target.createFile(source.getName());
                if (target == cFolder) {
                    usbFiles.add(file);
                }
                saveSDFile2OTG(file, source);
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("创建文件" + source.getName() + "时,IO异常");
            }
        }
    }

    /**
     * filesource is the UsbFile being written, and target is the local file being read.
     */
    private void saveSDFile2OTG(final UsbFile filesource, File target) {
        try {
            FileInputStream uis = new FileInputStream(target);
            OutputStream uos = new UsbFileOutputStream(filesource);
            redFileStream(uos, uis);
            HostInterfaceManager.getHostApplicationItf().addlog("文件" + target.getName() + "已写入U盘");
        } catch (final Exception e) {
            // On any failure, including a source file that cannot be opened, the UsbFile already
            // created is deleted on the UI thread so no partial copy remains under its name.
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostInterfaceManager.getHostApplicationItf().addlog("写入" + e.getMessage() +
                            "出错,执行删除");
                    try {
                        filesource.delete();
                    } catch (IOException e1) {
                        HostInterfaceManager.getHostApplicationItf().addlog("删除" + filesource.getName() + "失败");
                    }
                }
            });
        }
    }


    //注册广播，监听设备插拔
    private void registerReceiver() {
        HostInterfaceManager.getHostApplicationItf().addlog("申请USB权限...");
        IntentFilter filter = new IntentFilter();
        // The same receiver is registered twice, once per filter. A single unregisterReceiver in
        // onStop removes both registrations.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getOwner().registerReceiver(mUsbReceiver, filter);
        IntentFilter filter1 = new IntentFilter(ACTION_USB_PERMISSION);
        getOwner().registerReceiver(mUsbReceiver, filter1);
    }


    /**
     * 初次读取USB设备，申请Usb设备访问权限
     */

    private void redDeviceList() {
        HostInterfaceManager.getHostApplicationItf().addlog("开始读取设备列表...");
        UsbManager usbManager = (UsbManager) getOwner().getSystemService(Context.USB_SERVICE);
        storageDevices = UsbMassStorageDevice.getMassStorageDevices(getOwner());
        // One PendingIntent is shared by all devices. The system adds EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED to the broadcast it sends for each request.
        PendingIntent pi = PendingIntent.getBroadcast(getOwner(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        for (UsbMassStorageDevice device : storageDevices) {
            if (usbManager.hasPermission(device.getUsbDevice())) {
                HostInterfaceManager.getHostApplicationItf().addlog("检测到有权限，直接读取");
                readDevice(device);

            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("检测到设备，但是没有权限，进行申请");
                usbManager.requestPermission(device.getUsbDevice(), pi);
            }
        }
        // With no devices the loop does nothing, and only this message is logged.
        if (storageDevices.length == 0) {
            HostInterfaceManager.getHostApplicationItf().addlog("未检测到有任何存储设备插入");
        }
    }


    // 监听U盘
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // 插入了USB设备，申请权限
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usbDevice != null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("接收到存储设备插入广播，尝试读取");
                        // Rescans every device; devices already read are skipped by readDevice.
                        redDeviceList();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED://拔出U盘
                    UsbDevice usbDevice1 = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usbDevice1 != null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("接收到存储设备拔出广播");
                        // usbFiles and cFolder are reset whichever device was detached. Only the
                        // matching initialized device is closed, and the list is walked backwards
                        // so remove(i) does not skip an element.
                        usbFiles.clear();
                        cFolder = null;
                        for (int i = readDevices.size() - 1; i >= 0; i--) {
                            if (usbDevice1.equals(readDevices.get(i).getUsbDevice())) {
                                readDevices.remove(i).close();
                            }
                        }
                    }
                    break;
                case ACTION_USB_PERMISSION:
                    HostInterfaceManager.getHostApplicationItf().addlog("接收到自定义广播");
                    UsbDevice usbDevice3 = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // 用户是否允许了对此设备的访问
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice3 != null) {
                            HostInterfaceManager.getHostApplicationItf().addlog("用户已授权，可以进行读取操作");
                            // If the device is not in the latest scan, getUsbMass returns null and
                            // readDevice only logs the failure.
                            readDevice(getUsbMass(usbDevice3));
                        } else {
                            HostInterfaceManager.getHostApplicationItf().addlog("未获取到设备信息");
                        }
                    } else {
                        HostInterfaceManager.getHostApplicationItf().addlog("用户未授权，读取失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is set to null after it is unregistered, so a second onStop does not
        // unregister it again. It is registered again only if initView runs initCatalogue again.
        if (mUsbReceiver != null) {//释放广播接收器
            getOwner().unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes every device that was initialized and is still attached. Devices closed on detach
        // were already removed from the list.
        for (UsbMassStorageDevice device : readDevices) {
            device.close();
        }
        readDevices.clear();
    }

    @Override
    public String getRealName() {
        return "SubBeiFen";
    }
}
