/*
 * Provides one shared, lazily created instance whose public fields any caller can read or
 * overwrite; its strings start as null and selectedPostion starts at 0.
 */
package com.belmevio.utils;

public class ConfigurationParameter {
    static ConfigurationParameter m_instance;

    public static synchronized ConfigurationParameter getInstance() {
        if (m_instance == null) {
            m_instance = new ConfigurationParameter();
        }
        return m_instance;
    }

    public String UserID;
    public String Name,MobileNo,Department,SelectedRadio,radioFlag,rateCnt,BranchId,UserName,backflag;
    public int selectedPostion;

}
