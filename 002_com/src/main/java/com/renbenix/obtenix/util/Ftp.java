/*
 * Uploads one local file to an FTP server with Apache Commons Net and reports how it went. The
 * no-argument ftpUpload reads its settings from the instance fields and returns "1" or "0". The
 * parameter overload of ftpUpload does the same but stores dir + fileName under the remote name
 * fakeFile. The static ftpUpload2 first compares sizes with any existing remote file, then skips,
 * resumes or re-sends it and returns an UploadStatus. Each call opens its own FTPClient and
 * disconnects in finally, so calls share no connection.
 */
package com.renbenix.obtenix.util;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.obtenix.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp {
    /**
     * Outcomes of ftpUpload2 only; the String-returning uploads report just "1" or "0".
     */
    public static enum UploadStatus {
        Create_Directory_Fail, // 远程服务器相应目录创建失败
        Create_Directory_Success, // 远程服务器闯将目录成功
        Upload_New_File_Success, // 上传新文件成功
        Upload_New_File_Failed, // 上传新文件失败
        File_Exits, // 文件已经存在
        Remote_Bigger_Local, // 远程文件大于本地文件
        Upload_From_Break_Success, // 断点续传成功
        Upload_From_Break_Failed, // 断点续传失败
        FAILED_UNKNOW_REASON, // 未上传到服务器的未知原因
        Delete_Remote_Faild; // 删除远程文件失败
    }

	public String url;
	public String port;
	public String username;
	public String password;
	public String remotePath;
	/**
	 * Joined to fileName by plain string concatenation, so one of the two must supply the path
	 * separator.
	 */
	public String fileNamePath;
	public String fileName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getFileNamePath() {
		return fileNamePath;
	}

	public void setFileNamePath(String fileNamePath) {
		this.fileNamePath = fileNamePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Every field must be set before this call; a non-numeric port throws NumberFormatException,
	 * which the IOException handler does not catch.
	 */
	public String ftpUpload() {
		boolean result = false;
		String value = "0";
		FTPClient ftp = new FTPClient();
		int reply;

		try {
			ftp.connect(url, Integer.parseInt(port));
			result = ftp.login(username, password);
			reply = ftp.getReplyCode();
			// Both the login result and the last reply code must be positive; otherwise nothing is
			// sent and "0" is returned.
			if (result && FTPReply.isPositiveCompletion(reply)) {
				// The result of makeDirectory is ignored, so an already existing directory does
				// not stop the upload.
				ftp.makeDirectory(remotePath);
				ftp.changeWorkingDirectory(remotePath);
				ftp.setBufferSize(1024);
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.setControlEncoding("UTF-8");
				// Passive mode is set before storeFile, so the client opens the data connection.
				ftp.enterLocalPassiveMode();

				FileInputStream in = new FileInputStream(fileNamePath + fileName);

				if (ftp.storeFile(fileName, in)) {
					value = "1";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// I/O failures are rethrown unchecked, whereas the parameter overload only logs them
			// and returns "0".
			throw new RuntimeException("FTP client error", e);
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw new RuntimeException("close ftp error", ioe);
			}
		}
		return value;
	}

	/**
	 * A File passed as dir becomes its path string in dir + fileName, so fileName starts with "/"
	 * to form the local path.
	 */
	public static void main(String[] args) {
		File f = new File("d://");
		Ftp ftp = new Ftp();

		ftp.ftpUpload2("203.0.113.10", 21, "FTP_USER", "FTP_PASSWORD", "/home/example/appserver/video/", f,
		        "/log.txt", "log.txt");
	}

	/**
	 * 断开与远程服务器的连接
	 * 
	 * @throws IOException
	 */
	private static void disconnect(FTPClient ftpClient) throws IOException {
	    // Checks isConnected first, so it can also be called on a client whose login failed.
	    if(ftpClient.isConnected()) {
	        ftpClient.disconnect();
	    }
	}

	/**
	 * 与远程ftp服务器建立连接
	 * 
	 * @return 登录成功的客户端，否则为 null
	 * @throws IOException
	 */
	private static FTPClient connect(String hostname, int port, String username, String password) throws IOException {
		// Returns null, after disconnecting, when either the greeting reply is not positive or the
		// login is refused.
		FTPClient ftp = new FTPClient();
		ftp.connect(hostname, port);
		if (FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			if (ftp.login(username, password)) {
				return ftp;
			}
		}
		disconnect(ftp);
		return null;
	}

	/**
	 * The local file is dir + fileName. It is stored as fakeFile inside remotePath, and remotePath
	 * + fakeFile is the name used for listing and deleting.
	 */
	public static UploadStatus ftpUpload2(String hostname, int port, String username, String password, String remotePath,
	        File dir, String fileName, String fakeFile) {
	    HostInterfaceManager.getHostApplicationItf().addlog("ftp2:" + hostname);
		FTPClient ftpClient = null;
		// Stays FAILED_UNKNOW_REASON when an exception escapes before a status is assigned,
		// because the catch only logs.
		UploadStatus result = UploadStatus.FAILED_UNKNOW_REASON;
		try {
			ftpClient = connect(hostname, port, username, password);
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			String remoteFileName = remotePath + fakeFile;
			ftpClient.changeWorkingDirectory(remotePath);
			FTPFile[] remoteFiles = ftpClient.listFiles(remoteFileName);
			// Exactly one listing entry is taken to mean the remote file exists; zero or several
			// entries fall to a plain upload.
			if (remoteFiles.length == 1) {
			    // 如果远程机器上存在同名文件并大小一致，则不上传。
				FTPFile remoteFile = remoteFiles[0];
				long remoteSize = remoteFile.getSize();
				File f = new File(dir + fileName);
				long localSize = f.length();
				// Only a smaller remote file is resumed. For example, with a remote size of 400
				// and a local size of 1000, 400 bytes are skipped, the restart offset is set to
				// 400, and the remaining 600 bytes are sent.
				if (remoteSize == localSize) {
					result = UploadStatus.File_Exits;
					return result;
				} else if (remoteSize > localSize) {
					result = UploadStatus.Remote_Bigger_Local;
					return result;
				}

				// 尝试移动文件内读取指针,实现断点续传
				InputStream in = new FileInputStream(f);
				// skip may return fewer bytes than requested; the restart offset is then never set
				// and the code goes on to delete and re-upload.
				if (in.skip(remoteSize) == remoteSize) {
					ftpClient.setRestartOffset(remoteSize);
					if (ftpClient.storeFile(fakeFile, in)) {
						result = UploadStatus.Upload_From_Break_Success;
						return result;
					}
				}

				// 如果断点续传没有成功，则删除服务器上文件，重新上传
				if (!ftpClient.deleteFile(remoteFileName)) {
					result = UploadStatus.Delete_Remote_Faild;
					return result;
				}
				// A fresh stream is opened because the earlier stream has already been advanced by
				// skip.
				InputStream tmpIn = new FileInputStream(f);
				if (ftpClient.storeFile(fakeFile, tmpIn)) {
					result = UploadStatus.Upload_New_File_Success;
				} else {
					result = UploadStatus.Upload_New_File_Failed;
				}
				tmpIn.close();
			} else {
				InputStream in = new FileInputStream(dir + fileName);
				if (ftpClient.storeFile(fakeFile, in)) {
					result = UploadStatus.Upload_New_File_Success;
				} else {
					result = UploadStatus.Upload_New_File_Failed;
				}
				in.close();
			}
		} catch (Exception e) {
			// Logs through the application object and returns whatever status has been reached so
			// far.
			MyApplication.application.addLog("FTP client error:" + e.getMessage());
		} finally {
			if (ftpClient != null) {
				try {
					disconnect(ftpClient);
				} catch (IOException ioe) {
					MyApplication.application.addLog("close ftp error " + ioe.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Returns "1" only when the login, the reply code and storeFile all succeed; connection and
	 * transfer errors are logged and give "0".
	 */
	public String ftpUpload(String hostname, String port, String username, String password, String remotePath, File dir,
			String fileName, String fakeFile) {
		boolean result = false;
		String value = "0";
		FTPClient ftp = new FTPClient();

		try {
			ftp.connect(hostname, Integer.parseInt(port));
			result = ftp.login(username, password);
			int reply = ftp.getReplyCode();
			if (result && FTPReply.isPositiveCompletion(reply)) {
				ftp.makeDirectory(remotePath);
				ftp.changeWorkingDirectory(remotePath);
				ftp.setBufferSize(1024);
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.setControlEncoding("UTF-8");
				ftp.enterLocalPassiveMode();

				FileInputStream in = new FileInputStream(dir + fileName);

				if (ftp.storeFile(fakeFile, in)) {
					value = "1";
				}
			}
		} catch (IOException e) {
			MyApplication.application.addLog("FTP client error:" + e.getMessage());
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException ioe) {
				MyApplication.application.addLog("close ftp error " + ioe.getMessage());
			}
		}
		return value;
	}
}
