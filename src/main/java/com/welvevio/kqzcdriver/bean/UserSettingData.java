/*
 * Three settings held as strings rather than booleans, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class UserSettingData {

    public String autoAccept;   //自动接单
    public String openVoice;    //语音播报
    public String systemAssign; //系统派单
}
