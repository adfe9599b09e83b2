/*
 * Shows the feedback entries for the item named by the "InfoGuid" intent extra, lets the user
 * download a row's attachments, and adds new feedback through a dialog. onCreate wires the list
 * and the right title button, then getData starts the fetch task. refreshUI is handed each task's
 * result with its id and tells the two requests apart by the stored ids. The adapter reads
 * feedBackList on every call, so a refreshed list shows after the notify. After a feedback entry
 * is added, the list is fetched again.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.common.FileDownService;
import com.quaralia.androidmobile.bizlogic.webinfo.model.AttachModel;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfoFeedBackInfoModel;
import com.quaralia.androidmobile.bizlogic.webinfo.task.WebInfo_AddFeedBack_Task;
import com.quaralia.androidmobile.bizlogic.webinfo.task.WebInfo_GetFeedBackView_Task;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebInfoFeedBackListView extends SuperPhonePage {
    ListView lv;
    List<WebInfoFeedBackInfoModel> feedBackList = new ArrayList<WebInfoFeedBackInfoModel>();
    LVAdapter adapter = new LVAdapter();

    /**
     * Task ids are stored when a task starts and compared in refreshUI; starting a new task of the
     * same kind overwrites the id, so a result carrying an older id matches neither branch.
     */
    long getWebInfoFeedBackListTaskId;
    long addWebInfoFeedBackTaskId;
    /**
     * Read once in onCreate and sent with the list fetch, the add request and every attachment
     * download.
     */
    String InfoGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.mail_feedback_list, "信息反馈");
        lv = (ListView) findViewById(R.id.lv);

        // This page is the item click listener, so taps arrive in the onItemClick override below.
        lv.setOnItemClickListener(this);
        getBtRight().setText("反馈");
        getBtRight().setOnClickListener(this);
        getBtRight().setVisibility(View.VISIBLE);
        InfoGuid = getIntent().getStringExtra("InfoGuid");
        // The adapter is bound before getData runs, so the list is ready when the fetch result
        // arrives.
        lv.setAdapter(adapter);
        getData();
    }

    /**
     * Parses the tapped row's AttachFiles XML into AttachModel objects; with none nothing happens,
     * otherwise a menu of file names is shown in list order, so the menu index maps straight back,
     * e.g. picking the second of two names downloads attList.get(1).
     */
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        super.onItemClick(parent, view, position, id);
        WebInfoFeedBackInfoModel info = feedBackList.get(position);
        // Final so the menu listener below can read it.
        final ArrayList<AttachModel> attList = XMLUtil.DomAnalysisCommon(info.AttachFiles, AttachModel.class);

        if (attList.size() != 0) {
            String[] attstr = new String[attList.size()];
            for (int i = 0; i < attList.size(); i++) {
                attstr[i] = attList.get(i).AttFileName;
            }

            AlertUtil.showAlertMenu(WebInfoFeedBackListView.this, "附件下载", attstr,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            AttachModel m = attList.get(which);
                            // The download gets the WebServiceType string resource, the attachment
                            // URL and big-file flag, InfoGuid and the file name, and saves under
                            // InitView.attachdownMainPath.
                            FileDownService.download(WebInfoFeedBackListView.this.getContext(),
                                    getString(R.string.WebServiceType), m.DownLoadUrl, m.isBigFile, InfoGuid,
                                    m.AttFileName, InitView.attachdownMainPath);
                        }
                    });

        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // Only the right title button is handled here; other clicks go to the base handler alone.
        if (v == getBtRight()) {
            View view = getInflater().inflate(R.layout.webinfo_add_feedback, null);
            final EditText et = (EditText) view.findViewById(R.id.webinfo_add_feedback_content);
            // The negative button carries the add action and the positive button only dismisses.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("处理意见添加").setView(view)
                    .setNegativeButton("添加", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String FeedBackContent = et.getText().toString();
                            // Empty or whitespace-only text gets a warning toast and no request is
                            // sent.
                            if (FeedBackContent == null || "".equals(FeedBackContent.trim())) {
                                ToastUtil.toastWorning(WebInfoFeedBackListView.this, "反馈信息内容不能为空");
                            } else {
                                // The add request carries the base parameters from getPassMap,
                                // InfoGuid, the untrimmed text and an empty attachment list.
                                HashMap<String, Object> params = getPassMap();
                                params.put("InfoGuid", InfoGuid);
                                params.put("FeedBackContent", FeedBackContent);
                                params.put("ATTACHList", new ArrayList<AttachModel>());
                                addWebInfoFeedBackTaskId = new WebInfo_AddFeedBack_Task(WebInfoFeedBackListView.this,
                                        params).startTask();
                            }
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Shows the progress bar and stores the new task id so refreshUI can match its result.
     */
    private void getData() {
        showTopProgressBar();
        HashMap<String, Object> param = getPassMap();
        param.put("InfoGuid", InfoGuid);
        getWebInfoFeedBackListTaskId = new WebInfo_GetFeedBackView_Task(WebInfoFeedBackListView.this, param)
                .startTask();
    }

    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        if (taskId == getWebInfoFeedBackListTaskId) {
            // The list is made visible whenever the fetch result arrives, even if validation
            // fails; only a valid result replaces the rows.
            lv.setVisibility(View.VISIBLE);
            if (validateXML(obj)) {
                // The FeedBackList element is cut out of the response before being parsed into
                // models.
                String FeedBackListXml = StringHelp.getXMLAttOut(obj.toString(), "FeedBackList");
                feedBackList.clear();
                // The field is replaced with a new list. The adapter reads feedBackList on every
                // call, so it sees the new list after the notify.
                feedBackList = XMLUtil.DomAnalysisCommon(FeedBackListXml, WebInfoFeedBackInfoModel.class);
                adapter.notifyDataSetChanged();
            }
        } else if (taskId == addWebInfoFeedBackTaskId) {
            if (validateXML(obj)) {
                ToastUtil.toastShort(WebInfoFeedBackListView.this, "添加成功");
                getData();
            }
        }

    }

    /**
     * getItem returns null and getItemId returns 0, so click handling relies on the position
     * alone.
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
            final ViewHolder holder;
            // A recycled row carries its ViewHolder as its tag, so the views are found only once,
            // when the row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.webinfo_feedback_list_item, null);
                holder.ivFj = (ImageButton) convertView.findViewById(R.id.iv_fj);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WebInfoFeedBackInfoModel a = feedBackList.get(position);
            // Content is parsed as HTML, so markup in the feedback is rendered rather than shown;
            // the sender gets a " 说：" suffix.
            holder.tvContent.setText(Html.fromHtml(a.FeedBackContent));
            holder.tvSender.setText(a.DispName + " 说：");
            holder.tvTime.setText(a.BackTime);

            // The attachment icon is shown when the AttachFiles text contains "AttachGuid"
            // anywhere in it, and hidden otherwise, since a recycled row may still show it.
            if (a.AttachFiles.indexOf("AttachGuid") != -1) {
                holder.ivFj.setVisibility(View.VISIBLE);
            } else {
                holder.ivFj.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's four views for reuse through the row's tag.
     */
    class ViewHolder {
        public ImageButton ivFj;
        public TextView tvContent;
        public TextView tvSender;
        public TextView tvTime;
    }

}
