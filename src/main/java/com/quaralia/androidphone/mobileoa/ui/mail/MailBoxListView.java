/*
 * Shows one mail box as a paged list, with the kind of box taken from the boxType intent extra,
 * and starts server tasks to list, delete, show sign-in records and recall mail. Each request
 * starts a task object whose returned id is kept in a field. refreshUI later receives the result
 * with that id and runs the branch whose stored id matches. Paging uses PageIndex plus the "更多..."
 * footer: tapping the footer asks for the next page, and a page shorter than pagesize removes the
 * footer. The query button, the menu choice and onResume each reset to page 1 and re-add the
 * footer if it is gone.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.model.MailSignModel;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_Delete_Task;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_GetList_Task;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_ShouHui;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_SignLst_Task;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮箱通用列表页面，通过传递不同的boxType确定不同的邮箱类型
 */
public class MailBoxListView extends SuperPhonePage {
    /**
     * Page number sent as CurrentPageIndex. A footer tap raises it by one, and the query button,
     * the menu choice and onResume set it back to 1. refreshUI clears the rows only when it is 1.
     */
    int PageIndex = 1;
    /**
     * Rows asked for per request. refreshUI also compares each parsed page's size with it to
     * decide whether more pages remain.
     */
    int pagesize = 20;
    ListView lv;
    /**
     * Rows shown by the adapter, in server order. Page 1 replaces its content and later pages
     * append to it.
     */
    List<MailInfoModel> inboxlist = new ArrayList<MailInfoModel>();
    LVAdapter adapter = new LVAdapter();
    String boxType;
    EditText etCondition;
    ImageView ivQuery;
    /**
     * Ids returned by startTask, one per kind of request. refreshUI compares each incoming task id
     * against them to route the result.
     */
    long getMail_SignLstTaskId;
    /**
     * Sign info and recall both start Mail_SignLst_Task. Only the id stored here tells refreshUI
     * to show the recall picker instead of the plain sign list.
     */
    long MailShouHuiGetPersonListTaskId;
    /**
     * Row index captured when a delete starts, because the delete result arrives later. On
     * success, refreshUI removes this index from inboxlist.
     */
    private int deleteMailPosition;
    /**
     * The current footer view, which removeFooterView needs. addFoot replaces it with a new layout
     * on every call.
     */
    private LinearLayout foot;
    private List<MailSignModel> signList;
    /**
     * Recipient guids ticked in the recall dialog. The list is cleared each time the dialog is
     * built and joined with ';' when the recall is confirmed.
     */
    List<String> huiShouUserGuidList = new ArrayList<String>();
    /**
     * Mail chosen for recall, kept until the recipient list returns and the user confirms.
     */
    String chooseHuishouMailguid;
    long MailHuishouTaskId;
    long MailDeleteTaskId;
    /**
     * Sent with every list request. It is null unless the intent supplied it; after that, the
     * right-hand menu switches it between END_TASK_MAIL and IS_TASK_MAIL.
     */
    String NeedTaskMonitor;

    /**
     * 创建页面，添加界面布局
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.mailinbox_ws, getIntentViewTitle());

        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        etCondition = (EditText) findViewById(R.id.etCondition);
        ivQuery = (ImageView) findViewById(R.id.ivQuery);
        ivQuery.setOnClickListener(this);

        // The footer is added before the adapter is attached, so the list shows it as the extra
        // row after the mail rows.
        addFoot();

        boxType = getIntent().getStringExtra("boxType");
        NeedTaskMonitor = getIntent().getStringExtra("NeedTaskMonitor");
        // The right button and its query menu appear only when the opener passed NeedTaskMonitor.
        if (NeedTaskMonitor != null) {
            getBtRight().setText("操作");
            getBtRight().setVisibility(View.VISIBLE);
            getBtRight().setOnClickListener(this);
        }

        lv.setAdapter(adapter);

        // Loads the first page with an empty keyword.
        getData(PageIndex, pagesize, "", boxType);
    }

    /**
     * 重写click方法，实现查询，查询待办任务和查询已办任务的业务需求
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivQuery) {
            // A query clears the rows and hides the list until refreshUI shows it again for the
            // list result.
            inboxlist.clear();
            adapter.notifyDataSetChanged();
            PageIndex = 1;
            // A short earlier page may have removed the footer. Adding it only when none is
            // present avoids a second "更多..." row.
            if (lv.getFooterViewsCount() == 0) {
                addFoot();
            }
            lv.setVisibility(View.INVISIBLE);

            getData(PageIndex, pagesize, etCondition.getText().toString(), boxType);
        } else if (v == getBtRight()) {

            AlertUtil.showAlertMenu(this, "查询", new String[]{"已结束任务", "待办任务"}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        NeedTaskMonitor = MailInBoxDetailView.END_TASK_MAIL;
                    } else if (which == 1) {
                        NeedTaskMonitor = MailInBoxDetailView.IS_TASK_MAIL;
                    }
                    // Switching the menu choice restarts from page 1 with the keyword in the box,
                    // which the "更多..." footer also sends. The page-1 result then replaces the
                    // list in refreshUI.
                    inboxlist.clear();
                    adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    if (lv.getFooterViewsCount() == 0) {
                        addFoot();
                    }
                    getData(PageIndex, pagesize, etCondition.getText().toString(), boxType);
                }
            });
        }
    }

    /**
     * 重写ItemClick,从ListView中选择相对应的数据传递到详情页面,实现业务逻辑
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Positions below inboxlist.size() are mail rows and the next position is the footer. For
        // example, with 20 rows the footer sits at 20, so tapping it fetches page PageIndex+1 with
        // the current keyword.
        if (position == inboxlist.size()) {
            PageIndex++;
            getData(PageIndex, pagesize, etCondition.getText().toString(), boxType);
        } else {
            MailInfoModel m = inboxlist.get(position);
            Intent intent = new Intent(this, MailInBoxDetailView.class);
            intent.putExtra("mailguid", m.MAILGUID);
            intent.putExtra("boxType", boxType);
            startActivity(intent);
            // In box 100000 the opened mail is marked read locally, so the unread icon is gone
            // when the row is redrawn, without waiting for a reload.
            if (boxType.equals("100000")) {
                if (!"1".equals(m.haveread)) {
                    m.haveread = "1";
                }
            }
            inboxlist.set(position, m);
        }
    }

    /**
     * 重写onResume方法，重设相对应的标识符
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display issues a second page-1
        // request. Returning to the page resets paging, keeps the keyword in the box and brings
        // back a footer that a short page removed.
        PageIndex = 1;
        if (lv.getFooterViewsCount() == 0) {
            addFoot();
        }
        getData(PageIndex, pagesize, etCondition.getText().toString(), boxType);
    }

    /**
     * 重写LongClick，实现邮件的删除和邮件签收信息功能
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 长按底部“更多”项时没有对应的邮件
        if (position >= inboxlist.size()) {
            return true;
        }
        final MailInfoModel m = inboxlist.get(position);
        final int mp = position;
        // The default menu holds only delete, and box 100001 adds sign info and recall. Box 100003
        // gets no menu at all, though the long press is still consumed.
        String[] OperationStr = {"删除邮件"};
        if (!boxType.equals("100003")) {
            if (boxType.equals("100001")) {
                OperationStr = new String[]{"删除邮件", "签收信息", "邮件收回"};
            }
            AlertUtil.showAlertMenu(this, "操作", OperationStr, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            deleteMailPosition = mp;
                            showTopProgressBar();
                            HashMap<String, Object> delParams = getPassMap();
                            // The guid list is sent as ';'-terminated entries, here a single guid.
                            delParams.put("MailGuidList", m.MAILGUID + ";");
                            MailDeleteTaskId = new Mail_Delete_Task(MailBoxListView.this, delParams).startTask();
                            break;
                        case 1:
                            showTopProgressBar();
                            HashMap<String, Object> params2 = getPassMap();
                            params2.put("MailGuid", m.MAILGUID);
                            getMail_SignLstTaskId = new Mail_SignLst_Task(MailBoxListView.this, params2).startTask();
                            break;
                        case 2:
                            showTopProgressBar();
                            HashMap<String, Object> params = getPassMap();
                            params.put("MailGuid", m.MAILGUID);
                            // Uses the same task as sign info, but its id goes into a different
                            // field, so refreshUI treats the result as the recall recipient list.
                            MailShouHuiGetPersonListTaskId = new Mail_SignLst_Task(MailBoxListView.this, params)
                                    .startTask();
                            chooseHuishouMailguid = m.MAILGUID;
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 实现获取邮件列表的任务
     */
    long getMailListTaskId;

    /**
     * 获取邮箱列表任务
     *
     * @param _index    当前页
     * @param _pagesize 页面大小
     * @param _keyWord  搜索关键字
     * @param _boxType  邮箱类型
     */
    private void getData(int _index, int _pagesize, String _keyWord, String _boxType) {
        // Shows progress and sends one list request. Each call overwrites getMailListTaskId, so
        // refreshUI matches only the latest list request.
        showTopProgressBar();
        HashMap<String, Object> param = getPassMap();
        param.put("boxType", _boxType);
        param.put("KeyWord", _keyWord);
        // Page number and page size are sent as strings.
        param.put("CurrentPageIndex", _index + "");
        param.put("PageSize", _pagesize + "");
        param.put("NeedTaskMonitor", NeedTaskMonitor);
        getMailListTaskId = new Mail_GetList_Task(MailBoxListView.this, param).startTask();
    }

    /**
     * 在lv底部添加“更多...”加载项
     */
    public void addFoot() {
        TextView load_bt = new TextView(this);
        load_bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        load_bt.setText("更多...");
        load_bt.setGravity(Gravity.CENTER);

        foot = new LinearLayout(this);
        // The row height of 55 is in pixels, while the text size above is in dip.
        foot.addView(load_bt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 55));
        foot.setGravity(Gravity.CENTER);

        // Each call adds one more footer, which is why callers check getFooterViewsCount first.
        lv.addFooterView(foot);

        registerForContextMenu(lv);
    }

    /**
     * 更新ListViewUI界面,根据不同的任务id更新邮件的不同信息
     */
    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        // Each branch matches one stored task id. An id that matches none of them is ignored.
        if (taskId == getMailListTaskId) {
            // The list is shown again whether or not validateXML passes, which undoes the hide
            // done by the query button.
            lv.setVisibility(View.VISIBLE);
            if (validateXML(obj)) {
                String MailListXml = StringHelp.getXMLAttOut(obj.toString(), "MailList");
                List<MailInfoModel> listtemp = XMLUtil.DomAnalysisCommon(MailListXml, MailInfoModel.class);
                // With WebServiceType 2 in boxes 100000 and 100001, and in boxes 100002 and 100003
                // under any service type, the last parsed element is dropped before the rows are
                // used. Other boxes keep every element.
                if (getString(R.string.WebServiceType).equals("2")
                        && ("100000".equals(boxType) || "100001".equals(boxType))) {
                    listtemp.remove(listtemp.size() - 1);
                } else if ("100002".equals(boxType)) {
                    listtemp.remove(listtemp.size() - 1);
                } else if ("100003".equals(boxType)) {
                    listtemp.remove(listtemp.size() - 1);
                }

                if (listtemp.size() == 0 || listtemp == null) {
                    ToastUtil.toastShort(this, "数据已加载完成!");
                }
                // Page 1 replaces the rows and later pages append. For example, after page 2 of 20
                // rows each, 40 rows are shown.
                if (PageIndex == 1) {
                    inboxlist.clear();
                }
                for (MailInfoModel a : listtemp) {
                    inboxlist.add(a);
                }
                adapter.notifyDataSetChanged();

                // A page with fewer than pagesize rows, for example 7 of 20, is taken as the last,
                // so the footer is removed. A full page of exactly 20 keeps the footer.
                if (listtemp.size() < pagesize) {
                    lv.removeFooterView(foot);
                }

                adapter.notifyDataSetChanged();
            }
        } else if (getMail_SignLstTaskId == taskId) {
            if (validateXML(obj)) {
                System.out.println(obj);
                String SignListXML = StringHelp.getAttOut(obj.toString(), "SignList");
                signList = XMLUtil.DomAnalysisCommon(SignListXML, MailSignModel.class);
                if (signList.size() > 0) {
                    String[] signStr = new String[signList.size()];
                    for (int i = 0; i < signList.size(); i++) {
                        signStr[i] = signList.get(i).SignUserDispName;
                        // An empty or blank SignDate marks the recipient as not yet signed.
                        // Otherwise the sign date follows the name in brackets.
                        if (signList.get(i).SignDate.trim().length() == 0) {
                            signStr[i] += "(未签收)";
                        } else {
                            signStr[i] += "[" + signList.get(i).SignDate + "]";
                        }
                    }

                    // The null listener makes the sign list read-only; choosing an entry starts
                    // nothing.
                    AlertUtil.showAlertMenu(this, "签收列表", signStr, null);

                } else {
                    Toast.makeText(MailBoxListView.this, "没有签收信息！", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (MailShouHuiGetPersonListTaskId == taskId) {
            if (validateXML(obj)) {
                System.out.println(obj);
                String SignListXML = StringHelp.getAttOut(obj.toString(), "SignList");
                signList = XMLUtil.DomAnalysisCommon(SignListXML, MailSignModel.class);
                // Only recipients with an empty SignDate, meaning they have not signed yet, are
                // offered for recall.
                final List<MailSignModel> enableSHList = new ArrayList<MailSignModel>();
                for (int i = 0; i < signList.size(); i++) {
                    if (signList.get(i).SignDate.length() == 0) {
                        enableSHList.add(signList.get(i));
                    }
                }
                if (enableSHList.size() > 0) {
                    // Picks from an earlier recall dialog are cleared. All items start unchecked
                    // because the checked array passed below is null.
                    huiShouUserGuidList.clear();
                    String[] signStr = new String[enableSHList.size()];
                    for (int i = 0; i < enableSHList.size(); i++) {
                        signStr[i] = enableSHList.get(i).SignUserDispName;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());  //创建一个AlertDialog.Builder对象
                    builder.setTitle("邮件收回");//设置对话框标题
                    builder.setMultiChoiceItems(signStr, null, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                // The guid list follows the checkbox state, and the contains
                                // checks keep duplicates out of it.
                                if (!huiShouUserGuidList.contains(enableSHList.get(which).SignUserGuid)) {
                                    huiShouUserGuidList.add(enableSHList.get(which).SignUserGuid);
                                }
                            } else {
                                if (huiShouUserGuidList.contains(enableSHList.get(which).SignUserGuid)) {
                                    huiShouUserGuidList.remove(enableSHList.get(which).SignUserGuid);
                                }
                            }
                        }
                    });
                    builder.setPositiveButton("确认收回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each guid is joined with a trailing ';', so picks A and B give
                            // "A;B;". With nothing picked, a toast asks for a selection and no
                            // task starts.
                            if (huiShouUserGuidList.size() != 0) {
                                String huishouGuids = "";
                                for (int i = 0; i < huiShouUserGuidList.size(); i++) {
                                    huishouGuids += huiShouUserGuidList.get(i) + ";";
                                }
                                System.out.println(huishouGuids);
                                HashMap<String, Object> params = getPassMap();
                                params.put("MailGuid", chooseHuishouMailguid);
                                params.put("ReceiveUserGuidList", huishouGuids);
                                MailHuishouTaskId = new Mail_ShouHui(MailBoxListView.this, params).startTask();
                            } else {
                                Toast.makeText(getContext(), "请选择人员！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    builder.setNegativeButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(MailBoxListView.this, "没有相关邮件可以收回！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Delete and recall results share this last branch. A successful delete removes the
            // row index remembered when the delete started.
            if (taskId == MailDeleteTaskId) {
                if (validateXML(obj)) {
                    inboxlist.remove(deleteMailPosition);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MailBoxListView.this, "删除成功", Toast.LENGTH_SHORT).show();
                }
            } else if (taskId == MailHuishouTaskId) {
                if (validateXML(obj)) {
                    Toast.makeText(MailBoxListView.this, "邮件回收成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 定义一个适配器来更新ListView界面
     */
    class LVAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return inboxlist.size();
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
            // Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
            // a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.maillist_ws, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MailInfoModel a = inboxlist.get(position);
            // The status icon means unread for boxes 100000 or 1, and not fully signed for boxes
            // 100001 or 2. For any other box, the icon's visibility is left as the inflated or
            // recycled view had it.
            if ("100000".equals(boxType) || "1".equals(boxType)) {
                if ("1".equals(a.haveread)) {
                    holder.ivStatus.setVisibility(View.GONE);
                } else {
                    holder.ivStatus.setVisibility(View.VISIBLE);
                }
            } else if ("100001".equals(boxType) || "2".equals(boxType)) {
                if ("1".equals(a.IsAllSign)) {
                    holder.ivStatus.setVisibility(View.GONE);
                } else {
                    holder.ivStatus.setVisibility(View.VISIBLE);
                }
            }
            holder.tvTitle.setText(a.Subject);
            holder.tvSender.setText(a.FROMDISPNAME);
            holder.tvTime.setText(a.SENDTIME);
            return convertView;
        }
    }

    /**
     * 缓存列表项中的控件
     */
    class ViewHolder {
        public TextView tvTitle;
        public TextView tvSender;
        public TextView tvTime;
        public ImageView ivStatus;
    }
}
