/*
 * Lists the feedback entries of one mail, given by the MailGuid intent extra, and lets the user
 * add a new entry through a dialog. getData starts the list task, and refreshUI puts the parsed
 * result into feedBackList, which the adapter reads. Adding an entry starts a second task whose
 * success calls getData again, so the whole list reloads. The "反馈" button is made visible only
 * when NeedTaskMonitor is not END_TASK_MAIL.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.mail.model.FeedBackInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_AddFeedBackTask;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_GetFeedBackListTask;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailFeedBackListView extends SuperPhonePage {
    ListView lv;
    String MailGuid;
    /**
     * Ids from startTask. refreshUI compares against them to tell the list result from the add
     * result.
     */
    long getMailFeedBackListTaskId;
    long addMailFeedBackTaskId;
    /**
     * Starts empty, so the adapter shows no rows before the first result arrives.
     */
    List<FeedBackInfoModel> feedBackList = new ArrayList<FeedBackInfoModel>();
    LVAdapter adapter = new LVAdapter();

    /**
     * 创建页面，加载布局
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.mail_feedback_list, "邮件信息反馈");

        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        // The button gets its text and listener here, but it is only made visible below.
        getBtRight().setText("反馈");
        getBtRight().setOnClickListener(this);

        MailGuid = getIntent().getStringExtra("MailGuid");

        String NeedTaskMonitor = getIntent().getStringExtra("NeedTaskMonitor");

        // Calling equals on the constant also covers a missing extra: a null NeedTaskMonitor still
        // shows the button.
        if (!MailInBoxDetailView.END_TASK_MAIL.equals(NeedTaskMonitor)) {
            getBtRight().setVisibility(View.VISIBLE);
        }

        lv.setAdapter(adapter);
        getData();
    }

    /**
     * 重写ItemClick方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (position == feedBackList.size()) {

        }
    }

    /**
     * 调用父类的click方法,并弹出添加反馈信息的对话框
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getBtRight()) {
            View view = getInflater().inflate(R.layout.mail_add_feedback, null);
            final EditText et = (EditText) view.findViewById(R.id.mail_add_feedback_content);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.mail_add_feedback_istips);

            // The negative button is labelled "添加" and submits the entry; the positive button is
            // "取消" and only dismisses the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("处理意见添加").setView(view).setNegativeButton("添加", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    String FeedBackContent = et.getText().toString();
                    String NotcieOtherUser;
                    // The checkbox becomes the NotcieOtherUser value "1" or "0".
                    if (cb.isChecked()) {
                        NotcieOtherUser = "1";
                    } else {
                        NotcieOtherUser = "0";
                    }
                    // Blank or whitespace-only content only shows a warning and starts no task.
                    // The dialog still closes, as any AlertDialog button does.
                    if (FeedBackContent == null || "".equals(FeedBackContent.trim())) {
                        ToastUtil.toastWorning(MailFeedBackListView.this, "反馈信息内容不能为空");
                    } else {
                        HashMap<String, Object> params = getPassMap();
                        params.put("MailGuid", MailGuid);
                        params.put("NotcieOtherUser", NotcieOtherUser);
                        params.put("FeedBackContent", FeedBackContent);
                        addMailFeedBackTaskId = new Mail_AddFeedBackTask(MailFeedBackListView.this, params).startTask();
                    }
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).create();
            alertDialog.show();
        }
    }

    /**
     * 获取邮件反馈任务
     */
    private void getData() {
        // Each call overwrites getMailFeedBackListTaskId, so refreshUI matches only the latest
        // list request.
        showTopProgressBar();
        HashMap<String, Object> param = getPassMap();
        param.put("MailGuid", MailGuid);
        getMailFeedBackListTaskId = new Mail_GetFeedBackListTask(this, param).startTask();
    }

    /**
     * 更新UI界面,使用不同的taskId重新设置ListView界面的内容
     */
    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);

        if (taskId == getMailFeedBackListTaskId) {
            // The list is made visible whether or not validation passes.
            lv.setVisibility(View.VISIBLE);
            if (validateXML(obj)) {
                String FeedBackListXml = StringHelp.getXMLAttOut(obj.toString(), "FeedBackList");

                // The field is replaced by the parsed list. The adapter reads feedBackList on every
                // call, so it sees the new list.
                feedBackList.clear();
                feedBackList = XMLUtil.DomAnalysisCommon(FeedBackListXml, FeedBackInfoModel.class);

                adapter.notifyDataSetChanged();

            }
        } else if (taskId == this.addMailFeedBackTaskId) {
            if (validateXML(obj)) {
                ToastUtil.toastShort(MailFeedBackListView.this, "添加成功");
                // After a successful add, the whole list is fetched again instead of appending the
                // new entry locally.
                getData();
            }
        }
    }

    /**
     * 自定义的适配器
     */
    class LVAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feedBackList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in their tag, so views are looked up only
            // once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.mail_feedback_list_item, null);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeedBackInfoModel a = feedBackList.get(position);
            // Content is parsed as HTML, so markup in the feedback is rendered rather than shown
            // as raw text.
            holder.tvContent.setText(Html.fromHtml(a.Content));

            // The sender's display name is followed by " 说：", and the time is shown unchanged.
            holder.tvSender.setText(a.DISPNAME + " 说：");
            holder.tvTime.setText(a.BackTime);
            return convertView;
        }
    }

    /**
     * 使用ViewHolder保存列表项中的控件
     */
    class ViewHolder {
        public TextView tvContent;
        public TextView tvSender;
        public TextView tvTime;
    }
}
