/*
 * Uploads every file in the app's log directory and ini directory to the FTP server whose settings
 * are stored in string resources, working on a background thread. A Handler on the main looper
 * shows a toast when the upload starts and another when every file has been sent. Each file is
 * passed to Ftp.ftpUpload under a remote name built from the device identity, the app version and
 * the file name.
 */
package com.renbenix.obtenix.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.face2face.home.R;
import com.renbenix.util.LocalFilePreference;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;

import java.io.File;

public class UploadLogUtil {
    public static void uploadLog(final Activity activity) {
        // Bound to the main looper so that toasts requested from the worker thread run on the UI
        // thread; what 1 means started and 2 means finished.
        final Handler handler = new Handler(MyApplication.application.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                case 1:
                    // A null activity gives no toast.
                    if(activity != null){
                        Utilities.showToast(MyApplication.application.getString(R.string.begin_uploadlog), activity);       
                    }
                    break;
                case 2:
                    if(activity != null){
                        Utilities.showToast(MyApplication.application.getString(R.string.end_uploadlog), activity);       
                    }
                    break;
                }
            }
        };
        // Read on the calling thread before the worker starts and then captured by the runnable.
        final String phoneNo = PreferenceUtil.getInstance().getIdentity();
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {     
                handler.sendEmptyMessage(1);
                String fileName = null;
                Ftp ftp = new Ftp();
                
                // 获取log文件目录
                File logDir = MyApplication.application.getLogFileDir();
                // 获取ini文件目录
                String folderName = null; 
                try {
                    folderName = MyApplication.application.getString(R.string.FolderName);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               // Falls back to a fixed folder name when the resource is missing or empty.
               if(folderName == null || folderName.equals("")){
                   folderName = "renbenix";        
               } 
               File iniDir = LocalFilePreference.getIniFileDir(folderName);
                
                // 获取手机上的app版本号(去掉最后一段)
               String version = "";
               PackageManager pm = MyApplication.application.getPackageManager();             
               try {
                   PackageInfo pinfo = pm.getPackageInfo(MyApplication.application.getPackageName(), 0);
                   String fullVersion = pinfo.versionName;
                   // Drops the last dot-separated part, so "2.3.15" becomes "2.3"; if the package
                   // lookup fails, version stays "".
                   version = fullVersion.substring(0, fullVersion.lastIndexOf("."));
               }catch (PackageManager.NameNotFoundException e) {
                   e.printStackTrace();
               }
              
                // 上传log文件
                boolean uploaded = true;
                File[] logFiles = logDir.listFiles();
                for(File file : logFiles){
                    // For example, identity "X", version "2.3" and file "app.log" give
                    // "U_X_2.3_app.log".
                    String remoteName = "U_" + phoneNo + "_" + version + "_" + file.getName();
                    // Starts with "/" because Ftp builds the local path as dir + fileName with no
                    // separator of its own.
                    fileName = "/" + file.getName();
                    // Opens a new connection for each file; the empty remotePath is passed to both
                    // makeDirectory and changeWorkingDirectory.
                    uploaded &= "1".equals(ftp.ftpUpload(MyApplication.application.getString(R.string.MASTSERVER_IP), MyApplication.application.getString(R.string.FTPPort), MyApplication.application.getString(R.string.FTPUserName), MyApplication.application.getString(R.string.FTPPassWord), "", logDir , fileName , remoteName ));
                } 
                
                // 上传ini文件
                File[] iniFiles = iniDir.listFiles();
                for(File file : iniFiles){
                    String remoteName = "U_" + phoneNo + "_" + version + "_" + file.getName();
                    fileName = "/" + file.getName();
                    uploaded &= "1".equals(ftp.ftpUpload(MyApplication.application.getString(R.string.MASTSERVER_IP), MyApplication.application.getString(R.string.FTPPort), MyApplication.application.getString(R.string.FTPUserName), MyApplication.application.getString(R.string.FTPPassWord), "", iniDir , fileName , remoteName ));
                }
                // Sends the finished message only when every log and ini file was reported as
                // stored.
                if (uploaded) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        uploadThread.start();
    }
}
