package com.quaralia.androidphone.mobileoa.ui.todostandard;

import android.content.DialogInterface;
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
import com.quaralia.androidmobile.bizlogic.todo.model.HandleListModel;
import com.quaralia.androidmobile.bizlogic.todo.task.Get_Handle_GetUnHandleList_Task;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_GetHandleList_YiBan_Task;
import com.quaralia.androidmobile.bizlogic.todo.task.UpDeviceInfoForWriteSign;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TodoStandardListView extends SuperPhonePage {
    EditText etCondition;
    ImageView ivQuery;
    ListView lv;
    /**
     * One-based page number; refreshUI clears the list only when this is 1, so it decides whether
     * a reply replaces the rows or extends them.
     */
    int pageindex = 1;
    int pagesize = 20;
    List<HandleListModel> list = new ArrayList<>();
    /**
     * The adapter reads list directly, so every change to list is followed by
     * notifyDataSetChanged.
     */
    LstAdapter adapter = new LstAdapter();
    /**
     * Both list tasks write here, so refreshUI handles pending and done replies in the same
     * branch; a newer request overwrites the ID, and a reply to an older one then no longer
     * matches.
     */
    long getTodoListTaskID;
    private LinearLayout foot;
    /**
     * 0、待办 1、已办
     */
    int todoFlag = 0;

    /**
     * Kept as a field because, when the device-info task must run first, the detail screen is
     * started later from refreshUI.
     */
    Intent detailIntent;
    long upDeviceInfoTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.todolistview, getIntentViewTitle());
        ivQuery = (ImageView) findViewById(R.id.ivQuery);
        ivQuery.setOnClickListener(this);
        etCondition = (EditText) findViewById(R.id.etCondition);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        getBtRight().setText("操作");
        getBtRight().setVisibility(View.VISIBLE);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        addFoot();
        lv.setAdapter(adapter);
        getData(pageindex, pagesize, "", "");
    }

    /**
     * Loads a page of to-do or done items, depending on todoFlag.
     *
     * @param _pageindex
     * @param _pagesize
     * @param _keyword
     * @param _handletype 一般为空
     */
    public void getData(int _pageindex, int _pagesize, String _keyword, String _handletype) {
        if (todoFlag == 1) {
            getYbData(_pageindex, _pagesize, _keyword, _handletype);
        } else {
            showTopProgressBar();
            HashMap<String, Object> param = getPassMap();
            param.put("KeyWord", _keyword);
            // Page index and size are sent as strings; getYbData builds the same four keys for
            // done items.
            param.put("CurrentPageIndex", _pageindex + "");
            param.put("PageSize", _pagesize + "");
            param.put("HandleType", _handletype);
            getTodoListTaskID = new Get_Handle_GetUnHandleList_Task(this, param).startTask();
        }
    }

    public void getYbData(int _pageindex, int _pagesize, String _keyword, String _handletype) {
        showTopProgressBar();
        HashMap<String, Object> param = getPassMap();
        param.put("KeyWord", _keyword);
        param.put("CurrentPageIndex", _pageindex + "");
        param.put("PageSize", _pagesize + "");
        param.put("HandleType", _handletype);
        getTodoListTaskID = new Handle_GetHandleList_YiBan_Task(this, param)
                .startTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivQuery) {
            // A new search empties the rows and restarts at page 1, so the reply replaces rather
            // than appends.
            list.clear();
            adapter.notifyDataSetChanged();
            pageindex = 1;
            if (lv.getFooterViewsCount() == 0) {
                addFoot();
            }
            // Hidden until refreshUI receives the reply and makes it visible again.
            lv.setVisibility(View.INVISIBLE);
            getData(pageindex, pagesize, etCondition.getText().toString(), "");
        } else if (v == getBtRight()) {
            AlertUtil.showAlertMenu(this, "查询", new String[]{"已办事宜", "待办事宜"},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            if (which == 0) {
                                todoFlag = 1;
                                getTvTitle().setText("已办事宜");
                            } else if (which == 1) {
                                todoFlag = 0;
                                getTvTitle().setText("待办事宜");
                            }
                            pageindex = 1;
                            if (lv.getFooterViewsCount() == 0) {
                                addFoot();
                            }
                            getData(pageindex, pagesize, etCondition.getText().toString(), "");

                        }
                    });

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The footer sits just after the last item, so a click at list.size() means "more". It
        // loads the page after the items shown with the current keyword, and refreshUI appends
        // it. A second click before the reply asks for the same page again.
        if (position == list.size()) {
            // With 40 rows loaded and pagesize 20, this asks for page 3. The footer stays only
            // after full pages, so the row count is normally a multiple of pagesize.
            pageindex = list.size() / pagesize + 1;
            getData(pageindex, pagesize, etCondition.getText().toString(), "");
        } else {
            // CanHanle ：0、不支持移动端处理 1、支持移动端处理
            if (1 != todoFlag && list.get(position).CanHanle.equalsIgnoreCase("0")) {
                ToastUtil.toastWorning(this, "该待办请在PC上处理！");
            } else {
                detailIntent = new Intent(this, TodoStandardDetailView.class);
                detailIntent.putExtra("MessageItemGuid", list.get(position).MessageItemGuid);
                detailIntent.putExtra("FileType", list.get(position).FileType);
                detailIntent.putExtra("todoFlag", String.valueOf(todoFlag));


                Object needMobileManager = getPassMap().get("needMobileManager");
                // When both settings are "1", the device-info task runs first, and its reply in
                // refreshUI starts detailIntent; otherwise the detail opens at once.
                if ((dbUtil.getConfigValue("isWrite").equals("1")) && "1".equals(needMobileManager)) {
                    upDeviceInfoTaskId = new UpDeviceInfoForWriteSign(this, getPassMap()).startTask();
                } else {
                    startActivity(detailIntent);
                }

            }
        }
    }

    class LstAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts only the data rows; ListView places the footer after them, which is why
            // onItemClick treats position list.size() as the footer.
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
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            ViewHolder holder;
            // A recycled row already holds its ViewHolder in the tag, so inflating and finding
            // views happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.writesigntodolistlayout, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HandleListModel model = list.get(position);
            holder.tvTitle.setText(model.Title);
            holder.tvSender.setText(model.FromDispName);
            holder.tvTime.setText(model.GenerateDate);
            return convertView;
        }


        public class ViewHolder {
            public TextView tvTitle;
            public TextView tvSender;
            public TextView tvTime;

        }
    }

    public void addFoot() {
        TextView load_bt = new TextView(this);
        load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        load_bt.setText("更多...");
        load_bt.setGravity(Gravity.CENTER);
        foot = new LinearLayout(this);
        foot.addView(load_bt,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 55));
        foot.setGravity(Gravity.CENTER);
        // Each call builds a new footer and replaces the foot field; callers check
        // getFooterViewsCount first so that only one footer is attached at a time.
        lv.addFooterView(foot);
        registerForContextMenu(lv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground reloads page 1 with the keyword in the box, including the
        // return from the detail view, and puts back a footer that a short page removed.
        pageindex = 1;
        if (lv.getFooterViewsCount() == 0) {
            addFoot();
        }
        getData(pageindex, pagesize, etCondition.getText().toString(), "");
    }

    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        if (taskId == getTodoListTaskID) {
            lv.setVisibility(View.VISIBLE);
            // If the reply fails validateXML, the screen closes instead of showing the list.
            if (validateXML(obj)) {
                String listxml = StringHelp.getXMLAttOut(obj.toString(),
                        "HandleList");
                List<HandleListModel> listtemp = XMLUtil.DomAnalysisCommon(listxml,
                        HandleListModel.class);
                // A page-1 reply replaces the rows, so a reload from onResume or a new search does
                // not duplicate them.
                if (pageindex == 1) {
                    list.clear();
                }
                for (HandleListModel model : listtemp) {
                    list.add(model);
                }


                adapter.notifyDataSetChanged();
                // a short page means there is nothing more to load
                if (listtemp.size() < pagesize) {
                    // With pagesize 20, a reply of 7 rows removes the footer. A full reply of 20
                    // keeps it even when nothing follows; the next "more" click then gets a short
                    // page and removes it.
                    lv.removeFooterView(foot);
                }
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        } else if (taskId == upDeviceInfoTaskId) {
            // Reply to the device-info task started in onItemClick; the detail screen opens with
            // the Intent prepared there.
            startActivity(detailIntent);

        }
    }
}
