/*
 * Keeps app-wide data in static fields of an Android Application subclass, so every activity in
 * the process reads and writes the same collections. These cover areas, household machines,
 * scenes, security entries, cameras, warnings, node signals, gateway version text and several
 * lookup maps. A static initializer fills the machine-type catalogue once, when the class loads,
 * into both machinetypeList and map_machinetype. Getters return the live collection objects, so a
 * caller that adds or removes entries changes what every other caller sees. Setters swap in a new
 * reference, and code still holding the old one keeps using the old collection.
 */
package com.rentelix.net.abc;

import android.app.Application;

import com.rentelix.net.sendJson.snType;
import com.rentelix.net.table.ChannelB;
import com.rentelix.net.table.NodeSignal;
import com.rentelix.net.table.SaveWarning;
import com.rentelix.net.table.SceneMachine;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.machinetypeType;
import com.rentelix.net.table.safeDType;
import com.rentelix.net.table.safeHType;
import com.rentelix.net.table.sceneDType;
import com.rentelix.net.table.sceneHType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本类用来声明所有application的类变量影响所有的activity
 */
public class Declare extends Application {
    /**
     * 数据共享
     */

    private static ArrayList<snType> snList = new ArrayList<>();// 保存所有sn
    /**
     * Shared list of areaType entries, empty until code fills the returned list or calls
     * setAreasList.
     */
    private static ArrayList<areaType> areasList = new ArrayList<>();// 保存所有的区域
    /**
     * Shared list of hmachineType entries; lights_map, appliances_map and security_map hold the
     * same element type but are separate containers with no link kept to this list here.
     */
    private static ArrayList<hmachineType> hmachinesList = new ArrayList<>();// 保存所有的家居
    /**
     * SceneHList and SceneDList start with a capital letter, unlike the other fields, which is why
     * their setters can assign without a Declare. prefix.
     */
    private static ArrayList<sceneHType> SceneHList = new ArrayList<>();
    private static ArrayList<sceneDType> SceneDList = new ArrayList<>();
    /**
     * Public, so other code can reach it directly as well as through getMachinetypeList; both
     * paths give the same object, seeded with the preset types by the static block.
     */
    public static ArrayList<machinetypeType> machinetypeList = new ArrayList<>();// 保存所有的机器类型
    /**
     * safeHList and safeDList are kept as two independent lists with separate getters and setters;
     * nothing in this class links their contents.
     */
    private static ArrayList<safeHType> safeHList = new ArrayList<>();
    private static ArrayList<safeDType> safeDList = new ArrayList<>();
    /**
     * Shared camera list, replaced as a whole by setCameraList or changed through the list
     * getCameraList returns.
     */
    private static ArrayList<cameraType> cameraList = new ArrayList<>();
    /**
     * Shared warning list; getSaveWarning returns this same list rather than a copy.
     */
    private static ArrayList<SaveWarning> saveWarning = new ArrayList<>();// 保存所有的报警
    /**
     * Shared list of NodeSignal entries with the same live-reference getter and replacing setter
     * as the other lists.
     */
    private static ArrayList<NodeSignal> nodeSignal = new ArrayList<>();//节点信号
    /**
     * Holds whatever text the last setGetgwVersion call stored; getGetgwVersion returns it
     * unchanged.
     */
    private static String getgwVersion = "";// 保存getgw版本返回

    /**
     * Shared ChannelB list, replaced whole by setChannelBList.
     */
    private static ArrayList<ChannelB> channelBList = new ArrayList<>();// 保存所有的联合控制

    /**
     * These three String-to-String maps have getters but no setters, so their contents change only
     * when callers mutate the map the getter returns; LinkedHashMap keeps entries in insertion
     * order for any code that iterates them.
     */
    private static Map<String, String> hmachineType_map = new LinkedHashMap<String, String>();
    private static Map<String, String> sceneH_map = new LinkedHashMap<String, String>();
    private static Map<String, String> safeH_map = new LinkedHashMap<String, String>();

    /**
     * These three maps also have no setters and are only filled through their getters; being
     * LinkedHashMaps, iteration follows the order in which keys were first put.
     */
    private static Map<String, hmachineType> lights_map = new LinkedHashMap<String, hmachineType>();//homeindex.lights
    private static Map<String, hmachineType> appliances_map = new LinkedHashMap<String, hmachineType>();//homeindex.appliances
    private static Map<String, hmachineType> security_map = new LinkedHashMap<String, hmachineType>();//homeindex.security

    /**
     * Keyed by the iMTID string of each preset, so map_machinetype.get("28") returns the same
     * object stored in machinetypeList for that id.
     */
    private static Map<String, machinetypeType> map_machinetype = new LinkedHashMap<String, machinetypeType>();// 机器类型id和机器类型


    /**
     * Insertion-ordered map from a String key to Spdt, exposed and replaced through getSpdtMap and
     * setSpdtMap.
     */
    private static Map<String, Spdt> spdtMap = new LinkedHashMap<>();//二开开关 保存mac 和二开信息

    /**
     * Insertion-ordered, so iterating it visits scene ids in the order they were first put.
     */
    private static Map<String, SceneMachine> sceneMachineMap=new LinkedHashMap<>();//保存场景id和sceneMachine



    // 预置所有机器类型
    static {
        // Each preset follows the same five steps: create a new machinetypeType, set its six
        // String fields, add it to machinetypeList unless contains finds an equal entry, then put
        // it in map_machinetype under its iMTID.
        machinetypeType machinetype = new machinetypeType();
        machinetype.setiMTID("1");
        machinetype.setsTName("电视机");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("1");
        // contains depends on how machinetypeType defines equality; the map put below runs either
        // way, so the map always receives every preset even if the list skips one.
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        // A put with an iMTID already present would replace the earlier map entry, but every iMTID
        // in this block differs, so each of the 31 presets keeps its own key.
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        // A fresh object is needed for each preset because the list and map store references;
        // mutating the previous instance instead would change the entry already stored under "1".
        machinetype = new machinetypeType();
        machinetype.setiMTID("4");
        machinetype.setsTName("空调");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("1");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("5");
        machinetype.setsTName("智能调光器");
        machinetype.setiControl("1");
        // sHType is a String, so values like "0004" keep their leading zeros exactly as written,
        // and comparisons must use the same padded text.
        machinetype.setsHType("0004");
        machinetype.setiSubType("1");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("6");
        machinetype.setsTName("智能门磁感应器");
        machinetype.setiControl("1");
        machinetype.setsHType("0003");
        machinetype.setiSubType("3");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("7");
        machinetype.setsTName("智能烟雾感应器");
        machinetype.setiControl("0");
        // Here sHType mixes digits and a letter, which only works because the field holds a String
        // and is never parsed in this class.
        machinetype.setsHType("000d");
        machinetype.setiSubType("3");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("9");
        machinetype.setsTName("摄像机");
        machinetype.setiControl("0");
        machinetype.setsHType("1");
        machinetype.setiSubType("0");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        // Ids are not consecutive; 2, 3 and 8 are absent, so a lookup in map_machinetype with one
        // of those keys finds no entry.
        machinetype.setiMTID("10");
        machinetype.setsTName("智能报警器");
        machinetype.setiControl("0");
        machinetype.setsHType("0011");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("11");
        machinetype.setsTName("可燃气体感应器");
        machinetype.setiControl("0");
        machinetype.setsHType("000e");
        machinetype.setiSubType("3");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("12");
        machinetype.setsTName("人体红外感应器");
        machinetype.setiControl("1");
        machinetype.setsHType("000c");
        machinetype.setiSubType("3");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("13");
        machinetype.setsTName("智能光照感应器");
        machinetype.setiControl("1");
        machinetype.setsHType("0008");
        machinetype.setiSubType("3");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("16");
        machinetype.setsTName("智能三开");
        machinetype.setiControl("1");
        machinetype.setsHType("0016");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("17");
        machinetype.setsTName("智能双开");
        machinetype.setiControl("1");
        machinetype.setsHType("0015");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();

        machinetype.setiMTID("18");
        machinetype.setsTName("智能单开");
        machinetype.setiControl("1");
        machinetype.setsHType("0014");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("19");
        machinetype.setsTName("智能路由节点");
        machinetype.setiControl("0");
        machinetype.setsHType("0001");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("22");
        machinetype.setsTName("智能全向红外网关");
        machinetype.setiControl("1");
        machinetype.setsHType("0006");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("28");
        machinetype.setsTName("红外水晶开关");
        machinetype.setiControl("1");
        machinetype.setsHType("0013");
        machinetype.setiSubType("2");
        // iLearn is "1" for ids 1, 4, 28, 29, 30, 31 and 32 and "0" for every other preset.
        machinetype.setiLearn("1");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("29");
        machinetype.setsTName("电风扇");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("1");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("30");
        machinetype.setsTName("热水器");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("1");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("31");
        machinetype.setsTName("家庭影院");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("1");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("32");
        machinetype.setsTName("投影仪");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("1");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("33");
        machinetype.setsTName("智能窗帘控制器");
        machinetype.setiControl("1");
        machinetype.setsHType("0017");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("34");
        machinetype.setsTName("智能窗户控制器");
        machinetype.setiControl("1");
        machinetype.setsHType("0018");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("35");
        machinetype.setsTName("冰箱");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("36");
        machinetype.setsTName("洗衣机");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("37");
        machinetype.setsTName("功放");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);

        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("38");
        machinetype.setsTName("机顶盒");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("39");
        machinetype.setsTName("网络盒子");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("40");
        machinetype.setsTName("单反");
        machinetype.setiControl("1");
        machinetype.setsHType("1");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("41");
        machinetype.setsTName("电动门");
        machinetype.setiControl("1");
        machinetype.setsHType("0019");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("42");
        machinetype.setsTName("情景面板");
        machinetype.setiControl("1");
        machinetype.setsHType("0020");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        map_machinetype.put(machinetype.getiMTID(), machinetype);

        machinetype = new machinetypeType();
        machinetype.setiMTID("43");
        machinetype.setsTName("钥匙扣");
        machinetype.setiControl("1");
        machinetype.setsHType("0030");
        machinetype.setiSubType("2");
        machinetype.setiLearn("0");
        if (!machinetypeList.contains(machinetype)) {
            machinetypeList.add(machinetype);
        }
        // This is the last preset, so once the block ends map_machinetype holds 31 entries in
        // insertion order from "1" through "43".
        map_machinetype.put(machinetype.getiMTID(), machinetype);

    }



    /**
     * Returns the live map, so a caller's put is seen by every later caller.
     */
    public static Map<String, SceneMachine> getSceneMachineMap() {
        return sceneMachineMap;
    }

    /**
     * Replaces the shared map reference; maps returned by earlier getSceneMachineMap calls are not
     * updated.
     */
    public static void setSceneMachineMap(Map<String, SceneMachine> sceneMachineMap) {
        Declare.sceneMachineMap = sceneMachineMap;
    }

    /**
     * Live map: a put through this reference is seen by every other caller of getSpdtMap.
     */
    public static Map<String, Spdt> getSpdtMap() {
        return spdtMap;
    }

    /**
     * Swaps the reference only; whoever passes the map keeps the ability to change it afterwards.
     */
    public static void setSpdtMap(Map<String, Spdt> spdtMap) {
        Declare.spdtMap = spdtMap;

    }

    /**
     * Same object the static block filled, so get("5") returns the preset with sHType "0004" and
     * iSubType "1".
     */
    public static Map<String, machinetypeType> getMap_machinetype() {
        return map_machinetype;
    }

    /**
     * Replacing this map drops the preset lookup unless the new map carries the same entries, and
     * it does not touch machinetypeList.
     */
    public static void setMap_machinetype(Map<String, machinetypeType> map_machinetype) {
        Declare.map_machinetype = map_machinetype;
    }

    public static ArrayList<machinetypeType> getMachinetypeList() {
        return machinetypeList;
    }

    /**
     * Replaces only the list; map_machinetype keeps the preset entries, so the two can disagree
     * afterwards.
     */
    public static void setMachinetypeList(ArrayList<machinetypeType> machinetypeList) {
        Declare.machinetypeList = machinetypeList;
    }

    /**
     * No setter exists for this map, so all changes come from mutating the map returned here.
     */
    public static Map<String, hmachineType> getLights_map() {
        return lights_map;
    }

    public static Map<String, hmachineType> getAppliances_map() {
        return appliances_map;
    }

    public static Map<String, hmachineType> getSecurity_map() {
        return security_map;
    }

    /**
     * Live String-to-String map; entries put by one caller are visible to all others.
     */
    public static Map<String, String> getHmachineType_map() {
        return hmachineType_map;
    }

    public static Map<String, String> getSceneH_map() {
        return sceneH_map;
    }

    public static Map<String, String> getSafeH_map() {
        return safeH_map;
    }

    /**
     * Returns the current list object; a later setChannelBList call leaves this reference pointing
     * at the old list.
     */
    public static ArrayList<ChannelB> getChannelBList() {
        return channelBList;
    }

    public static void setChannelBList(ArrayList<ChannelB> channelBList) {
        Declare.channelBList = channelBList;
    }

    public static String getGetgwVersion() {
        return getgwVersion;
    }

    /**
     * Stores the reference as passed, including null, and getGetgwVersion then returns exactly
     * that value.
     */
    public static void setGetgwVersion(String getgwVersion) {
        Declare.getgwVersion = getgwVersion;
    }

    public static ArrayList<cameraType> getCameraList() {
        return cameraList;
    }

    /**
     * Swaps the shared reference; the previous list stays as it was for any code that still holds
     * it.
     */
    public static void setCameraList(ArrayList<cameraType> cameraList) {
        Declare.cameraList = cameraList;
    }

    public static ArrayList<safeHType> getSafeHList() {
        return safeHList;
    }

    /**
     * Replacing this list does not change safeDList or safeH_map.
     */
    public static void setSafeHList(ArrayList<safeHType> safeHList) {
        Declare.safeHList = safeHList;
    }

    public static ArrayList<safeDType> getSafeDList() {
        return safeDList;
    }

    public static void setSafeDList(ArrayList<safeDType> safeDList) {
        Declare.safeDList = safeDList;
    }

    public static ArrayList<sceneDType> getSceneDList() {
        return SceneDList;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment targets the static field without a class prefix.
     */
    public static void setSceneDList(ArrayList<sceneDType> sceneDList) {
        SceneDList = sceneDList;
    }

    public static ArrayList<sceneHType> getSceneHList() {
        return SceneHList;
    }

    /**
     * Same case difference as setSceneDList lets this assign the static field directly.
     */
    public static void setSceneHList(ArrayList<sceneHType> sceneHList) {
        SceneHList = sceneHList;
    }

    public static ArrayList<hmachineType> getHmachinesList() {
        return hmachinesList;
    }

    public static void setHmachinesList(ArrayList<hmachineType> hmachinesList) {
        Declare.hmachinesList = hmachinesList;
    }

    public static ArrayList<areaType> getAreasList() {
        return areasList;
    }

    public static void setAreasList(ArrayList<areaType> areasList) {
        Declare.areasList = areasList;
    }

    /**
     * Returns the live list, so additions made by any caller are seen by all others.
     */
    public static ArrayList<snType> getSnList() {
        return snList;
    }

    /**
     * Replaces the shared list reference; callers that kept the old list keep reading it.
     */
    public static void setSnList(ArrayList<snType> snList) {
        Declare.snList = snList;
    }

    public static ArrayList<SaveWarning> getSaveWarning() {
        return saveWarning;
    }

    /**
     * Replaces the shared warning list; getSaveWarning returns the new one from then on.
     */
    public static void setSaveWarning(ArrayList<SaveWarning> saveWarning) {
        Declare.saveWarning = saveWarning;
    }

    public static ArrayList<NodeSignal> getNodeSignal() {
        return nodeSignal;
    }

    /**
     * Replaces the shared node signal list in the same way as the other list setters.
     */
    public static void setNodeSignal(ArrayList<NodeSignal> nodeSignal) {
        Declare.nodeSignal = nodeSignal;
    }
}
