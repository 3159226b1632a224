/*
 * A vertical LinearLayout holding a horizontal row of weighted tabs built from mLabels, above a
 * 3px underline one tab wide. A tab click only reports its index to OnTopIndicatorListener. The
 * visible selection changes when the owner calls setTabsDisplay, which recolours the labels and
 * slides the underline. The first tab starts checked, matching the underline's starting x of 0.
 */
package com.rentelix.garvatia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.garvatia.naturegas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面顶部指示器：首页、灯光、家电、安防、情景五个标签，下划线跟着选中的标签移动。
 */
public class TopIndicator extends LinearLayout {
	private static final String TAG = "TopIndicator";
	
	/**
	 * The two lists run in parallel, with position i holding tab i. Each CheckedTextView's tag
	 * also stores its index.
	 */
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	
	/** 与MainPagerFragment中五个页面的顺序一致 */
	private int[] mLabels = { R.string.home, R.string.lights, R.string.appliance, R.string.security,
			R.string.sencemode };
	
	private OnTopIndicatorListener mTabListener;
	
	private View mUnderLine;
	private int mScreenWidth;
	private int mUnderLineWidth;
	
	private int checkedColor ;
	
	/**
	 * Where the underline was last moved to, used as the start of the next slide.
	 */
	private int mUnderLineFromX = 0;
	
	@SuppressLint("NewApi")
	public TopIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TopIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopIndicator(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		
		setBackgroundColor(Color.rgb(250, 250, 250));
		
		checkedColor = Color.rgb(33, 150, 243);

		//下划线
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Worked example: a 1080px-wide screen gives 1080 / 5 = 216px. The width comes from the
		// screen, not from this view, so the underline lines up with the tabs only when the
		// indicator spans the full screen width.
		mUnderLineWidth = mScreenWidth / mLabels.length;
		
		mUnderLine = new View(context);
		
		mUnderLine.setBackgroundColor(checkedColor);
		
		
		// The height of 3 is raw pixels, not dp.
		LinearLayout.LayoutParams underLineParams = new LinearLayout.LayoutParams(mUnderLineWidth, 3);
		
		LinearLayout topLayout = new LinearLayout(context); 
		LinearLayout.LayoutParams  topLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		//设置每个子项
		LayoutInflater layoutinflater = LayoutInflater.from(context);
		// One params object is shared by every tab. Each tab takes its content width plus an equal
		// share of the leftover space.
		LinearLayout.LayoutParams params =   new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params.weight=1.0f;
		params.gravity=Gravity.CENTER;
		
		int size = mLabels.length;
		for (int i = 0; i < size ;i++) {
			final int index = i;
			View view = layoutinflater.inflate(R.layout.top_indicator_item, null);
			CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
			itemName.setCompoundDrawablePadding(10);
			itemName.setText(mLabels[i]);		
			topLayout.addView(view, params);
			
			itemName.setTag(index);
			mCheckedList.add(itemName);
			mViewList.add(view);
			
			// The listener is read at click time, so it may be set after construction. Clicking
			// does not change the checked state.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTabListener != null) {
						mTabListener.onIndicatorSelected(index);
					}
				}
			});
			
			if(i == 0){
				itemName.setChecked(true);
				itemName.setTextColor(checkedColor);
			}else{
				itemName.setChecked(false);
				itemName.setTextColor(Color.rgb(19, 12, 14));
			}
		}
		
		
		this.addView(topLayout, topLayoutParams);
		this.addView(mUnderLine, underLineParams);
	}
	
	/** 
	 * 设置Tab的显示 
	 * @param context
	 * @param index 下标
	 */
	public void setTabsDisplay(Context context, int index) {
		final int N = mCheckedList.size();
		for (int i = 0; i < N; i++) {
			CheckedTextView checkedTextView = mCheckedList.get(i);
			// The tag is matched against index. An index outside 0 to 4 leaves every tab unchecked
			// but still moves the underline to mUnderLineWidth * index.
			if ((Integer) checkedTextView.getTag() == index) {
				checkedTextView.setChecked(true);
				checkedTextView.setTextColor(checkedColor);
			} else {
				checkedTextView.setChecked(false);
				checkedTextView.setTextColor(Color.rgb(19, 12, 14));
			}
		}
		doUnderLineAnimation(index);
	}
	
	/** 
	 * 执行下划线动画 
	 * @param index 下标
	 */ 
	private void doUnderLineAnimation(int index) {
		// fillAfter keeps the underline drawn at the end point, while its layout position stays at
		// x 0. Each slide therefore starts from the stored offset. For example, moving from tab 1
		// to tab 3 at 216px runs from 216 to 648. Selecting the same tab again runs from x to x,
		// so nothing visibly moves.
		TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX, (float) mUnderLineWidth * index , 0f, 0f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(100);
		mUnderLine.startAnimation(animation);
		mUnderLineFromX = mUnderLineWidth * index;
	}
	
	public void setOnTopIndicatorListener(OnTopIndicatorListener l) {
		this.mTabListener = l;
	}
	
	/** 
	 * Top的监听 
	 */ 
	public interface OnTopIndicatorListener {
		/** 
		 * Top的监听,当有Item被选择的时候
		 * @param index 下标
		 */
		public void onIndicatorSelected(int index);
	}
}
