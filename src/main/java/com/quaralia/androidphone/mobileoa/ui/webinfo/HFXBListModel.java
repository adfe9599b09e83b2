/*
 * Holds one row of the HFXB list as filled by XMLUtil.DomAnalysisCommon.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

public class HFXBListModel {
    public String HistoryGuid, title, PostDate, PostUserName;
}
