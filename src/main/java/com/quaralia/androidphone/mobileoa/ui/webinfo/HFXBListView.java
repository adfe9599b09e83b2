/*
 * Pages through HFXB records in a searchable list and opens HFXBDetailView for a tapped row.
 * getData starts an HFXB_GetView_Task for one page, and refreshUI appends the parsed rows to the
 * shared list and notifies the adapter. The adapter draws each row's title and date from that same
 * list. A footer row asks for the next page, and the search icon clears the list and restarts at
 * page one with the typed keyword. pageindex, list and the footer's presence are the state these
 * steps share, so they are reset together.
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

public class HFXBListView extends SuperPhonePage
{
    
    ListView lv;
    
    String BoxGroupID, puball;
    
    /**
     * The page number starts at 1 and is sent as CurrentPageIndex. pagesize is sent as PageSize
     * and also decides in refreshUI when the footer is dropped.
     */
    int pageindex = 1, pagesize = 20;
    
    List<HFXBListModel> list = new ArrayList<HFXBListModel>();
    
    LstAdapter adapter = new LstAdapter();
    
    /**
     * Only the newest request's id is kept, so refreshUI ignores a reply from an older request.
     */
    long getListTaskId;
    
    private LinearLayout foot;
    
    EditText etCondition;
    
    ImageView ivQuery;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.todolistview, getIntentViewTitle());
        BoxGroupID = getIntent().getStringExtra("BoxGroupID");
        puball = getIntent().getStringExtra("puball");
        ivQuery = (ImageView)findViewById(R.id.ivQuery);
        ivQuery.setOnClickListener(this);
        etCondition = (EditText)findViewById(R.id.etCondition);
        lv = (ListView)findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        // The footer goes in before the first request, so a tap past the last row loads the next
        // page.
        addFoot();
        lv.setAdapter(adapter);
        getData(pageindex, pagesize, "");
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);
        // The footer sits right after the last data row, so position list.size() means the footer
        // was tapped. For example, with 20 rows the footer is position 20, and tapping it loads
        // page 2 with the current keyword.
        if (position == list.size())
        {
            pageindex++;
            getData(pageindex, pagesize, etCondition.getText().toString());
        }
        else
        {
            Intent intent = new Intent(HFXBListView.this, HFXBDetailView.class);
            intent.putExtra("historyguid", list.get(position).HistoryGuid);
            // A puball of "0" sends hfxb "1" to the detail page, and any other value sends "0".
            if (puball.equals("0"))
                intent.putExtra("hfxb", "1");
            else
                intent.putExtra("hfxb", "0");
            startActivity(intent);
        }
    }
    
    /**
     * 清空列表，重新搜索
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v == ivQuery)
        {
            // Clearing the list, resetting pageindex and restoring a footer removed after a short
            // last page all have to happen together. Otherwise the new search would append to the
            // old rows or lose its load-more row.
            list.clear();
            adapter.notifyDataSetChanged();
            pageindex = 1;
            if (lv.getFooterViewsCount() == 0)
                addFoot();
            // The list stays hidden until refreshUI receives the reply to the new search.
            lv.setVisibility(View.INVISIBLE);
            getData(pageindex, pagesize, etCondition.getText().toString());
        }
    }
    
    /** 加载更多 */
    public void addFoot()
    {
        TextView load_bt = new TextView(this);
        load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        load_bt.setText("更多...");
        load_bt.setGravity(Gravity.CENTER);
        foot = new LinearLayout(this);
        foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 55));
        foot.setGravity(Gravity.CENTER);
        lv.addFooterView(foot);
        registerForContextMenu(lv);
    }
    
    public void getData(int _pageindex, int _pagesize, String _keyWord)
    {
        showTopProgressBar();
        HashMap<String, Object> params = getPassMap();
        params.put("CurrentPageIndex", _pageindex);
        params.put("PageSize", _pagesize);
        params.put("BoxGroupID", BoxGroupID);
        params.put("puball", puball);
        params.put("Title", _keyWord);
        // Overwriting getListTaskId means a reply to an earlier page or search no longer matches
        // in refreshUI.
        getListTaskId = new HFXB_GetView_Task(this, params).startTask();
    }
    
    @Override
    public void refreshUI(long taskId, Object obj)
    {
        super.refreshUI(taskId, obj);
        if (taskId == getListTaskId)
        {
            // The list is shown again for any reply to the current task, even one that fails
            // validateXML, which undoes the hiding done in onClick.
            lv.setVisibility(View.VISIBLE);
            if (validateXML(obj))
            {
                String InfoListXml = StringHelp.getXMLAttOut(obj.toString(), "InfoList");
                List<HFXBListModel> listtemp = XMLUtil.DomAnalysisCommon(InfoListXml, HFXBListModel.class);
                for (HFXBListModel model : listtemp)
                {
                    list.add(model);
                }
                adapter.notifyDataSetChanged();
                // A page shorter than pagesize is taken as the last one. With pagesize 20, a reply
                // of 13 rows removes the footer so no further page is requested, while a full page
                // of 20 keeps it.
                if (listtemp.size() < pagesize)
                    lv.removeFooterView(foot);
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    class LstAdapter extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            // Counts only the data rows; the footer added to the ListView comes after them.
            return list.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // A row is inflated only when no recycled view is offered. Otherwise the holder stored
            // in the view's tag gives the child views without repeating the findViewById lookups.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.noticelistlayout, null);
                holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
                holder.tvSender = (TextView)convertView.findViewById(R.id.tvSender);
                holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
                holder.ivStatus = (ImageView)convertView.findViewById(R.id.ivStatus);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            HFXBListModel model = list.get(position);
            holder.tvTitle.setText(model.title);
            // Only the text before the first space of PostDate is shown, so a date followed by a
            // time shows just the date.
            holder.tvTime.setText(model.PostDate.split(" ")[0]);
            // The status icon is hidden for every row of this list.
            holder.ivStatus.setVisibility(View.GONE);
            return convertView;
        }
        
        public class ViewHolder
        {
            public TextView tvTitle, tvSender, tvTime;
            
            public ImageView ivStatus;
        }
    }
    
}
