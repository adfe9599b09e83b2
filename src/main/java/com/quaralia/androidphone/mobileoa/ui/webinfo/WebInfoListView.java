/*
 * Pages through an information list for the category in the "CateNum" extra, with a title search
 * box and a "更多..." footer row that loads the next page. Each page request goes through
 * WebInfo_GetView_Task; refreshUI appends the returned rows to list and drops the footer once a
 * page comes back shorter than pagesize. A search clears the rows, resets to page 1 and re-adds
 * the footer if it was removed. Tapping a row opens WebInfoDetailView with that row's id, title
 * and date.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebInfoListView extends SuperPhonePage {
    ListView lv;
    EditText etCondition;
    ImageView ivQuery;
    /**
     * One-based page number; the footer tap advances it and a search resets it to 1.
     */
    int pageindex = 1;
    /**
     * Sent as the page size and also used as the end-of-list test in refreshUI.
     */
    int pagesize = 20;
    private LinearLayout foot;

    long getListTaskId;

    String CateNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.todolistview, getIntentViewTitle());
        CateNum = getIntent().getStringExtra("CateNum");
        ivQuery = (ImageView) findViewById(R.id.ivQuery);
        ivQuery.setOnClickListener(this);
        etCondition = (EditText) findViewById(R.id.etCondition);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        addFoot();
        lv.setAdapter(adapter);
        getData(pageindex, pagesize, "");
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        // The footer sits after the data rows, so its position equals list.size(), e.g. with 20
        // rows the footer is position 20 and tapping it asks for page 2 with the current search
        // text.
        if (position == list.size()) {// 更多
            pageindex++;
            getData(pageindex, pagesize, etCondition.getText().toString());
        } else {
            Intent intent = new Intent(WebInfoListView.this,
                    WebInfoDetailView.class);
            intent.putExtra("InfoID", list.get(position).InfoID);
            intent.putExtra("Title", list.get(position).Title);
            // PostUserName is always sent empty.
            intent.putExtra("PostUserName", "");
            intent.putExtra("PostDate", list.get(position).InfoDate);
            startActivity(intent);
        }

    }

    public void onClick(View v) {
        super.onClick(v);
        if (v == ivQuery) {
            // Clears the rows and restarts at page 1; the list stays hidden until refreshUI makes
            // it visible again with the result.
            list.clear();
            adapter.notifyDataSetChanged();
            pageindex = 1;
            // The footer is re-added only when an earlier short page removed it, so the list never
            // gets a second footer.
            if (lv.getFooterViewsCount() == 0) {
                addFoot();
            }
            lv.setVisibility(ListView.INVISIBLE);
            getData(pageindex, pagesize, etCondition.getText().toString());
        }
    }

    class LstAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.noticelistlayout, null);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvTitle);
                holder.tvSender = (TextView) convertView
                        .findViewById(R.id.tvSender);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.ivStatus = (ImageView) convertView
                        .findViewById(R.id.ivStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InfoListModel a = list.get(position);
            holder.tvTitle.setText(a.Title);
            // Only the text before the first space of InfoDate is shown, so a date followed by a
            // time shows just the date; tvSender is left as inflated and the status icon is always
            // hidden.
            holder.tvTime.setText(a.InfoDate.split(" ")[0]);
            holder.ivStatus.setVisibility(View.GONE);
            return convertView;
        }

        public class ViewHolder {
            public TextView tvTitle;
            public TextView tvSender;
            public TextView tvTime;
            public ImageView ivStatus;
        }
    }

    /**
     * Grows by one page per result, since refreshUI appends rather than replaces.
     */
    List<InfoListModel> list = new ArrayList<InfoListModel>();

    LstAdapter adapter = new LstAdapter();

    /**
     * Builds the "更多..." footer: 20sp text centred in a row 55 pixels high. The list is also
     * registered for a context menu.
     */
    public void addFoot() {
        TextView load_bt = new TextView(this);
        load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        load_bt.setText("更多...");
        load_bt.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);

        // foot is reassigned on every call, and removeFooterView in refreshUI removes whichever
        // footer foot points to.
        foot = new LinearLayout(this);
        foot.addView(load_bt, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 55));
        foot.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        lv.addFooterView(foot);
        registerForContextMenu(lv);
    }

    /**
     * Sends the page index, page size, category, title keyword and IsHeadNews "0"; the stored task
     * id means refreshUI applies only the latest request's result.
     */
    public void getData(int _pageindex, int _pagesize, String _keyWord) {
        showTopProgressBar();
        HashMap<String, Object> params = getPassMap();
        params.put("CurrentPageIndex", _pageindex);
        params.put("PageSize", _pagesize);
        params.put("CateNum", CateNum);
        params.put("Title", _keyWord);
        params.put("IsHeadNews", "0");
        getListTaskId = new WebInfo_GetView_Task(
                WebInfoListView.this, params).startTask();
    }

    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        if (taskId == getListTaskId) {
            // The list is shown again even when the result fails validation, but rows are only
            // added for a valid one.
            lv.setVisibility(ListView.VISIBLE);
            if (validateXML(obj)) {
                String InfoListXml = StringHelp.getXMLAttOut(obj.toString(),
                        "InfoList");
                List<InfoListModel> listtemp = XMLUtil.DomAnalysisCommon(
                        InfoListXml, InfoListModel.class);

                // New rows go after the existing ones, so earlier pages stay on screen.
                for (InfoListModel a : listtemp) {
                    list.add(a);
                }
                adapter.notifyDataSetChanged();
                // A short page marks the end: with pagesize 20, a page of 7 rows removes the
                // footer; if the last page holds exactly 20, the footer stays and the next tap
                // returns 0 rows, which then removes it.
                if (listtemp.size() < pagesize) {
                    lv.removeFooterView(foot);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
