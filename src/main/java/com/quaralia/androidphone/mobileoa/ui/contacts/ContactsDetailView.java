/*
 * Shows the details of one contact, chosen by the "userguid" extra of the starting intent and read
 * as a string map from dbUtil. onCreate binds the views, fills them from that map and registers
 * this page as click listener on four rows. onClick then compares the clicked view with those row
 * fields: the three phone rows go to PhoneService.callAndMsg with the number shown, and the mail
 * row shows the address in an alert.
 */
package com.quaralia.androidphone.mobileoa.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.common.PhoneService;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.Map;

/**
 * 详细信息
 */
public class ContactsDetailView extends SuperPhonePage {
	LinearLayout llMobile, llTeleOffice, llTeleHome, llMail;
	TextView tvOuName, tvTitleZy, tvMobile, tvTeleOffice, tvTeleHome, tvEmail,
			tvName;
	ImageButton ibHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentViewAndTitle(R.layout.contactsdetailview, "详细信息");

		ibHead = (ImageButton) findViewById(R.id.ibHead);

		tvName = (TextView) findViewById(R.id.tvName);
		tvOuName = (TextView) findViewById(R.id.tvOuName);
		tvTitleZy = (TextView) findViewById(R.id.tvTitleZY);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvTeleOffice = (TextView) findViewById(R.id.tvTeleOffice);
		tvTeleHome = (TextView) findViewById(R.id.tvTeleHome);
		tvEmail = (TextView) findViewById(R.id.tvMail);

		llMobile = (LinearLayout) findViewById(R.id.llMobile);
		llTeleOffice = (LinearLayout) findViewById(R.id.llTeleOffice);
		llTeleHome = (LinearLayout) findViewById(R.id.llTeleHome);
		llMail = (LinearLayout) findViewById(R.id.llMail);
		// All four rows share this page as listener, so onClick tells them apart by comparing view
		// identity with these fields.
		llMobile.setOnClickListener(this);
		llTeleOffice.setOnClickListener(this);
		llTeleHome.setOnClickListener(this);
		llMail.setOnClickListener(this);
		String userguid = getIntent().getStringExtra("userguid");
		// If the lookup returns null, the setText calls below throw NullPointerException.
		Map<String, String> map = dbUtil.getUserDetailByUserguid(userguid);
		this.tvName.setText(map.get("displayname"));
		this.tvOuName.setText(map.get("ouname"));
		this.tvTitleZy.setText(map.get("title"));
		this.tvMobile.setText(map.get("mobile"));
		this.tvTeleOffice.setText(map.get("teleoffice"));
		this.tvTeleHome.setText(map.get("telehome"));
		this.tvEmail.setText(map.get("mail"));
		// The avatar changes only when the value is exactly "女"; any other value keeps the
		// layout's default image. A missing "sex" entry throws here, because equals is called on
		// the value.
		if (map.get("sex").equals("女")) {
			this.ibHead.setImageResource(R.drawable.img_woman);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == llMobile) {
			// The number is passed as displayed, with no emptiness check, unlike the mail branch
			// below.
			PhoneService.callAndMsg(this, "手机号", tvMobile.getText().toString());
		} else if (v == llTeleOffice) {
			PhoneService.callAndMsg(this, "办公电话", tvTeleOffice.getText()
					.toString());
		} else if (v == llTeleHome) {
			PhoneService.callAndMsg(this, "家庭电话", tvTeleHome.getText()
					.toString());
		} else if (v == llMail) {
			// The alert opens only when the address is non-blank after trimming, but it shows the
			// untrimmed text.
			if (tvEmail.getText().toString().trim().length() != 0)
				AlertUtil.showMsgClose(this, "邮件", tvEmail.getText().toString());
		}
	}
}
