/*
 * Compose screen for sending a mail. Recipient and CC names are shown as text, and their GUID
 * lists are kept in each field's view tag; only the tags are sent. Tapping a field opens
 * ContactsListView, and the right title button opens FileChooseView. Each returns through
 * onActivityResult, keyed by request code 1001, 1002 or 1003. attachList is the shared attachment
 * state, and refAttachButton redraws the attachment row from it. EnterFlag switches the screen
 * into reply or forward mode. Send starts a MailSendTask, and refreshUI matches its id to close
 * the screen on success.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.bizlogic.mail.task.MailSendTask;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidphone.mobileoa.ui.contacts.ContactsListView;
import com.quaralia.androidphone.mobileoa.ui.filechoose.FileChooseView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailSendView extends SuperPhonePage {
	/**
	 * Recipient field: the text holds display names and the tag holds the matching GUID list.
	 */
	EditText etSjr;
	/**
	 * CC field: it uses the same split of names in the text and GUIDs in the tag as etSjr.
	 */
	EditText etCsr;
	EditText etMailTitle;
	EditText etMailContent;
	Button btSend;
	ImageButton ibAttach;
	
	
	ImageView ivSjrClear;
	ImageView ivCsrClear;
	
	/**
	 * Type 1 entries are local files identified by path. Type 2 entries come from a forwarded
	 * mail, are identified by fileguid and have an empty path. Call refAttachButton after every
	 * change so the row on screen matches this list.
	 */
	List<SendAttachModel> attachList=new ArrayList<SendAttachModel>();
	AttachListAdapter adapter=new AttachListAdapter();
	LinearLayout llAttach;
	/**
	 * Id returned by MailSendTask.startTask; refreshUI compares it with the task id to recognise
	 * the send result.
	 */
	long MailSendTaskID;
	/**
	 * Read once in onCreate and defaults to 0 for a new mail. It is checked again on send to
	 * decide whether the original message is appended.
	 */
	int EnterFlag;//2代表回复，3代表转发
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentViewAndTitle(R.layout.mailsend,getIntentViewTitle());
		etSjr=(EditText)findViewById(R.id.etSjr);
		etCsr=(EditText)findViewById(R.id.etCsr);
		
		etMailTitle=(EditText)findViewById(R.id.etMailTitle);
		etMailContent=(EditText)findViewById(R.id.etMailContent);
		
		ivSjrClear=(ImageView)findViewById(R.id.ivSjrClear);
		ivCsrClear=(ImageView)findViewById(R.id.ivCsrClear);
		
		// Both clear icons, both address fields and the send button route their taps to this
		// page's onClick.
		ivCsrClear.setOnClickListener(this);
		ivSjrClear.setOnClickListener(this);
		
		etSjr.setOnClickListener(this);
		etCsr.setOnClickListener(this);
		btSend=(Button)findViewById(R.id.btSend);
		llAttach=(LinearLayout)findViewById(R.id.llAttach);
		btSend.setOnClickListener(this);
		
		// The CC tag starts as an empty string so that send's etCsr.getTag().toString() has a
		// value when no CC was picked.
		this.etCsr.setTag("");
		
		// The right title button becomes the attach button. onClick recognises it by comparing the
		// view with getIvRight().
		this.getIvRight().setBackgroundResource(R.drawable.btn_attach_selector);
		this.getIvRight().setVisibility(View.VISIBLE);
		
		this.EnterFlag=this.getIntent().getIntExtra("EnterFlag", 0);
		if(EnterFlag==2)//回复
		{
			this.getTvTitle().setText("邮件回复");
			String HFTitle=this.getIntent().getStringExtra("MailTitle");
			String ToUserDispNameList=this.getIntent().getStringExtra("ToUserDispNameList");
			String ToUserGuidList=this.getIntent().getStringExtra("ToUserGuidList");
			etSjr.setText(ToUserDispNameList);
			// The GUID list is put in the tag so a reply can be sent without opening the contacts
			// picker.
			etSjr.setTag(ToUserGuidList);
			etMailTitle.setText("回复:"+HFTitle);
		}else if(EnterFlag==3)//表示为转发，需要初始化附件
		{
			this.getTvTitle().setText("邮件转发");
			String ZFTitle=this.getIntent().getStringExtra("MailTitle");
			etMailTitle.setText("转发:"+ZFTitle);//初始化标题
			// The count comes from ZFAttachSize. The filenames and fileguids arrays are read by
			// the same index up to that count, so both must hold at least that many entries,
			// paired by position.
			int zfAttachNums=this.getIntent().getIntExtra("ZFAttachSize", 0);
			if(zfAttachNums>0)
			{
				String [] filenames=this.getIntent().getStringArrayExtra("filenames");
				String []fileguids=this.getIntent().getStringArrayExtra("fileguids");
				for(int i=0;i<zfAttachNums;i++)
				{
					SendAttachModel s=new SendAttachModel();
					s.fileguid=fileguids[i];
					s.filename=filenames[i];
					// Type 2 with an empty path marks an attachment already on the server. The
					// empty path never matches a picked local file in the duplicate check.
					s.type=2;
					s.path="";
					this.attachList.add(s);
				}
				this.refAttachButton();
			}
		}
		
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return super.onItemLongClick(parent, view, position, id);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==this.etSjr)
		{
			Intent intent = new Intent(this,ContactsListView.class);
			intent.putExtra("names", this.etSjr.getText().toString());
			// The current names and GUIDs are passed to the picker; a null tag is sent as an empty
			// string. In this branch v is always etSjr, so the request code is always 1001.
			intent.putExtra("guids", this.etSjr.getTag()==null?"":this.etSjr.getTag().toString());
			intent.putExtra("enterflag", 2);
			intent.putExtra("EnterClassName", this.getClass().getName());
			startActivityForResult(intent, v==this.etSjr?1001:1002);
		}else if(v==this.etCsr)
		{
			Intent intent = new Intent(this,ContactsListView.class);
			intent.putExtra("guids", this.etCsr.getTag()==null?"":this.etCsr.getTag().toString());
			intent.putExtra("names", this.etCsr.getText().toString());
			intent.putExtra("enterflag", 2);
			intent.putExtra("EnterClassName", this.getClass().getName());
			// In this branch v is never etSjr, so the request code is always 1002 and the result
			// lands in the CC field.
			startActivityForResult(intent, v!=etSjr?1002:1001);
		}else if(v==btSend)//发送
		{
			//校验，先简单校验
			if(this.etSjr.getText().toString().trim().length()==0)
			{
				// Only the recipient text is checked before sending; the subject, body and CC may
				// be empty.
				ToastUtil.toastWorning(this, "请添加收件人");
			}else//直接发送
			{
				this.showDialogMiddle("正在发送邮件...");
				HashMap<String, Object>param=this.getPassMap();
				param.put("Subject", this.etMailTitle.getText().toString());
				// The GUIDs are read from the view tags; the display names in the text are not
				// sent. The blind copy list below is always empty.
				param.put("ToUserGuidList", etSjr.getTag().toString());
				param.put("SecretUserGuidList", "");
				param.put("ChaoSongUserGuidList", etCsr.getTag().toString());
				param.put("MailContent", etMailContent.getText().toString());
				// The live attachList object is handed to the task, not a copy.
				param.put("ATTACHList", attachList);
				// In reply or forward mode, the body becomes the typed text, a horizontal rule,
				// then sender, send time and original subject as bold HTML lines. The original
				// body comes last. This replaces the MailContent put above.
				if(EnterFlag==2||EnterFlag==3)
				{
					String mailsendinfo="<b>发件人：</b>"+this.getIntent().getStringExtra("FROMDISPNAME")+"<br><br>";
					mailsendinfo+="<b>发件时间：</b>"+this.getIntent().getStringExtra("SENDTIME")+"<br><br>";
					mailsendinfo+="<b>主题：</b>"+this.getIntent().getStringExtra("MailTitle")+"<br><br>";
					String yuanMailContent=this.getIntent().getStringExtra("MailContent");
					String lastC=this.etMailContent.getText().toString()+"<br><br><hr><br><br>"+mailsendinfo+yuanMailContent;
					param.put("MailContent", lastC);
				}
				// The task id is kept so refreshUI can tell this send's result from other task
				// results.
				MailSendTaskID=new MailSendTask(this, param).startTask();
			}
		}else if(v==this.getIvRight())
		{
			Intent intent=new Intent(this,FileChooseView.class);
			intent.putExtra("EnterClassName", this.getClass().getName());
			startActivityForResult(intent, 1003);
		}else if(v==this.ivCsrClear){
			this.etCsr.setText("");
			// Clearing resets the tag to an empty string, not null, so send can still call
			// toString on it.
			this.etCsr.setTag("");
		}else if(v==this.ivSjrClear){
			this.etSjr.setText("");
			this.etSjr.setTag("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// These request codes match the ones used in onClick. A result other than RESULT_OK leaves
		// the fields unchanged.
		if(requestCode==1001)//收件人
		{
			switch (resultCode) {
			case RESULT_OK:
				// The picker's result replaces the whole recipient selection rather than adding to
				// it.
				this.etSjr.setText(data.getStringExtra("names"));
				this.etSjr.setTag(data.getStringExtra("guids"));
				break;
			default:
				break;
			}
		}else if(requestCode==1002)//抄送人
		{
			switch (resultCode) {
			case RESULT_OK:
				this.etCsr.setText(data.getStringExtra("names"));
				this.etCsr.setTag(data.getStringExtra("guids"));
				break;
			default:
				break;
			}
		}else if(requestCode==1003)//添加本地附件
		{
			switch (resultCode) {
			case RESULT_OK:
				String path=data.getStringExtra("path");
				
				// Only the name is taken from the path here; the file is not opened or checked for
				// existence.
				File f=new File(path);
				SendAttachModel s=new SendAttachModel();
				s.filename=f.getName();
				s.type=1;
				s.fileguid="";
				s.path=path;
				boolean isExist=false;
				// The whole list is scanned for the same path. A duplicate only shows a warning
				// and is not added.
				for(SendAttachModel sm:attachList)
				{
					if(sm.path.equals(s.path))
					{
						isExist=true;
					}
				}
				if(isExist)
				{
					ToastUtil.toastWorning(this, "该附件已添加");
				}else{
					attachList.add(s);
					this.refAttachButton();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rebuilds the attachment row from scratch: one TextView per entry, in list order, with the
	 * attach icon on its left. Long-pressing an entry offers a one-item menu whose choice removes
	 * that entry.
	 */
	public void refAttachButton()
	{
		this.llAttach.removeAllViews();
		for(int i=0;i<this.attachList.size();i++)
		{
			// Each row captures its list index. The index stays valid only because every removal
			// rebuilds all rows.
			final int mi=i;
			TextView btn=new TextView(this);
			Drawable d=this.getResources().getDrawable(R.drawable.btn_attach2);
			// setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
			// width and height.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			btn.setCompoundDrawables(d, null, null, null);
			btn.setText(this.attachList.get(i).filename);
			btn.setGravity(Gravity.CENTER_VERTICAL);
			btn.setBackgroundResource(R.drawable.text_item_selector);
			btn.setClickable(true);
			btn.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					//弹出菜单
					AlertUtil.showAlertMenu(getContext(), "附件操作", new String[]{"移除"}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							attachList.remove(mi);
							refAttachButton();
						}
					});
					// The long click is reported as not consumed.
					return false;
				}
			});
			this.llAttach.addView(btn);
		}
	}
	

	@Override
	public void refreshUI(long taskID, Object taskobj) {
		super.refreshUI(taskID, taskobj);
		// The screen closes only for a result from this send task that also passes validateXML.
		// Any other result leaves it open.
		if(taskID==this.MailSendTaskID&&validateXML(taskobj))
		{
			ToastUtil.toastShort(this, "邮件发送成功");
			finish();
			if(getString(R.string.message_push_enable).equals("1")){
				new Thread(new Runnable() {
					public void run() {
					}
				}).start();
			}
		}
	}

	/**
	 * Row adapter over attachList using the recycled-view holder pattern. getItem and getItemId
	 * return fixed values.
	 */
	class AttachListAdapter extends BaseAdapter
	{
		public int getCount() {
			return attachList.size();
		}		
		public Object getItem(int arg0) {
			return null;
		}		
		public long getItemId(int arg0) {
			return 0;
		}		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater=LayoutInflater.from(getContext());
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the child views are then
			// cached in a ViewHolder stored as the tag.
			if(convertView==null){
				holder=new ViewHolder();				
				convertView=mInflater.inflate(R.layout.listviewfile, null);
				holder.ivIcon=(ImageView)convertView.findViewById(R.id.fc_img);
				holder.tvName=(TextView)convertView.findViewById(R.id.fc_title);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			SendAttachModel s=attachList.get(position);
			holder.tvName.setText(s.filename);      
			holder.ivIcon.setBackgroundResource(R.drawable.btn_attach1);
			return convertView;
		}		
		
	}
	class ViewHolder
	{
		ImageView ivIcon;
		TextView tvName;
	}
	
}
