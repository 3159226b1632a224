/*
 * Shows one selectable row per device in Declare.getLights_map() whose getsHType() is "0016",
 * "0015" or "0014", and lets the user pick a hole on each row to build one Spdt pairing of two
 * devices. Each row's RadioGroup listener passes the chosen device and hole number (1 to 3) to
 * handle, which keeps at most two picks in the parallel lists items and radioButtons. Holes
 * already used by an existing Spdt are disabled on each row when it is built. Finishing with
 * exactly two picks stores a new Spdt in Declare.getSpdtMap(), sends it as a comma-joined table
 * row, and pops this fragment by clicking cancel.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.hmachineType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SPDTItemFragment extends BaseFragment implements android.view.View.OnClickListener
{

    private View                   view;
    private Button                 mBtn_cancel;
    private Button                 mBtn_finish;
    private TableLayout            mTl;
    /**
     * items and radioButtons are parallel lists: index j of each refers to the same pick, so
     * handle always adds, sets and removes them together, and both are created in bindViews before
     * any row listener can fire.
     */
    private ArrayList<Item>        items;
    private ArrayList<RadioButton> radioButtons;

    @Override
    public View initView(LayoutInflater inflater)
    {
        view = inflater.inflate(R.layout.fragment_spdt_item, null);
        bindViews();
        return view;
    }

    private void bindViews()
    {
        mBtn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtn_finish = (Button) view.findViewById(R.id.btn_finish);
        mBtn_cancel.setOnClickListener(this);
        mBtn_finish.setOnClickListener(this);
        mTl = (TableLayout) view.findViewById(R.id.tl);
        items = new ArrayList<SPDTItemFragment.Item>();
        radioButtons = new ArrayList<RadioButton>();
    };

    @Override
    public void initData(Bundle savedInstanceState)
    {

        Declare.getLights_map();

        // Entries whose type is not one of the three accepted codes are skipped, so only those
        // devices get a row in mTl.
        Iterator iterator = Declare.getLights_map().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, hmachineType> entry = (Map.Entry<String, hmachineType>) iterator.next();
            final hmachineType machineType = entry.getValue();

            if (!"0016".equals(machineType.getsHType()) && !"0015".equals(machineType.getsHType())
                    && !"0014".equals(machineType.getsHType()))
            {
                continue;
            }

            // The local view is the inflated row and hides the fragment's view field inside this
            // loop; the row's tags keep its three buttons and the hmachineType.
            View view = View.inflate(ct, R.layout.spdt_item, null);
            RadioGroup group = (RadioGroup) view.findViewById(R.id.radiogroup);
            RadioButton button1 = (RadioButton) view.findViewById(R.id.button1);
            RadioButton button2 = (RadioButton) view.findViewById(R.id.button2);
            RadioButton button3 = (RadioButton) view.findViewById(R.id.button3);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(machineType.getsMName());

            view.setTag(R.id.button1, button1);
            view.setTag(R.id.button2, button2);
            view.setTag(R.id.button3, button3);
            view.setTag(machineType);

            // Disables every hole of this device that an existing Spdt already uses on either
            // side. For example, if CheckInSPDT returns [1, 3], only button2 stays enabled.
            ArrayList<Integer> inSpdt_list = CheckInSPDT(machineType.getsHCode());
            for (int i = 0; i < inSpdt_list.size(); i++)
            {
                switch (inSpdt_list.get(i))
                {
                case 1:
                    button1.setEnabled(false);
                    break;
                case 2:
                    button2.setEnabled(false);
                    break;
                case 3:
                    button3.setEnabled(false);
                    break;
                default:
                    break;
                }
            }

            //单选
            button1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                // Checked buttons show white text and unchecked ones show text_red; the three
                // listeners below are identical.
                public void onCheckedChanged(CompoundButton arg0, boolean arg1)
                {
                    RadioButton rb = (RadioButton) arg0;
                    if (arg1)
                    {
                        rb.setTextColor(getResources().getColor(R.color.white));
                    }
                    else
                    {
                        rb.setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
            });
            //单选
            button2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton arg0, boolean arg1)
                {
                    RadioButton rb = (RadioButton) arg0;
                    if (arg1)
                    {
                        rb.setTextColor(getResources().getColor(R.color.white));
                    }
                    else
                    {
                        rb.setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
            });
            //单选
            button3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton arg0, boolean arg1)
                {
                    RadioButton rb = (RadioButton) arg0;
                    if (arg1)
                    {
                        rb.setTextColor(getResources().getColor(R.color.white));
                    }
                    else
                    {
                        rb.setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
            });
            //按插座类型隐藏多余的孔位
            if (!"0016".equals(machineType.getsHType()))
            {
                // Visible holes depend on the type code: "0016" shows all three buttons, "0015"
                // hides button3, and "0014" hides button2 and button3.
                if ("0015".equals(machineType.getsHType()))
                {
                    button3.setVisibility(View.GONE);
                }
                else if ("0014".equals(machineType.getsHType()))
                {
                    button2.setVisibility(View.GONE);
                    button3.setVisibility(View.GONE);
                }
            }
            //单选
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // clearCheck from handle also fires this listener with no checked button, so
                    // the null and isChecked tests make that call do nothing.
                    RadioButton rb = (RadioButton) group.findViewById(checkedId);
                    if (rb != null && rb.isChecked())
                    {
                        switch (checkedId)
                        {
                        case R.id.button2:
                            handle(machineType, rb, 2);
                            break;
                        case R.id.button1:
                            handle(machineType, rb, 1);
                            break;
                        case R.id.button3:
                            handle(machineType, rb, 3);
                            break;
                        default:
                            break;
                        }
                    }
                }
            });
            mTl.addView(view);
        }

    }

    /**
     * Records device machineType with hole i, keeping at most two picks in order, oldest first. A
     * pick for a device already in items only replaces that entry's hole and button. A pick for a
     * new device when two are held evicts the oldest. Example: pick A hole 1, then B hole 2, then
     * C hole 3; the last call clears A's group and leaves items as [B/2, C/3].
     */
    private void handle(hmachineType machineType, RadioButton rb, int i)
    {
        boolean flag_equal = true;
        if (items.size() == 0)
        {
            items.add(new Item(machineType.getsHCode(), i));
            radioButtons.add(rb);
            System.out.println("第一次添加");
        }
        else if (items.size() == 1)
        {
            // With one pick held, picking again on the same device overwrites that entry rather
            // than adding a second pick for it.
            if (items.get(0).getShcode().equals(machineType.getsHCode()))
            {
                items.get(0).setHole(i);
                radioButtons.set(0, rb);
                System.out.println("某一个修改添加1");
            }
            else
            {
                items.add(new Item(machineType.getsHCode(), i));
                radioButtons.add(rb);
                System.out.println("第二次添加");
            }
        }
        else if (items.size() == 2)
        {
            // flag_equal stays true only if neither held pick belongs to this device.
            for (int j = 0; j < items.size(); j++)
            {
                Item item = items.get(j);
                if (item.getShcode().equals(machineType.getsHCode()))
                {
                    item.setHole(i);
                    radioButtons.set(j, rb);
                    flag_equal = false;
                    System.out.println("某一个修改添加2");
                }
            }

            if (flag_equal)
            {
                // The parent of the oldest button is its row's RadioGroup; clearing it unchecks
                // the evicted hole on screen before entry 0 is removed from both lists.
                RadioGroup group = (RadioGroup) radioButtons.get(0).getParent();
                group.clearCheck();

                radioButtons.remove(0);
                items.remove(0);

                items.add(new Item(machineType.getsHCode(), i));
                radioButtons.add(rb);
                System.out.println("移除第0个，再添加一个");
            }
        }
        System.out.println("items.size():" + items.size());
        System.out.println("radioButtons.size():" + radioButtons.size());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_cancel:
            getFragmentManager().popBackStack();
            break;
        case R.id.btn_finish:
            // Both sides of the Spdt are needed, so fewer than two picks shows a toast and saves
            // nothing.
            if (items.size() < 2)
            {
                JlkjToast.showToast(ct, "必须选择2个插座", Toast.LENGTH_SHORT);
                return;
            }
            for (int i = 0; i < items.size(); i++)
            {
                System.out.println("shcode:" + items.get(i).getShcode());
                System.out.println("shole:" + items.get(i).getHole());
            }
            Spdt spdt = new Spdt();
            // The new id is one more than the largest key in Declare.getSpdtMap(); with an empty
            // map it is "1".
            spdt.setiDCID(getMaxIDBySPDT() + 1 + "");
            // The older pick becomes the sHCode/iHole side and the newer pick the sBHCodec/iBHole
            // side.
            spdt.setsHCode(items.get(0).getShcode());
            spdt.setiHole(items.get(0).getHole());
            spdt.setsBHCodec(items.get(1).getShcode());
            spdt.setiBHole(items.get(1).getHole());
            spdt.setExt1("0");
            spdt.setExt2("0");
            Declare.getSpdtMap().put(spdt.getiDCID(), spdt);
            // The row's fields are sent in this order: id, sHCode, iHole, sBHCodec, iBHole, Ext1,
            // Ext2.
            getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SPDT, new String[] { spdt.getiDCID() + "," + spdt.getsHCode() + "," + spdt.getiHole() + "," + spdt.getsBHCodec() + "," + spdt.getiBHole() + "," + spdt.getExt1() + "," + spdt.getExt2() }));

            // Triggers the cancel branch of onClick, which pops this fragment off the back stack.
            mBtn_cancel.performClick();
            break;

        default:
            break;
        }
    }

    /**
     * Pairs a device's getsHCode() value with the hole number (1 to 3) picked for it.
     */
    class Item
    {
        String shcode;
        int hole;

        public Item(String shcode, int hole)
        {
            this.shcode = shcode;
            this.hole = hole;
        }

        public String getShcode()
        {
            return shcode;
        }

        public void setShcode(String shcode)
        {
            this.shcode = shcode;
        }

        public int getHole()
        {
            return hole;
        }

        public void setHole(int hole)
        {
            this.hole = hole;
        }

    }

    /** 
    * 获取该插座在SPDT表中已被占用的孔位
    */
    private ArrayList<Integer> CheckInSPDT(String hcode)
    {
        System.out.println("Declare.getSpdtMap().size():" + Declare.getSpdtMap().size());
        // Collects the holes of hcode that existing Spdt entries use, taking iHole when hcode is
        // the first side, or else iBHole when it is the second side; an empty map gives an empty
        // list.
        ArrayList<Integer> val = new ArrayList<Integer>();
        Iterator iterator = Declare.getSpdtMap().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Spdt> entry = (Map.Entry<String, Spdt>) iterator.next();
            Spdt spdt = entry.getValue();
            if (hcode.equals(spdt.getsHCode()))
            {
                val.add(spdt.getiHole());
            }
            else if (hcode.equals(spdt.getsBHCodec()))
            {
                val.add(spdt.getiBHole());
            }
        }
        return val;
    }

    /** 获取最大的ID号*/
    private int getMaxIDBySPDT()
    {
        // Keys are parsed with Integer.parseInt, so they must be decimal integers; with keys "3"
        // and "7" this returns 7. The search starts at 0, so an empty map, or one with only
        // negative keys, gives 0.
        int mac = 0;
        Iterator iterator = Declare.getSpdtMap().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Spdt> entry = (Map.Entry<String, Spdt>) iterator.next();
            if (mac < Integer.parseInt(entry.getKey()))
            {
                mac = Integer.parseInt(entry.getKey());
            }
        }

        return mac;
    }
}
