/*
 * Shows a list of strings as rows that are inflated fresh on each getView, and remembers the
 * latest row for each position so setItemChecked can reach that row's radio button. Callers set
 * the public isHideIcon and positions fields to hide the detail icon on every row and then show it
 * again at chosen positions; getView reads both fields, so changes take effect when rows are next
 * built.
 */
package com.rentelix.garvatia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvatia.naturegas.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> listItems;
    private View view;
    /**
     * The row that getView built last for each position. getItem returns it, or null before that
     * row is built.
     */
    private SparseArray<View> rows = new SparseArray<View>();
    public boolean isHideIcon = false;
    public List<Integer> positions;

    public ListViewAdapter(Context context, List<String> listItems) {
        super();
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {

        return listItems.size();
    }

    @Override
    public View getItem(int position) {

        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Acts on the row built for position; does nothing before that row is built.
     */
    public void setItemChecked(int position, boolean isSelected) {
        if (getItem(position) == null) {
            return;
        }
        RadioButton mRadioButton = (RadioButton) getItem(position)
                .findViewById(R.id.radioButton);
        mRadioButton.setChecked(isSelected);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a new row each time, so the stored row for a position
        // is replaced whenever the list redraws that position.
        view = View.inflate(context, R.layout.listview_item, null);
        rows.put(position, view);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setVisibility(View.GONE);

        TextView item = (TextView) view.findViewById(R.id.textitem);
        // Hides the divider on the last row, for example position 4 of 5 items; isHideIcon below
        // turns it back on, so with hidden icons every row keeps its divider.
        if (position == getCount() - 1) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
        }
        if (isHideIcon) {
            view.findViewById(R.id.icondetail).setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        // Runs after the isHideIcon check, so a listed position shows icondetail even when icons
        // are hidden.
        if (positions != null && positions.size() > 0) {
            for (Integer i : positions) {
                if (position == i) {
                    view.findViewById(R.id.icondetail).setVisibility(View.VISIBLE);
                }
            }
        }

        item.setText(listItems.get(position));
        return view;
    }

}
