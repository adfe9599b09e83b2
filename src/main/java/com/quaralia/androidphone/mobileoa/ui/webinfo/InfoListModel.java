/*
 * Holds the fields of one information list entry as plain public strings.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

/**
 * 信息实体类
 */
public class InfoListModel
{
    public String UrlName, InfoID, Title, InfoDate, HeadNewsAttachGuid, InfoType, IsHavePic;
    
}
