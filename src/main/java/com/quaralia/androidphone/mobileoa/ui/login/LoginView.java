/*
 * Login screen that checks the user's credentials and remembers the user's choices. On create it
 * clears the logged-in flag, starts the client update task and binds the widgets. Each resume
 * refills the login id, the remembered password and the login-history suggestions from the config
 * store, and logs in at once when auto-login is on. login() starts a LoginCheckTask, whose result
 * comes back through refreshUI and is matched by task id. On success it opens MainView and stores
 * the user details and checkbox choices that the next onResume reads back.
 */
package com.quaralia.androidphone.mobileoa.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.login.task.LoginCheckTask;
import com.quaralia.androidmobile.bizlogic.update.task.UpdateTask;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.phoneutil.Service;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.main.MainView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;
import com.quaralia.androidphone.mobileoa.ui.sysconfig.SysConfigView;

import java.util.HashMap;

public class LoginView extends SuperPhonePage
{
    /**
     * The states of these boxes are stored as "rempass" and "autologin" only after a successful
     * login.
     */
    private CheckBox cbRempsw, cbAutoLogin;
    private Button btLogin;
    private AutoCompleteTextView etLoginId;
    private EditText etPassword;
    private TextView tvVersion;
    /**
     * These ids are returned by startTask, and refreshUI compares against them to tell which task
     * a result belongs to.
     */
    private long checkLoginTaskId, updateClientTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dbUtil.setConfigValue("isLogin", "0"); // 重置本地已登陆标志
        // 检查客户端更新
        HashMap<String, Object> params = getPassMap();
        params.put("updatepath", InitView.updatenPath);
        // The update task starts before the layout is set; refreshUI only prints its result.
        updateClientTaskId = new UpdateTask(this, params).startTask();

        addContentViewAndTitle(R.layout.loginview, "登录");

        tvVersion = (TextView) findViewById(R.id.tvVersion);
        getIvLeft().setVisibility(View.GONE);
        btLogin = (Button) findViewById(R.id.btLogin);
        btLogin.setOnClickListener(this);
        cbRempsw = (CheckBox) findViewById(R.id.cbRempsw);
        cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
        etLoginId = (AutoCompleteTextView) findViewById(R.id.etLoginId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // The right bar button becomes the settings entry, and onClick opens SysConfigView for it.
        getBtRight().setVisibility(View.VISIBLE);
        getBtRight().setText("设置");
        tvVersion.setText(PhoneHelp.getVersionName(this));

        dbUtil.setConfigValue("isWrite", "0");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        dbUtil.setConfigValue("isLogin", "0"); // 重置本地已登陆标志
        // The "loginid" value is written by refreshUI after the last successful login.
        etLoginId.setText(dbUtil.getConfigValue("loginid"));
        // The saved password is filled in only when "rempass" is "1"; otherwise the field keeps
        // whatever it already holds.
        if (dbUtil.getConfigValue("rempass").equals("1"))
        {
            String upw = dbUtil.getConfigValue("pw_un");
            etPassword.setText(upw);
            cbRempsw.setChecked(true);
        }
        // The suggestions come from the login history, which refreshUI updates with the trimmed id
        // on each successful login.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.autocompleteview_list_item, dbUtil.getLoginHistoryInfo());
        etLoginId.setAdapter(adapter);
        // Auto-login runs on every resume, including a return from the settings screen. If either
        // field is blank, login() only shows the warning toast.
        if (dbUtil.getConfigValue("autologin").equals("1"))
        {
            cbAutoLogin.setChecked(true);
            login();
        }
        else
        {
            cbAutoLogin.setChecked(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // The check compares view references, so only this screen's own login button and right bar
        // button are handled.
        if (v == btLogin)
        {
            login();
        }
        else if (v == getBtRight())
        {
            Service.intentView(this, SysConfigView.class);
        }
    }

    private void login()
    {
        // The emptiness check uses trimmed text, so input made only of spaces is rejected. The
        // values sent on a later line are not trimmed, however.
        if (etLoginId.getText().toString().trim().length() == 0 || etPassword.getText().toString().trim().length() == 0) // 是否为空判断

        {
            ToastUtil.toastWorning(this, "用户名和密码不能为空！");
        }
        else
        {
            showDialogMiddle("正在验证身份...");
            HashMap<String, Object> params = getPassMap();
            params.put("loginid", etLoginId.getText().toString());
            params.put("password", etPassword.getText().toString());
            // The task returns at once, and its outcome arrives later in refreshUI under
            // checkLoginTaskId.
            checkLoginTaskId = new LoginCheckTask(this, params).startTask();
        }
    }

    @Override
    public void refreshUI(long taskId, Object obj)
    {
        super.refreshUI(taskId, obj);
        // Results whose id matches neither task are handled only by the superclass call above.
        if (taskId == checkLoginTaskId)
        {
            // When validateXML fails, this method shows no message of its own.
            if (validateXML(obj))
            {
                String bs = obj.toString();
                String UserArea = StringHelp.getXMLAttOut(bs, "UserArea");
                // UserLogin is read from the extracted UserArea fragment and compared
                // case-insensitively, so "True" or "TRUE" also count as success.
                if (StringHelp.getXMLAtt(UserArea, "UserLogin").equalsIgnoreCase("true"))
                {
                    Intent it = new Intent(LoginView.this, MainView.class);
                    // The mail and pending-item counts are passed to MainView as strings, exactly
                    // as they appear in the response.
                    it.putExtra("NewMailsCount", StringHelp.getXMLAtt(UserArea, "NewMailsCount"));
                    it.putExtra("NewWaitHandleCount", StringHelp.getXMLAtt(UserArea, "NewWaitHandleCount"));
                    startActivity(it);
                    // The activity finishes before the data is saved, but the rest of this method
                    // still runs and stores everything below.
                    LoginView.this.finish();

                    // This local helper hides the inherited dbUtil field for the rest of the
                    // block.
                    DBFrameUtil dbUtil = new DBFrameUtil(this);
                    // 2.1保存本地已登陆标志
                    dbUtil.setConfigValue("isLogin", "1");
                    // 2.2 更新登录历史
                    dbUtil.updateLoginHistory(etLoginId.getText().toString().trim());
                    // 2.2 记录userguid,displayname
                    String userguid = StringHelp.getXMLAtt(bs, "UserGuid");
                    // UserGuid, UserDisplayName and BaseOuGuid are read from the whole response,
                    // not from the UserArea fragment.
                    dbUtil.setConfigValue("userguid", userguid);
                    String UserDisplayName = StringHelp.getXMLAtt(bs, "UserDisplayName");
                    dbUtil.setConfigValue("displayname", UserDisplayName);
                    String BaseOuGuid = StringHelp.getXMLAtt(bs, "BaseOuGuid");
                    dbUtil.setConfigValue("BaseOuGuid", BaseOuGuid);
                    // The login id is stored untrimmed here, while the history entry above uses
                    // the trimmed value.
                    dbUtil.setConfigValue("loginid", etLoginId.getText().toString());
                    // 2.3 保存密码
                    if (cbRempsw.isChecked())
                    {
                        dbUtil.setConfigValue("rempass", "1");
                        // onResume reads "rempass" and "pw_un" back to refill the password field.
                        dbUtil.setConfigValue("pw_un", etPassword.getText().toString());
                    }
                    else
                    {
                        dbUtil.setConfigValue("rempass", "0");
                        // Clearing "pw_un" means that an unchecked box leaves no stored password
                        // for onResume to restore.
                        dbUtil.setConfigValue("pw_un", "");
                    }
                    // 2.4 保存是否自动登陆
                    if (cbAutoLogin.isChecked())
                    {
                        // A stored "1" makes onResume log in immediately the next time this screen
                        // is shown.
                        dbUtil.setConfigValue("autologin", "1");
                    }
                    else
                    {
                        dbUtil.setConfigValue("autologin", "0");
                    }
                }
                else
                {
                    // This branch covers a well-formed response in which UserLogin is not "true".
                    ToastUtil.toastWorning(this, "用户名或密码错误!");
                }
            }
        }
        else if (taskId == updateClientTaskId)
        {
            // The update result is only printed; it is matched by updateClientTaskId from
            // onCreate.
            System.out.println(obj.toString()); // 检查更新返回信息
        }
    }
}
