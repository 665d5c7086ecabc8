package com.renbenix.common.c2c;

import com.renbenix.common.Notification;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote settings of a device (timers, auto answer, ring, abnormal reminder), exchanged between
 * phone and device.
 */
public class RemoteSettingNotification extends Notification {
    private List<RemoteTimer> timerlst = new ArrayList<RemoteTimer>();
    private int iAutoAnswerNum;
    private int bCallringring;
    private ExceptionRemind exceptionObj;
    private boolean bAutoAnswer;

    public boolean isbAutoAnswer() {
        return bAutoAnswer;
    }

    public int isbCallringring() {
        return bCallringring;
    }

    public ExceptionRemind getExceptionObj() {
        return exceptionObj;
    }

    public int getiAutoAnswerNum() {
        return iAutoAnswerNum;
    }

    public List<RemoteTimer> getTimerlst() {
        return timerlst;
    }

    public void setbAutoAnswer(boolean bAutoAnswer) {
        this.bAutoAnswer = bAutoAnswer;
    }

    public void setbCallringring(int bCallringring) {
        this.bCallringring = bCallringring;
    }

    public void setExceptionObj(ExceptionRemind exceptionObj) {
        this.exceptionObj = exceptionObj;
    }

    public void setiAutoAnswerNum(int iAutoAnswerNum) {
        this.iAutoAnswerNum = iAutoAnswerNum;
    }

    public void setTimerlst(List<RemoteTimer> timerlst) {
        this.timerlst = timerlst;
    }
}
