package com.face2face.server;

import com.face2face.home.R;
import com.renbenix.obtenix.MyApplication;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Replacement for the FTP server that takes the app's uploaded logs and call videos: Apache FtpServer on the
 * address, port and account of the app's settings (R.string.MASTSERVER_IP, FTPPort, FTPUserName, FTPPassWord),
 * the files kept in a temporary folder.
 */
public final class LocalFtp {
    private static File root;

    private LocalFtp() {
    }

    static synchronized void start() throws IOException {
        if (root != null) return;
        File home = Files.createTempDirectory("ftp").toFile();
        // the folder on the app server where the call videos go (MyApplication.uploadRecordVideo)
        new File(home, "home/renbenix/appserver/video").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(MyApplication.application.getString(R.string.MASTSERVER_IP));
        listener.setPort(Integer.parseInt(MyApplication.application.getString(R.string.FTPPort)));
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(MyApplication.application.getString(R.string.FTPUserName));
        user.setPassword(MyApplication.application.getString(R.string.FTPPassWord));
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            factory.getUserManager().save(user);
            factory.createServer().start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        root = home;
    }

    /** The files uploaded into a folder of the server (its root for "/"). */
    public static File[] files(String folder) {
        File[] f = new File(root, folder).listFiles(File::isFile);
        return f == null ? new File[0] : f;
    }
}
