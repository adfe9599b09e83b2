/*
 * Startup screen that hides the top bar and prints whether the app's local database file exists
 * and how large it is. After 1.5 seconds it makes sure the "webserviceurl" config value is set,
 * then opens MainView. The two static directory paths are read by other screens; LoginView passes
 * updatenPath to its update task.
 */
package com.quaralia.androidphone.mobileoa.ui.init;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.phoneutil.Service;
import com.quaralia.androidphone.mobileoa.ui.main.MainView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.io.File;

/**
 * Init 初始化页面
 */
public class InitView extends SuperPhonePage
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.initview, "初始化页");
        getRlTopBar().setVisibility(View.GONE);
        // 打印数据库大小
        String FrameDBPath = "data/data/%s/database/mobileoadb";
        // The %s placeholder is filled with this app's package name, so the path points inside the
        // app's own data directory.
        FrameDBPath = String.format(FrameDBPath, PhoneHelp.getPackageName(this));
        File dbFile = new File(FrameDBPath);
        if (dbFile.exists())
        {
            System.out.println("数据库大小：" + dbFile.length());
        }
        else
        {
            System.out.println("数据库不存在");
        }
        // 1.5秒后进入主页
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A default is written only when the value is empty, so a URL that is already
                // stored is kept on every later start.
                if (dbUtil.getConfigValue("webserviceurl").equals(""))
                {
                    // A WebServiceType resource of "1" selects the app_webservice_java URL; any
                    // other value selects app_webservice_dnet.
                    if (getString(R.string.WebServiceType).equals("1"))
                        dbUtil.setConfigValue("webserviceurl", getString(R.string.app_webservice_java));
                    else
                        dbUtil.setConfigValue("webserviceurl", getString(R.string.app_webservice_dnet));
                }
                Service.intentViewFinish(InitView.this, MainView.class);
            }
        }, 1500);
    }

    /* 附件下载目录 */
    public static String attachdownMainPath = "/sdcard/mobileoa/attachdownload/";

    /* 客户端更新目录 */
    public static String updatenPath = "/sdcard/mobileoa/update/";

}
