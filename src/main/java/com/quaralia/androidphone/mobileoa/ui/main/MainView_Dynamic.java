/*
 * Main screen variant whose tiles come from the modules section of assets/mdconfig.xml rather than
 * a fixed list. Each parsed MainModulesModel supplies a title and a launchclass name. A tap
 * resolves that name by reflection and starts it, passing the module name as viewtitle. Every tile
 * shows the same icon.
 */
package com.quaralia.androidphone.mobileoa.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.main.model.MainModulesModel;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>类名称：MainView_Dynamic</p>
 * <p>类描述：动态主界面（多图标）</p>
 */
public class MainView_Dynamic  extends SuperPhonePage{
	private GridView gv;
	/**
	 * Starts empty so the field is never null, even if loading the config fails.
	 */
	List<MainModulesModel> mlist=new ArrayList<MainModulesModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mainview,this.getString(R.string.app_name));
		gv=(GridView)findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		try {
			InputStream is = getResources().getAssets().open("mdconfig.xml");
			byte[] b = IOHelp.InputStreamToByte(is);
			// StringHelp.getXMLAttOut is called with the tag name modules on the whole file text.
			// XMLUtil then parses the result into MainModulesModel entries.
			String modelsXML=StringHelp.getXMLAttOut(new String(b), "modules");
			mlist = XMLUtil.DomAnalysisCommon(modelsXML, MainModulesModel.class);
			GVAdapter adapter=new GVAdapter();
			gv.setAdapter(adapter);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		try {
			MainModulesModel module=mlist.get(position);
			// launchclass must be a fully qualified class name. An unknown name makes
			// Class.forName throw, which is caught below, so nothing opens and only a stack trace
			// is printed.
			Intent intent=new Intent(this,Class.forName(module.launchclass));
			// The module name is passed under the same viewtitle key that GVIcon uses.
			intent.putExtra("viewtitle", module.modulename);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class GVAdapter extends BaseAdapter{
		public int getCount() {
			return mlist.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.iconlayout, null);
				holder.iv=(ImageView)convertView.findViewById(R.id.ivIcoImg);
				holder.tv=(TextView)convertView.findViewById(R.id.tvIcoTitle);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			MainModulesModel module=mlist.get(position);
			// The icon is the same drawable for every module; only the title comes from the
			// config.
			holder.iv.setImageResource(R.drawable.dbsy);
			holder.tv.setText(module.modulename);
			holder.tv.setTextColor(getResources().getColor(R.color.black));
			return convertView;
		}
	}
	public class ViewHolder
	{
		public ImageView iv;
		public TextView tv;
	}
}
