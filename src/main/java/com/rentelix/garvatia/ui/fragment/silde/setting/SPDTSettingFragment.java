/*
 * Lists every Spdt pairing held in Declare.getSpdtMap() in a SwipeMenuListView and lets the user
 * delete or add pairings. initData copies the map's values into spdtList, which MyAdapter shows as
 * "组合" plus the id, over a line naming both devices and their holes. Swiping a row shows a single
 * delete item; confirming the dialog removes the pairing from the map, sends a delete row for its
 * id, and drops it from the list. The add button opens SPDTItemFragment on the back stack.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SPDTSettingFragment extends BaseFragment implements View.OnClickListener
{
    private SwipeMenuListView swipeMenuDevicesList;
    /**
     * spdtList is a copy of the values in Declare.getSpdtMap() and the adapter's only data source;
     * a delete has to update both so they stay in step.
     */
    private List<Spdt>        spdtList = new ArrayList<Spdt>();
    private MyAdapter         myAdapter;

    private View        view;
    private ImageView   mIv_back;
    private TextView    mTitle;
    private SwipeMenuCreator creator;

    @Override
    public View initView(LayoutInflater inflater)
    {
        view = inflater.inflate(R.layout.fragment_setting_spdt, null);
        mListener.onCloseMenu();
        bindViews();
        return view;
    }

    public void Click(View v)
    {
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        System.out.println("Declare.getSpdtMap().size():" + Declare.getSpdtMap().size());
        // Clearing first means that running initData again rebuilds the list instead of adding
        // every entry a second time.
        spdtList.clear();
        
        Iterator iterator = Declare.getSpdtMap().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Spdt> entry = (Map.Entry<String, Spdt>) iterator.next();
            spdtList.add(entry.getValue());
        }
        
        myAdapter = new MyAdapter();
        // creator and swipeMenuDevicesList are both set in bindViews, so initView must have run
        // before this method.
        swipeMenuDevicesList.setMenuCreator(creator);
        swipeMenuDevicesList.setAdapter(myAdapter);
        
        swipeMenuDevicesList.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private void bindViews()
    {
        mIv_back = (ImageView) view.findViewById(R.id.iv_back);
        mIv_back.setOnClickListener(this);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitle.setText("单刀双掷设置");
        
        swipeMenuDevicesList = (SwipeMenuListView) view.findViewById(R.id.list_devices);
        
        // Each row gets one menu item, so the delete item is always at index 0 in onMenuItemClick.
        creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete_devices" item
                SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // set width for menu item
                deleteMenuItem.setWidth(Utils.dp2px(ct, 90));
                // set title
                deleteMenuItem.setTitle("删除");
                // set title text size
                deleteMenuItem.setTitleSize(18);
                // set title text color
                deleteMenuItem.setTitleColor(Color.WHITE);
                deleteMenuItem.setBackground(R.color.light_red);
                // add to menu
                menu.addMenuItem(deleteMenuItem);
            }
        };
        bindPager();
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    private void bindPager()
    {
        view.findViewById(R.id.adddeivces).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_back:
            getFragmentManager().popBackStack();
            break;
        case R.id.adddeivces:
            // Replaces main_layout with a new SPDTItemFragment and adds the transaction to the
            // back stack, so that fragment's cancel and finish buttons return here through
            // popBackStack.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit,
                    R.anim.slide_in_left_exit);
            SPDTItemFragment positionTraceSettingFragment = new SPDTItemFragment();
            transaction.replace(R.id.main_layout, positionTraceSettingFragment);
            transaction.addToBackStack(null).commit();
            break;
        default:
            break;
        }
    }

    class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return spdtList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is not reused.
            View view = View.inflate(ct, R.layout.spdt_list, null);
            TextView deviceName = (TextView) view.findViewById(R.id.devicename);
            TextView detail = (TextView) view.findViewById(R.id.detail);

            Spdt spdt = spdtList.get(position);

            deviceName.setText("组合" + spdt.getiDCID());
            detail.setText(getDevice(spdt));

            return view;
        }

    }

    private String getDevice(Spdt spdt)
    {
        // Builds the detail line as name#hole<>name#hole. For example, codes naming "Hall" with
        // hole 1 and "Porch" with hole 2 give "Hall#1<>Porch#2".
        return getNameByHcode(spdt.getsHCode()) + "#" + spdt.getiHole() + "<>" + getNameByHcode(spdt.getsBHCodec()) + "#" + spdt.getiBHole();
    }

    private String getNameByHcode(String hcode)
    {
        // Looks up the name by comparing hcode to each key of Declare.getLights_map(), returning
        // the first match's getsMName().
        Iterator iterator = Declare.getLights_map().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, hmachineType> entry = (Map.Entry<String, hmachineType>) iterator.next();
            if (hcode.equals(entry.getKey()))
            {
                return entry.getValue().getsMName();
            }
        }
        // With no matching key the name is empty, so the detail line still shows the hole numbers.
        return "";
    }

    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index)
        {
            switch (index)
            {
            case 0:
                final CustomDialog.Builder builder = new CustomDialog.Builder(ct);
                builder.setMessage("提示\n是否删除单刀双掷组合?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // position is the row the swipe was opened on; it is read when the user
                        // confirms, so the id comes from spdtList before that entry is removed.
                        String id = spdtList.get(position).getiDCID();
                        Declare.getSpdtMap().remove(id);
                        getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.SPDT, new String[] { id }));
                        // Removing from spdtList and then notifying the adapter updates the list;
                        // removing from the map above keeps a later initData from bringing the
                        // pairing back.
                        spdtList.remove(position);
                        myAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialogDelete = builder.create();
                dialogDelete.show();
                break;
            }
            return false;
        }
    };
}
