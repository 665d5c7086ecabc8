/*
 * Holds a count and a list of ListBean entries. Each entry carries message fields (id, text, type,
 * send time), file fields (name, relative path, URL, length) and a user type. There are only
 * accessors, so an entry keeps whichever fields were set and leaves the rest null or 0.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class HistoryTextBean {

    /**
     * count is set on its own and never derived from list, so it can differ from list.size(); list
     * stays null until setList is called.
     */
    private int count;

    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        /**
         * fileName, fileRelativePath and fileUrl are separate strings, and none is built from
         * another, so changing one leaves the others as they were.
         */
        private String fileName;
        private String fileRelativePath;
        private String fileUrl;
        private int length;
        private String msgId;
        private String msgText;
        /**
         * msgType and userType are bare ints with no named values here, and they read 0 when never
         * set, which is the same as an explicit 0.
         */
        private int msgType;
        private String sendTime;
        private int userType;

        public String getFileName() {
            return fileName;
        }

        public String getFileRelativePath() {
            return fileRelativePath;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public int getLength() {
            return length;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getMsgText() {
            return msgText;
        }

        public int getMsgType() {
            return msgType;
        }

        public String getSendTime() {
            return sendTime;
        }

        public int getUserType() {
            return userType;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileRelativePath(String fileRelativePath) {
            this.fileRelativePath = fileRelativePath;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setMsgText(String msgText) {
            this.msgText = msgText;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }
}
