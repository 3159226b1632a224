/*
 * Lists members from ProductEditBean as checkable rows, one name and check mark per row. The list
 * is exposed and replaced by reference.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.ProductEditBean;

import java.util.List;

/**
 * 产品编辑：成员名称及是否有控制权
 */
public class ProductEditAdapter extends BaseAdapter {
	private Context context;
	private List<ProductEditBean> list;

	public ProductEditAdapter(Context context, List<ProductEditBean> list) {
		this.context = context;
		this.list = list;
	}

	public List<ProductEditBean> getList() {
		// Returns the live list, so callers read the current check states from it.
		return list;
	}

	public void setList(List<ProductEditBean> list) {
		// Does not refresh the view; notifyDataSetChanged is still needed.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.nature_gas_leftside_product_manager_edit_item, null);
		}
		CheckedTextView item = (CheckedTextView) convertView.findViewById(R.id.item_name);
		ProductEditBean bean = list.get(position);
		item.setText(bean.getName());
		// The checked state is set on every call, so a recycled row never keeps the previous row's
		// check mark.
		item.setChecked(bean.isChecked());
		return convertView;
	}
}
