/*
 * Lists the feedback for the item named by the "InfoGuid" and "CategoryGuid" extras and lets the
 * user submit a new entry from a text box under the list. onCreate binds the adapter and starts
 * the list task; the submit button starts a submit task. refreshUI tells the two results apart by
 * the stored task ids. A valid submit result refetches the list and clears the box, while any
 * other result keeps the text and shows a failure toast.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.webinfo.task.FeedBackInfoTask;
import com.quaralia.androidmobile.bizlogic.webinfo.task.FeedBackModel;
import com.quaralia.androidmobile.bizlogic.webinfo.task.GetFeedBackListTask;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebInfoFeedBackView extends SuperPhonePage {

    ListView lv;
    Button btSubmit;
    EditText etContent;

    /**
     * Matched against the id passed to refreshUI to route each result.
     */
    private long getFeedBackListTaskId;
    private long submitFeedBackContentTaskId;

    /**
     * Reads flist on every call, so replacing flist in refreshUI is picked up after
     * notifyDataSetChanged; getItem returns null and getItemId returns 0.
     */
    class LstAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return flist.size();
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
            LayoutInflater mInflater = LayoutInflater
                    .from(getContext());
            ViewHolder holder;
            // Recycled rows bring their ViewHolder as the tag, so findViewById runs only for newly
            // inflated rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.webinfofeedbacklistlayout, null);
                holder.tvDispName = (TextView) convertView
                        .findViewById(R.id.tvDispName);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvFeedBackContent = (TextView) convertView
                        .findViewById(R.id.tvFeedBackContent);
                holder.ivHead = (ImageView) convertView
                        .findViewById(R.id.ivHead);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeedBackModel a = flist.get(position);
            holder.tvDispName.setText(a.DispName);
            holder.tvTime.setText(a.BackTime);
            // Set as plain text, so any markup in the content shows as typed; ivHead is found but
            // never set here.
            holder.tvFeedBackContent.setText(a.FeedBackContent);
            return convertView;
        }

        public class ViewHolder {
            public TextView tvDispName;
            public TextView tvTime;
            public TextView tvFeedBackContent;
            public ImageView ivHead;
        }
    }

    /**
     * Replaced as a whole by each list result, not appended to.
     */
    List<FeedBackModel> flist = new ArrayList<FeedBackModel>();
    LstAdapter adapter = new LstAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.webinfofeedbacklist, "反馈列表");
        etContent = (EditText) findViewById(R.id.etContent);
        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);
        getListData();
    }

    public void getListData() {
        HashMap<String, Object> params = getPassMap();
        params.put("InfoGuid", getIntent().getStringExtra("InfoGuid"));
        // CategoryGuid goes only with the list request, not with the submit.
        params.put("CategoryGuid", getIntent().getStringExtra("CategoryGuid"));
        getFeedBackListTaskId = new GetFeedBackListTask(WebInfoFeedBackView.this, params)
                .startTask();
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v == btSubmit) {
            HashMap<String, Object> params = getPassMap();
            params.put("InfoGuid", getIntent().getStringExtra("InfoGuid"));
            // The text is sent as typed; no empty check is made before submitting.
            params.put("FeedBackContent", etContent.getText().toString());
            submitFeedBackContentTaskId = new FeedBackInfoTask(WebInfoFeedBackView.this,
                    params).startTask();
        }
    }

    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        if (taskId == getFeedBackListTaskId) {
            // The list result is parsed without a validateXML check; String.valueOf turns a null
            // result into the text "null" instead of throwing.
            flist = XMLUtil.DomAnalysisCommon(
                    StringHelp.getAttOut(String.valueOf(obj), "FeedBackList"),
                    FeedBackModel.class);
            adapter.notifyDataSetChanged();
        } else if (taskId == submitFeedBackContentTaskId) {
            String bs = String.valueOf(obj);
            // Prints the raw submit response to standard output.
            System.out.println(bs);
            if (validateXML(bs)) {
                ToastUtil.toastShort(WebInfoFeedBackView.this, "提交成功");
                // The list is refetched and the box cleared only after a valid result, so on
                // failure the user keeps the text.
                getListData();
                etContent.setText("");
            } else {
                ToastUtil.toastShort(WebInfoFeedBackView.this, "提交失败");
            }
        }
    }
}
