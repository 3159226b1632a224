package com.rentelix.garvatia.ui.fragment.silde;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.SaveWarning;

import java.util.List;

/**
 * The "flag" argument sets the mode. Empty or null means the fragment was opened from the side
 * menu. Any other value means it was pushed on the back stack.
 */
public class WarningFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private Bundle bundle;
	private String flag;
	private TextView mTitle;
	private ImageView mIv_back;
	private ListView mLv_list;
	private MyAdapter adapter;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_warning, null);
		bundle = getArguments();
		if (bundle != null) {
			flag = bundle.getString("flag");
		}

		bindViews();
		return view;
	}

	private void bindViews() {
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("告警详情");

		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		// Only menu mode swaps in the menu icon. In back-stack mode the layout's own back image
		// stays.
		if (TextUtils.isEmpty(flag)) {
			mIv_back.setImageResource(R.drawable.sel_icon_menu);
		}

		mIv_back.setOnClickListener(this);
		mLv_list = (ListView) view.findViewById(R.id.lv_warninglist);
		
		mLv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantValue.sBroadCastflag);
		// Registered here and unregistered in onDetach, so each initData needs a matching detach.
		ct.registerReceiver(MyReceiveBroadCast, filter);
		List<SaveWarning> mList=Declare.getSaveWarning();
		// With an empty store no adapter is set and the list stays blank.
		if(mList.size()>0){
			adapter = new MyAdapter();
			mLv_list.setAdapter(adapter);			
		}
		// In back-stack mode the menu is closed on open and reopened by the back button.
		if (!TextUtils.isEmpty(flag)) {
			mListener.onCloseMenu();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (TextUtils.isEmpty(flag)) {
				menuOpenListener.onMenuOpen();
			}else {
				getFragmentManager().popBackStack();
				mListener.onOpenMenu();
			}
			break;

		default:
			break;
		}
	}
	

	@Override
	public void onDetach() {
		if (MyReceiveBroadCast != null) {
			ct.unregisterReceiver(MyReceiveBroadCast);
		}
		super.onDetach();
	}
	
	private BroadcastReceiver MyReceiveBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both warning actions refresh in the same way. An empty store shows a toast and keeps
			// any adapter set earlier.
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				Log.i("tagzhang", "广播信息：intType:"+intType+"/nmessage:"+message);
				if (actType.actSecurity_warning==intType) {
					List<SaveWarning> mList=Declare.getSaveWarning();
					if (mList.size()>0) {
						adapter = new MyAdapter();
						mLv_list.setAdapter(adapter);						
					}else {
						JlkjToast.showToast(ct, "没有告警信息。", 1);
					}
				}
				if (actType.actSecurity_warning_A==intType) {
					List<SaveWarning> mList=Declare.getSaveWarning();
					if (mList.size()>0) {
						adapter = new MyAdapter();
						mLv_list.setAdapter(adapter);						
					}else {
						JlkjToast.showToast(ct, "没有告警信息。", 1);
					}
					
				}
			}
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read live from the shared store, so it follows the store without
			// rebuilding the adapter.
			return Declare.getSaveWarning().size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final WarningHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.list_warnning_item, null);
				holder = new WarningHolder();
				holder.warning_time = (TextView) convertView.findViewById(R.id.warnning_time);
				holder.warning_content = (TextView) convertView.findViewById(R.id.warnning_content);
				convertView.setTag(holder);
			} else {
				holder = (WarningHolder) convertView.getTag();
			}
			final WarningHolder clickHolder = holder;
			// The listener is set again on every bind because rows are recycled. A click marks the
			// entry read in the shared store and restyles the row at once.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Drawable drawable=getResources().getDrawable(R.drawable.icon_offline);
					// setCompoundDrawables uses the drawable's existing bounds, so they are set
					// from its own minimum size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		              clickHolder.warning_time.setCompoundDrawables(drawable, null, null, null);
		              clickHolder.warning_time.setTextColor(getActivity().getResources().getColor(R.color.line_color));
		              clickHolder.warning_content.setTextColor(getActivity().getResources().getColor(R.color.line_color));
		              Declare.getSaveWarning().get(position).setWarningRead(true);
				}
			});
			List<SaveWarning> mList=Declare.getSaveWarning();
			
			// Guards against the store shrinking between getCount and getView.
			if(mList.size()>position){
			 holder.warning_time.setText(mList.get(position).getTime());
			 holder.warning_content.setText(mList.get(position).getStat());
			 // Only a stat with exactly 10 comma-separated fields is summarised, and only fields
			 // 1, 4 and 7 are tested. For example, device "A" with fields 1 and 7 equal to 超标
			 // shows "A:可燃气体超标一氧化碳超标", with no separator. Any other stat stays as set above.
			 String[] strs=mList.get(position).getStat().split(",");
			 if(strs.length==10){
				 String temp=mList.get(position).getDeviceName()+":";
					 if(strs[1].equalsIgnoreCase("超标")){
					 temp+="可燃气体超标";
				 }
					 if(strs[4].equalsIgnoreCase("超标")){
					 temp+="甲烷气体超标";
				 }
				 
					 if(strs[7].equalsIgnoreCase("超标")){
					 temp+="一氧化碳超标";
				 }
				 holder.warning_content.setText(temp);
			 }
	
			// Colours and the read icon are reset first because a recycled view may still carry the
			// read styling of another row.
			holder.warning_time.setCompoundDrawables(null, null, null, null);
			holder.warning_time.setTextColor(getActivity().getResources().getColor(R.color.text_black));
			holder.warning_content.setTextColor(getActivity().getResources().getColor(R.color.text_black));
			if(mList.get(position).isWarningRead()){
				Drawable drawable=getResources().getDrawable(R.drawable.icon_offline);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
   			 holder.warning_time.setCompoundDrawables(drawable, null, null, null);
   			 holder.warning_time.setTextColor(getActivity().getResources().getColor(R.color.line_color));
   			 holder.warning_content.setTextColor(getActivity().getResources().getColor(R.color.line_color));
			}
			}
			return convertView;
		}
	}

	class WarningHolder {
		TextView warning_time;
		TextView warning_content;
	}

}
