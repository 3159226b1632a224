/*
 * Backs a horizontal list of user avatars and keeps two lists in step. datas holds every user as
 * webType. data holds online entries whose first field is a name or phone and whose third field is
 * a status label. The constructor and updateUsers both call rollData, which pulls users matched in
 * data to the front of datas before the list redraws. getView marks each row online or offline,
 * fetches its avatar over HTTP, grays it for offline users and posts an event when the row is the
 * signed-in user.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.event.EventName;
import com.rentelix.garvatia.ui.fragment.silde.setting.HorizontalListView;
import com.rentelix.garvatia.ui.fragment.silde.video.image.ImageDownLoader;
import com.rentelix.garvatia.utils.BitmapUtils;
import com.rentelix.garvatia.view.CircleImageView;
import com.rentelix.net.webJson.webType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;

public class hListViewAdapter extends BaseAdapter {
	private ImageDownLoader imageDownLoader;
	private AsyncHttpClient asyncHttpClient;
	private Context context;

	private HorizontalListView horizontalListView;
	/**
	 * Shared with the caller and reordered in place by rollData, so the caller's list changes
	 * order too.
	 */
	private List<webType> datas;
	/**
	 * Online entries, added and removed in place by updateUsers; index 0 is matched against a
	 * user's name or phone, index 2 is the status text.
	 */
	private List<String[]> data;
	private SharedPreferences sp;
	private Handler handler = new Handler();

	public hListViewAdapter(Context ct, List<String[]> mData,List<webType> mDatas,HorizontalListView mHListView) {
			this.context = ct;
			this.data = mData;
			imageDownLoader = new ImageDownLoader(context);
			asyncHttpClient = new AsyncHttpClient();
			sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			this.horizontalListView = mHListView;
			this.datas = mDatas;
			rollData();
		}
		private void rollData(){
			//在线用户移动到不在线用户的前面
			for (String[] s : data) {
				for (int j = 0; j < datas.size(); j++) {
					if (s[0].equals(datas.get(j).getsName()) || s[0].equals(datas.get(j).getsPhone())) {
						this.datas.add(0, this.datas.remove(j));
					}
				}
			}
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		/**
		 * Op "1" appends s as online, op "2" drops every entry whose first field equals s[0], and
		 * any other op only re-sorts and redraws.
		 */
		public void updateUsers(String op, String[] s) {
			if ("1".equals(op)) {
				this.data.add(s);// 上线
			} else if ("2".equals(op)) {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i)[0].equals(s[0])) {
						// Decrementing i rechecks the same index after a removal, so adjacent
						// duplicates are all dropped.
						this.data.remove(i--);
					}
				}
			}
			rollData();
			notifyDataSetChanged();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than a user.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the avatar
			// request is sent again each time a row is drawn.
			View view = View.inflate(context, R.layout.gridview_users_item,
					null);
			final CircleImageView mUser_head = (CircleImageView) view
					.findViewById(R.id.user_head);
			TextView mNet_status = (TextView) view.findViewById(R.id.net_status);
			TextView mNet_signal = (TextView) view.findViewById(R.id.net_signal);
			ImageView mUserStatus = (ImageView) view.findViewById(R.id.user_status);
			if(isOnline(datas.get(position))){
				mUserStatus.setImageResource(R.drawable.icon_online);
			}else{
				mUserStatus.setImageResource(R.drawable.icon_offline);
			}
			mUser_head.setClickable(false);
			String name = datas.get(position).getsName();
			String phone = datas.get(position).getsPhone();
			if(name == null){
				name = "";
			}
			mNet_signal.setText(getStatuByName(datas.get(position)).toUpperCase());
			mNet_status.setText(name);
			// Compares this row's phone with the first comma-separated field of the stored
			// userinfo string; a match posts the 100 event carrying the display name.
			if(phone.equals(sp.getString("userinfo", "").split(",")[0])){
				//设置主页面当前用户信息 100用户命令标识
				EventBus.getDefault().post(new EventName("100", name));
			}
			String url = getUrlByUser(name);
			mUser_head.setTag(url);
			// The layout's placeholder drawable must be a BitmapDrawable; its bitmap is the
			// fallback for an empty URL, an undecodable body or a 404 reply.
			Bitmap mBitmap = ((BitmapDrawable) mUser_head.getDrawable()).getBitmap();
			if (TextUtils.isEmpty(url)) {
				if(!isOnline(datas.get(position))){
					mBitmap = BitmapUtils.toGrayscale(mBitmap);
				}
				mUser_head.setImageBitmap(mBitmap);
			} else {
				final Bitmap defaultBitmap = mBitmap;
				// The reply arrives later, so online status is read from data again at that point
				// and may differ from the icon set above.
				asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
						Log.i("tagzhang", "statusCode:" + statusCode);
						if (statusCode == 200) {
							InputStream is;
							is = new ByteArrayInputStream(binaryData);
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							if (bitmap != null) {
								if(!isOnline(datas.get(position))){
									bitmap = BitmapUtils.toGrayscale(bitmap);
									mUser_head.setImageBitmap(bitmap);

								}else{
									mUser_head.setImageBitmap(bitmap);
								}
							} else {

								if(!isOnline(datas.get(position))){
									Bitmap bitmap_g = BitmapUtils.toGrayscale(defaultBitmap);
									mUser_head.setImageBitmap(bitmap_g);
								}else{
									mUser_head.setImageBitmap(defaultBitmap);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
						// Only a 404 restores the placeholder; other failures leave the layout's
						// image as it was, not grayed.
						if (statusCode == 404) {
							if(!isOnline(datas.get(position))){
								Bitmap bitmap_g = BitmapUtils.toGrayscale(defaultBitmap);
								mUser_head.setImageBitmap(bitmap_g);
							}else{
								mUser_head.setImageBitmap(defaultBitmap);
							}
						}
						error.printStackTrace();
					}
				});
			}
			return view;
		}

		/**
		 * Returns the avatar of the first user whose name equals userName, or an empty string,
		 * which getView treats as having no URL.
		 */
		public String getUrlByUser(String userName) {
			for (webType m : datas) {
				if (userName.equals(m.getsName())) {
					return m.getsAvatar();
				}
			}
			return "";
		}

		/**
		 * Returns the third field of the first data entry that matches the user's name or phone,
		 * or the offline label when none matches.
		 */
		public String getStatuByName(webType h) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i)[0].equals(h.getsName()) || data.get(i)[0].equals(h.getsPhone())) {
					return data.get(i)[2];
				}
			}
			return "离线";
		}
		public boolean isOnline(webType h) {
			for (int i = 0; i < data.size(); i++) {
				//名称或手机号任一匹配即视为在线
				if (data.get(i)[0].equals(h.getsName()) || data.get(i)[0].equals(h.getsPhone())) {
					System.out.println("webType name():"+h.getsName());
					System.out.println("data get(i)[0]:"+data.get(i)[0]);
					System.out.println("webType Phone():"+h.getsPhone());
					return true;
				}
			}
			return false;
		}


		/**
		 * Draws bitmap onto a new ARGB_8888 bitmap of the same size and overlays the online or
		 * offline icon 5px from the right edge and 15px from the top. A 100px-wide image with a
		 * 20px icon puts the icon at x=75. A null bitmap falls back to the view's drawable, and
		 * any exception returns null.
		 */
		public Bitmap drawTextToBitmap(Context gContext, Bitmap bitmap, boolean isOnline, CircleImageView mImageView) {
			if(bitmap == null){
				bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
			}
			android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
			if (bitmapConfig == null) {
				bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
			}

			Bitmap myBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			try {
				Canvas canvas = new Canvas(myBitmap); 				// 新图片的画布
				Bitmap b;
				if(isOnline){
					b = ((BitmapDrawable)gContext.getResources().getDrawable(R.drawable.icon_online)).getBitmap();
				}else{
					b = ((BitmapDrawable)gContext.getResources().getDrawable(R.drawable.icon_offline)).getBitmap();
				}
				canvas.drawBitmap(bitmap, 0, 0, null);
				// 图片上要盖的图片
				canvas.drawBitmap(b, bitmap.getWidth()-b.getWidth()-5, 15, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
			} catch (Exception e) {
				myBitmap = null;
				e.printStackTrace();
			}
			return myBitmap;
		}


	class ViewHolder {
		TextView name;
		TextView signal;
		CircleImageView image;
	}


}
