/*
 * Turns JSON messages from a gateway into updates of the shared lists and maps held by Declare and
 * ConstantValue, and tells the app's screens through broadcasts. dealUdpJson handles discovery
 * replies and keeps a list of gateways with no repeated sn. dealTcpJson reads the "act" code and
 * branches on it. It re-parses the same string into a richer class when a branch needs more
 * fields, splits comma-joined table rows into row objects and merges them into Declare. It then
 * calls sendBroadcastActivity with a '#'- or '&'-joined payload. deleteDevice, delMachine and the
 * two spltHma helpers keep the device list, its category maps and its dependent security, scene
 * and SPDT rows in step.
 */
package com.rentelix.net.receiveJson;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.sendJson.snType;
import com.rentelix.net.table.NodeSignal;
import com.rentelix.net.table.SaveWarning;
import com.rentelix.net.table.SceneMachine;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeDType;
import com.rentelix.net.table.safeHType;
import com.rentelix.net.table.sceneDType;
import com.rentelix.net.table.sceneHType;
import com.rentelix.net.table.tableName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetFunctin {
	/**
	 * One parser for this instance. Every branch parses the whole received string again with it
	 * when it needs a message class other than GetJson.
	 */
	Gson gson = new Gson();

	/**
	 * Static, so it is shared by all instances. dealTcpJson sets it on every call, and
	 * sendBroadcastActivity and the toasts use it. Within this class, each use comes after
	 * dealTcpJson has stored it.
	 */
	public static Context mcontext ;
	/**
	 * Only the actBackgwinfo act with a true ret is handled. Every other act, and a false ret,
	 * leaves the gateway list unchanged.
	 */
	public  void dealUdpJson(String strReciveString){
		GetJson getJson = gson.fromJson(strReciveString, GetJson.class);
		if (getJson.getAct() == actType.actBackgwinfo) {
			
			if (getJson.getRet() == true) {
				snType sType = new snType();
				sType.setIp(getJson.getIp());
				sType.setPort(getJson.getPort());
				sType.setSn(getJson.getSn());
				// The loop checks every known gateway and does not break early. The new entry is
				// appended only if no existing sn is equal to it, so a gateway that answers twice
				// is listed once.
				Boolean bAdd = true;
				for (int k = 0; k < Declare.getSnList().size(); k++) {
					snType sType2 = Declare.getSnList().get(k);
					if (sType2.getSn().equals(sType.getSn())) {
						bAdd = false;
					}
				}

				if (bAdd)
					Declare.getSnList().add(sType);
			}
		}
	}

	/**
	 * Sends one broadcast with the fixed action ConstantValue.sBroadCastflag. Receivers tell
	 * messages apart by the int flag, which is always an act code here, and then split the string
	 * payload themselves.
	 */
	public void sendBroadcastActivity(int sflag, String sBroadCastdate) {
		Intent intent = new Intent();
		intent.putExtra(ConstantValue.sflag, sflag);
		intent.putExtra(ConstantValue.sBroadCastdate, sBroadCastdate);
		intent.setAction(ConstantValue.sBroadCastflag);
		mcontext.sendBroadcast(intent);
		Log.i("tagzhang", "sendBroadcastActivity:" + sflag + "-------"
				+ sBroadCastdate);

	}

	/**
	 * Stores the context first, then parses once as GetJson only to read act and the common
	 * fields. Branches are tested in order and the first matching act wins. An act that matches no
	 * branch is ignored without a broadcast.
	 */
	public void dealTcpJson(String strReciveString,Context context) {
		mcontext = context;
		GetJson getJson = gson.fromJson(strReciveString, GetJson.class);		
		if (getJson.getAct() == actType.actGet_token) {
			if (getJson.getRet()) {
				GetJson2 getJson2 = gson.fromJson(strReciveString, GetJson2.class);
				getJson2.getNum();
				getJson2.getToken();
				getJson2.getData();
			}
		}else 
		if (getJson.getAct() == actType.actCheck_token) {

			getJson.getToken();
			// User and Type are written to ConstantValue whether or not ret is true. The
			// "Type#User" broadcast is sent only on success, so listeners are not told about a
			// failed check.
			String User = getJson.getUser();
			String Type = getJson.getType();
			if (getJson.getRet()) {
				sendBroadcastActivity(actType.actCheck_token, Type+"#"+User);
			}
			ConstantValue.TokenCheckFlag=Type;
			ConstantValue.LoginUser=User;
		
		}else if (getJson.getAct() == actType.actSystem_getgwinfor) {
			// The version is stored before the broadcast. A receiver can therefore read it from
			// Declare as soon as the "true" payload arrives.
			if (getJson.getRet()) {
				Declare.setGetgwVersion(getJson.getVersion());
				sendBroadcastActivity(actType.actSystem_getgwinfor,
						getJson.getRet().toString());
			}

		}else if (getJson.getAct() == actType.actTablelock) {
			// The lock result goes out as "true" or "false" whatever its value, so the screen that
			// asked always gets an answer.
			sendBroadcastActivity(actType.actTablelock, getJson.getRet()
					.toString());
			Log.i("tagzhang",
					"getJson.getRet().toString():" + getJson.getRet().toString());
			
		}else if (getJson.getAct() == actType.actSystem_signals) {
			// The list is parsed again as GetJson7 to reach the per-node data. The broadcast after
			// the loop carries an empty payload, so receivers read the signals from
			// Declare.getNodeSignal().
			GetJson7 getJson7 = gson.fromJson(strReciveString, GetJson7.class);
			List<gdateType5> gdateType5s = getJson7.getData();
			for (int i = 0; i < gdateType5s.size(); i++) {
				gdateType5 gType5 = gdateType5s.get(i);
				NodeSignal nodeSignal = new NodeSignal();
				nodeSignal.setMac(gType5.getMac());
				nodeSignal.setSig(gType5.getSig());
				// Signals are appended without checking for an existing mac; the asking screen
				// empties the list before each request.
				Declare.getNodeSignal().add(nodeSignal);
			}
			sendBroadcastActivity(actType.actSystem_signals, "");

		}else if (getJson.getAct() == actType.userLoginOrLogout) {
			if (getJson.getRet()) {
				// Payload is "type#info", sent only on success.
				sendBroadcastActivity(actType.userLoginOrLogout, getJson
						.getType()+"#"+getJson.getInfo());
			}

		}else if (getJson.getAct() == actType.reLogin) {
			if (getJson.getRet()) {
				sendBroadcastActivity(actType.reLogin, getJson
						.getRet().toString());
			}

		} else if (getJson.getAct() == actType.actTableunlock) {
			sendBroadcastActivity(actType.actTableunlock, getJson
					.getRet().toString());

		}else if (getJson.getAct() == actType.actSet_time) 
		{
		sendBroadcastActivity(actType.actSet_time, getJson.getRet().toString());
			
		} else if (getJson.getAct() == actType.actGet_time) {

			if (getJson.getRet()) {
				// The time text comes from GetJson8's data field and is broadcast as is. A false
				// ret sends nothing.
				GetJson8 getJson8 = gson.fromJson(strReciveString,
						GetJson8.class);
				Log.i("tagzhang", "actType.actGet_time:" + actType.actGet_time);
				sendBroadcastActivity(actType.actGet_time, getJson8.getData());

			}

		} else if (getJson.getAct() == actType.actSystem_reboot) {
			// The reboot broadcast, with an empty payload, is sent only on success. Both outcomes
			// show a short toast on the stored context.
			if (getJson.getRet()) {
				sendBroadcastActivity(actType.actSystem_reboot, "");
				JlkjToast.showToast(mcontext, "网关重启成功", 0);
			} else {
				JlkjToast.showToast(mcontext, "网关重启失败", 0);
			}
		} else if (getJson.getAct() == actType.actSystem_reset) {
			if (getJson.getRet()) {
				JlkjToast.showToast(mcontext, "恢复网关出厂设置成功", 0);
			} else {
				JlkjToast.showToast(mcontext, "恢复网关出厂设置失败", 0);
			}

		} else if (getJson.getAct() == actType.actSystem_update) {
			// The update result is read from type, not ret. Only the text "1", in any letter case,
			// counts as success.
			if (getJson.getType().equalsIgnoreCase("1")) {
				JlkjToast.showToast(mcontext, "网关升级成功", 0);
			} else {
				JlkjToast.showToast(mcontext, "网关升级失败", 0);
			}
		} else if (getJson.getAct() == actType.actStatus_sd_response) {
			// Each status entry is broadcast as "mac#val" and then stored in the hmachine status
			// map under its mac. A later entry with the same mac overwrites the earlier one.
			if (getJson.getRet()) {
				GetJson4 getJson4 = gson.fromJson(strReciveString,
						GetJson4.class);
				List<gdateType3> gdateType3s = getJson4.getData();
				for (int i = 0; i < gdateType3s.size(); i++) {
					gdateType3 gType3 = gdateType3s.get(i);
					sendBroadcastActivity(actType.actStatus_sd_response,
							gType3.getMac() + "#" + gType3.getVal());
					System.out.println("mac:" + gType3.getMac());
					System.out.println("val:" + gType3.getVal());
					Declare.getHmachineType_map().put(gType3.getMac(),
							gType3.getVal());
				}

			}
		} else if (getJson.getAct() == actType.actStatus_sd_notice) {
			if (getJson.getRet()) 
			{
				// A single-device status change. The map is updated before the broadcast so
				// listeners see the new value.
				Declare.getHmachineType_map().put(getJson.getMac(),
						getJson.getStat());
				sendBroadcastActivity(actType.actStatus_sd_notice, getJson
						.getMac()+ "#"+ getJson.getStat());				
			}
			
		}else if (getJson.getAct() == actType.actStatus_scene_notice) 
			{
				if (getJson.getRet()) 
				{
					// Same pattern as the device notice, but it writes to the scene status map.
					Declare.getSceneH_map().put(getJson.getMac(),
							getJson.getStat());
					sendBroadcastActivity(actType.actStatus_scene_notice, getJson
							.getMac()+ "#"+ getJson.getStat());
					
				}

		}
			else if (getJson.getAct() == actType.actStatus_scene_response) {
			// Scene status replies only fill the scene status map. Unlike the device reply, no
			// broadcast is sent.
			if (getJson.getRet()) {
				GetJson4 getJson4 = gson.fromJson(strReciveString,
						GetJson4.class);
				List<gdateType3> gdateType3s = getJson4.getData();
				for (int i = 0; i < gdateType3s.size(); i++) {
					gdateType3 gType3 = gdateType3s.get(i);
					Declare.getSceneH_map().put(gType3.getMac(),
							gType3.getVal());
				}

			}
		}else if (getJson.getAct() == actType.actTable_add) {
	        if(getJson.getRet())
	        {   
	        	sendBroadcastActivity(actType.actTable_add, "true");
	        }else {
	        	sendBroadcastActivity(actType.actTable_add, "false");
			}
		}
		else if (getJson.getAct() == actType.actTable_delete) 
		{
	        if(getJson.getRet())
	        {
	        	sendBroadcastActivity(actType.actTable_delete, "true");
	        }else {
	        	sendBroadcastActivity(actType.actTable_delete, "false");
			}
		} else if (getJson.getAct() == actType.actGet_camera_proxy_addr) {
			// Payload is "ip#port#sn#cid". The sn comes from the "userInfo" preferences opened in
			// mode 0. If no sn was saved, the text "null" appears in its place.
			if (getJson.getRet()) {
				String IP = getJson.getIp();
				int port = getJson.getPort();
				String cid = getJson.getCid();
				SharedPreferences sp = mcontext.getSharedPreferences("userInfo",
						0);
				String sn = sp.getString("sn", null);

				Log.i("tagzhang", "ip:" + IP + "port:" + port + "cid:" + cid
						+ "sn:" + sn);
				sendBroadcastActivity(actType.actGet_camera_proxy_addr, IP+"#"+port+"#"+sn+"#"+cid);
			}

		} else if (getJson.getAct() == actType.actStatus_security_response) {
			// Security status replies fill the security status map keyed by mac, without a
			// broadcast.
			if (getJson.getRet()) {

				GetJson4 getJson4 = gson.fromJson(strReciveString,
						GetJson4.class);
				List<gdateType3> gdateType3s = getJson4.getData();
				for (int i = 0; i < gdateType3s.size(); i++) {
					gdateType3 gType3 = gdateType3s.get(i);
					Declare.getSafeH_map().put(gType3.getMac(),
							gType3.getVal());
				}

			}
		} else if (getJson.getAct() == actType.get_camera_rtmp_addr) {
			if (getJson.getRet()) {
				sendBroadcastActivity(actType.get_camera_rtmp_addr, getJson
						.getCid()+"#"+getJson.getRtmp());
			}
		} else if (getJson.getAct() == actType.actAdd_sd) {
			// Sent whatever ret is, as "ret#mac#id", so the adding screen can report failure too.
			sendBroadcastActivity(actType.actAdd_sd, getJson.getRet()
					.toString()+"#"+getJson.getMac()+"#"+getJson.getId());

		} else if (getJson.getAct() == actType.actDelete_sd) {
			sendBroadcastActivity(actType.actDelete_sd,
					getJson.getRet().toString()+"#"+getJson.getMac());

		} else if (getJson.getAct() == actType.actSecurity_warning) {
			// Builds a type "B" warning and puts it at index 0 of the warning list, so the newest
			// warning comes first.
			if (getJson.getRet()) {
				SaveWarning saveWarning =new SaveWarning();
				saveWarning.setTime(getJson.getTime());
				String sNmae="";
				// Devices whose area id is "0" are skipped. If several devices share the mac, the
				// last one in list order gives the name.
				for (hmachineType hmachineType : Declare.getHmachinesList()) {
					if (hmachineType.getsHCode().equals(getJson.getMac())
							&& !hmachineType.getiAID().equals("0")) {
						sNmae = hmachineType.getsMName();
						saveWarning.setDeviceName(sNmae);
					}
				}	
				// The stored status is the device name followed by the raw stat. With no match the
				// name is empty, so only the stat remains. For example, name "Door" and stat "1"
				// give "Door1".
				saveWarning.setStat(sNmae+getJson.getStat());	
				saveWarning.setWarningRead(false);
				saveWarning.setWarningType("B");
				Declare.getSaveWarning().add(0,saveWarning);
				System.out.println("安防触发，状态返回：" + getJson.getMac() + " "
						+ getJson.getStat());
				sendBroadcastActivity(actType.actSecurity_warning,
						getJson.getTime()+"#"+getJson.getStat());
			}
		} else if (getJson.getAct() == actType.actSecurity_warning_A) {
			if (getJson.getRet()) {
				// Same as the "B" warning, except the device name is set after the loop. A type
				// "A" warning therefore always carries a name, which may be empty.
				SaveWarning saveWarning =new SaveWarning();
				saveWarning.setTime(getJson.getTime());
				String sNmae="";
				for (hmachineType hmachineType : Declare.getHmachinesList()) {
					if (hmachineType.getsHCode().equals(getJson.getMac())
							&& !hmachineType.getiAID().equals("0")) {
						   sNmae=hmachineType.getsMName();
					}
				}
				saveWarning.setStat(sNmae+getJson.getStat());	
				saveWarning.setDeviceName(sNmae);
				saveWarning.setWarningType("A");
				saveWarning.setWarningRead(false);
			Declare.getSaveWarning().add(0,saveWarning);
				System.out.println("安防触发，状态返回：" + getJson.getMac() + " "
						+ getJson.getStat());
				
				sendBroadcastActivity(actType.actSecurity_warning_A,
						getJson.getTime()+"#"+getJson.getStat());
			}
		} else if (getJson.getAct() == actType.actStatus_security_notice) {
			if (getJson.getRet()) {
				// Stores the new security state under the mac, then broadcasts "mac#stat".
				Declare.getSafeH_map().put(getJson.getMac(),
						getJson.getStat());
				sendBroadcastActivity(actType.actStatus_security_notice,
						getJson.getMac()+"#"+getJson.getStat());
				
			}
		} else if (getJson.getAct() == actType.actStatus_inf_air_response) {
			// Each entry is broadcast on its own as "mac&val". This reply and the notice below use
			// '&', not '#', as the separator, and nothing is stored.
			if (getJson.getRet()) {
				GetJson4 getJson4 = gson.fromJson(strReciveString,
						GetJson4.class);
				List<gdateType3> gdateType3s = getJson4.getData();
				for (int i = 0; i < gdateType3s.size(); i++) {
					gdateType3 gType3 = gdateType3s.get(i);
					sendBroadcastActivity(actType.actStatus_inf_air_response,
							(gType3.getMac() + "&" + gType3.getVal()));
				}

			}
		} else if (getJson.getAct() == actType.actStatus_inf_air_notice) {
			// The notice form sends a single "mac&stat" payload when ret is true.
			if (getJson.getRet()) {
				sendBroadcastActivity(actType.actStatus_inf_air_notice,
						(getJson.getMac() + "&" + getJson.getStat()));
			}
		} else if (getJson.getAct() == actType.actBacknew_add) {
			if (getJson.getRet()) {
				// val is one comma-joined device row. Java's split drops trailing empty strings,
				// so a row whose last fields are empty yields fewer than 16 parts and is skipped.
				String[] str2 = getJson.getVal().split(",");
				if (str2.length >= 16) {
					hmachineType hType = new hmachineType();
					hType.setsHCode(str2[0]);
					hType.setsMName(str2[1]);
					hType.setiSubType((str2[2]));
					hType.setsHType((str2[3]));
					hType.setiAID(str2[4]);
					hType.setiControl((str2[5]));
					hType.setiMTID((str2[6]));
					hType.setiLearn((str2[7]));
					hType.setiNO((str2[8]));
					hType.setsBrand(str2[9]);
					hType.setsModel(str2[10]);
					hType.setsFCode(str2[11]);
					hType.setsDID(str2[12]);
					hType.setSdFID(str2[13]);
					hType.setExt1(str2[14]);
					hType.setExt2(str2[15]);
					// A row is added only if no listed device has the same code. Unlike the
					// table-add path below, the new device is not put into the category maps.
					Boolean bAdd = true;
					for (int k = 0; k < Declare.getHmachinesList().size(); k++) {
						hmachineType hType2 = Declare.getHmachinesList().get(k);
						if (hType2.getsHCode().equals(hType.getsHCode())) {
							bAdd = false;
						}
					}
					if (bAdd)
						Declare.getHmachinesList().add(hType);
				}
			}
		} else if (getJson.getAct() == actType.actBacktable_add) {
			// data holds one entry per table, each with an array of comma-joined rows. Each row is
			// split and merged into the matching Declare collection. Existing rows, matched by
			// their id column, are updated in place; new ones are appended.
			if (getJson.getRet()) {
				System.out.println("camera:"+strReciveString);
				GetJson5 getJson5 = gson.fromJson(strReciveString, GetJson5.class);
				List<gdateType4> gdateType4s = getJson5.getData();
				for (int i = 0; i < gdateType4s.size(); i++) {
					gdateType4 gType4 = gdateType4s.get(i);
					String str[] = gType4.getVal();
					for (int j = 0; j < str.length; j++) {
						// Fields are positional. For example, the Areas row "12,Kitchen" gives
						// area id "12" and name "Kitchen". A row with too few parts for its table
						// is skipped without a message.
						String[] str2 = str[j].split(",");
						Log.i("tagzhang",
								"gType4.getTable()=" + gType4.getTable());
						if (gType4.getTable() == tableName.Areas) {
							if (str2.length >= 2) {
								areaType aType = new areaType();
								aType.setiAID(str2[0]);
								aType.setsName(str2[1]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getAreasList().size(); k++) {
									areaType aType2 = Declare.getAreasList()
											.get(k);
									// When an area with the same id exists, only its name is
									// replaced and the new object is dropped.
									if (aType2.getiAID().equals(aType.getiAID())) {
										aType2.setsName(aType.getsName());
										Declare.getAreasList().set(k, aType2);
										bAdd = false;
									}
								}

								if (bAdd)
									Declare.getAreasList().add(aType);
							}

						} else if (gType4.getTable() == tableName.Hmachines) {

							// sState records the outcome for the broadcast. It is "1" for a new
							// device, "2" followed by the name for an update, and "3" when the
							// update leaves the area id "0". It stays empty only if the row is
							// skipped, and then no broadcast is made.
							String sState = "";
							if (str2.length >= 16) {
								hmachineType hType = new hmachineType();

								hType.setsHCode(str2[0]);
								hType.setsMName(str2[1]);
								hType.setiSubType((str2[2]));
								hType.setsHType((str2[3]));
								hType.setiAID(str2[4]);
								hType.setiControl((str2[5]));
								hType.setiMTID((str2[6]));
								hType.setiLearn((str2[7]));
								hType.setiNO(str2[8]);
								hType.setsBrand(str2[9]);
								hType.setsModel(str2[10]);
								hType.setsFCode((str2[11]));
								hType.setsDID(str2[12]);
								hType.setSdFID(str2[13]);
								hType.setExt1(str2[14]);
								hType.setExt2(str2[15]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getHmachinesList()
										.size(); k++) {
									hmachineType hType2 = Declare
											.getHmachinesList().get(k);
									if (hType2.getsHCode().equals(
											hType.getsHCode())) {
										hType2.setsMName(hType.getsMName());
										hType2.setiSubType(hType
												.getiSubType());
										hType2.setsHType(hType.getsHType());
										hType2.setiAID(hType.getiAID());
										hType2.setiControl(hType.getiControl());
										hType2.setiMTID((hType.getiMTID()));
										hType2.setiLearn((hType.getiLearn()));
										hType2.setiNO((hType.getiNO()));
										hType2.setsBrand(hType.getsBrand());
										hType2.setsModel(hType.getsModel());
										hType2.setsFCode(hType.getsFCode());
										hType2.setsDID(hType.getsDID());
										hType2.setSdFID(hType.getSdFID());
										hType2.setExt1(hType.getExt1());
										hType2.setExt2(hType.getExt2());

										Declare.getHmachinesList().set(k,
												hType2);
										sState = ("2" + hType2.getsMName());
										// The device is first removed from the category maps that
										// no longer fit its subtype, and spltHma then adds it to
										// the one that does. For example, a subtype change from
										// "1" to "2" moves the code from the lights map to the
										// appliances map.
										if (!"1".equals(hType2.getiSubType())) Declare.getLights_map().remove(hType2.getsHCode());
										if (!"2".equals(hType2.getiSubType())) Declare.getAppliances_map().remove(hType2.getsHCode());
										if (!"3".equals(hType2.getiSubType())) Declare.getSecurity_map().remove(hType2.getsHCode());
										spltHma(hType2);

										// An update that sets the area id to "0" leads to
										// delMachine. That resets a 16-character code in place and
										// removes any other code from the list. The category and
										// security status maps are then cleared for it and the
										// state is reported as "3".
										if (hType2.getiAID().equals("0")) {
											delMachine(hType.getsHCode());
											spltHma_dele(hType);
											sState = "3";
										}
										bAdd = false;
									}

								}

								if (bAdd) {
									Declare.getHmachinesList().add(hType);
									sState = "1";
									spltHma(hType);
								}

								// Payload is "<Hmachines table name>#<code>#<state>". It is sent
								// for every accepted row, whether it was added, updated or reset.
								sendBroadcastActivity(
										actType.actBacktable_add,
										(tableName.Hmachines + "#"
												+ hType.getsHCode() + "#" + sState));

							}

						

						} else if (gType4.getTable() == tableName.SafeH) {
							// Security header rows are matched on their first column. On a match,
							// all five fields are copied onto the existing object.
							if (str2.length >= 5) {
								safeHType sType = new safeHType();
								sType.setiSHID(str2[0]);
								sType.setsHCode(str2[1]);
								sType.setsType(str2[2]);
								sType.setiDisarm(str2[3]);
								sType.setiListen(str2[4]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSafeHList()
										.size(); k++) {
									safeHType sType2 = Declare.getSafeHList()
											.get(k);
									if (sType2.getiSHID().equals(
											sType.getiSHID())) {
										sType2.setiSHID(sType.getiSHID());
										sType2.setsHCode(sType.getsHCode());
										sType2.setsType(sType.getsType());
										sType2.setiDisarm(sType.getiDisarm());
										sType2.setiListen(sType.getiListen());
										Declare.getSafeHList().set(k, sType2);
										bAdd = false;
									}

								}
								if (bAdd)
									Declare.getSafeHList().add(sType);
							}
						} else if (gType4.getTable() == tableName.SafeD) {

							// Security detail rows need 6 parts and are matched on the detail id
							// in column 0.
							if (str2.length >= 6) {
								safeDType sType = new safeDType();
								sType.setiSDID(str2[0]);
								sType.setiSHID(str2[1]);
								sType.setsHCode(str2[2]);
								sType.setsCtron(str2[3]);
								sType.setsCtroff(str2[4]);
								sType.setiTime(str2[5]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSafeDList()
										.size(); k++) {
									safeDType sType2 = Declare.getSafeDList()
											.get(k);
									if (sType2.getiSDID().equals(
											sType.getiSDID())) {
										sType2.setiSDID(sType.getiSDID());
										sType2.setiSHID(sType.getiSHID());
										sType2.setsHCode(sType.getsHCode());
										sType2.setsCtron(sType.getsCtron());
										sType2.setsCtroff(sType.getsCtroff());
										sType2.setiTime(sType.getiTime());
										Declare.getSafeDList().set(k, sType2);
										bAdd = false;
									}

								}

								if (bAdd)
									Declare.getSafeDList().add(sType);

							}
						} else if (gType4.getTable() == tableName.SceneH) {

							// Scene header rows need 7 parts and are matched on the scene id.
							// Updates copy the fields straight from the split row.
							if (str2.length >= 7) {
								sceneHType sType = new sceneHType();

								sType.setiHSID(str2[0]);
								sType.setsHSName(str2[1]);
								sType.setiAutomatic(str2[2]);
								sType.setiOpen(str2[3]);
								sType.setsCycle(str2[4]);
								sType.setsType1(str2[5]);
								sType.setsType2(str2[6]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSceneHList()
										.size(); k++) {
									sceneHType sType2 = Declare.getSceneHList()
											.get(k);
									if (sType2.getiHSID().equals(
											sType.getiHSID())) {

										sType2.setsHSName(str2[1]);
										sType2.setiAutomatic(str2[2]);
										sType2.setiOpen(str2[3]);
										sType2.setsCycle(str2[4]);
										sType2.setsType1(str2[5]);
										sType2.setsType2(str2[6]);
										Declare.getSceneHList().set(k, sType2);
										bAdd = false;
									}

								}
								if (bAdd)
									Declare.getSceneHList().add(sType);

							}
						} else if (gType4.getTable() == tableName.SceneD) {
							// Scene detail rows need 14 parts and are matched on the detail id.
							// The scene id in column 1 may change on update.
							if (str2.length >= 14) {
								sceneDType sType = new sceneDType();
								sType.setiHSDID(str2[0]);
								sType.setiHSID(str2[1]);
								sType.setsHCode(str2[2]);
								sType.setiMTID(str2[3]);
								sType.setiInfrared(str2[4]);
								sType.setiStatus(str2[5]);
								sType.setsStart(str2[6]);
								sType.setsClose(str2[7]);
								sType.setdStartTime(str2[8]);
								sType.setdEndTime(str2[9]);
								sType.setiSort(str2[10]);
								sType.setsType1(str2[11]);
								sType.setsType2(str2[12]);
								sType.setsType3(str2[13]);

								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSceneDList()
										.size(); k++) {
									sceneDType sType2 = Declare
											.getSceneDList().get(k);
									if (sType2.getiHSDID().equals(
											sType.getiHSDID())) {

										sType2.setiHSID(str2[1]);
										sType2.setsHCode(str2[2]);
										sType2.setiMTID(str2[3]);
										sType2.setiInfrared(str2[4]);
										sType2.setiStatus(str2[5]);
										sType2.setsStart(str2[6]);
										sType2.setsClose(str2[7]);
										sType2.setdStartTime(str2[8]);
										sType2.setdEndTime(str2[9]);
										sType2.setiSort(str2[10]);
										sType2.setsType1(str2[11]);
										sType2.setsType2(str2[12]);
										sType2.setsType3(str2[13]);

										Declare.getSceneDList().set(k, sType2);
										bAdd = false;
									}

								}

								if (bAdd)
									Declare.getSceneDList().add(sType);

							}

						} else if (gType4.getTable() == tableName.Camera) {
							// Camera rows need 17 parts and are keyed by the camera id in column
							// 0. All other columns are copied over on a match.
							if (str2.length >= 17) {
								cameraType sType = new cameraType();
								sType.setiCID(str2[0]);
								sType.setsCBrand(str2[1]);
								sType.setsCName(str2[2]);
								sType.setsIP(str2[3]);
								sType.setiPTZP(str2[4]);
								sType.setiRTSPP(str2[5]);
								sType.setiSP(str2[6]);
								sType.setsUser(str2[7]);
								sType.setsPwd(str2[8]);
								sType.setiAID(str2[9]);
								sType.setiCameraT(str2[10]);
								sType.setiChannelN(str2[11]);
								sType.setsMStream(str2[12]);
								sType.setsSStream(str2[13]);
								sType.setsTStream(str2[14]);
								sType.setiPTZ(str2[15]);
								sType.setExt1(str2[16]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getCameraList()
										.size(); k++) {
									cameraType sType2 = Declare.getCameraList()
											.get(k);
									if (sType2.getiCID().equals(sType.getiCID())) {
										sType2.setsCBrand(str2[1]);
										sType2.setsCName(str2[2]);
										sType2.setsIP(str2[3]);
										sType2.setiPTZP(str2[4]);
										sType2.setiRTSPP(str2[5]);
										sType2.setiSP(str2[6]);
										sType2.setsUser(str2[7]);
										sType2.setsPwd(str2[8]);
										sType2.setiAID(str2[9]);
										sType2.setiCameraT(str2[10]);
										sType2.setiChannelN(str2[11]);
										sType2.setsMStream(str2[12]);
										sType2.setsSStream(str2[13]);
										sType2.setsTStream(str2[14]);
										sType2.setiPTZ(str2[15]);
										sType2.setExt1(str2[16]);
										Declare.getCameraList().set(k, sType2);
										bAdd = false;
									}

								}

								if (bAdd)
									Declare.getCameraList().add(sType);

							}

						} else if (gType4.getTable() == tableName.SceneMachine) {
							// Scene-machine rows go into a map keyed by their id, so a repeated id
							// replaces the old entry. The two extra fields always start as "0".
							if (str2.length >= 4) {
								SceneMachine sceneMachine = new SceneMachine();
								sceneMachine.setiSMID(str2[0]);
								sceneMachine.setsHCode(str2[1]);
								sceneMachine.setiHole(str2[2]);
								sceneMachine.setiHSDID(str2[3]);
								sceneMachine.setExit1("0");
								sceneMachine.setExit2("0");
								Declare.getSceneMachineMap().put(
										sceneMachine.getiSMID(), sceneMachine);
							}

						}else if (gType4.getTable() == tableName.SPDT) {
							// SPDT rows need 7 parts. Columns 2 and 4 are parsed as ints, and a
							// non-numeric value throws NumberFormatException out of dealTcpJson.
							// Entries are stored in a map keyed by column 0.
							if (str2.length >= 7) {
								Spdt spdt = new Spdt();
								spdt.setiDCID(str2[0]);
								spdt.setsHCode((str2[1]));
								spdt.setiHole(Integer.parseInt(str2[2]));
								spdt.setsBHCodec((str2[3]));
								spdt.setiBHole(Integer.parseInt(str2[4]));
								spdt.setExt1(str2[5]);
								spdt.setExt2(str2[6]);
								Declare.getSpdtMap().put(spdt.getiDCID(), spdt);
							}

						}

					}

				}

			}
		} else if (getJson.getAct() == actType.actBacktable_delete) {
			// Each data entry names a table and the id of the row to delete, taken from the first
			// element of val. After the table-specific removal, "table#id" is broadcast for every
			// entry.
			if (getJson.getRet()) {
				GetJson5 getJson5 = gson.fromJson(strReciveString, GetJson5.class);
				List<gdateType4> gdateType4s = getJson5.getData();
				for (int i = 0; i < gdateType4s.size(); i++) {
					gdateType4 gType4 = gdateType4s.get(i);
					String sID = gType4.getVal()[0];
					if (gType4.getTable() == tableName.Areas) {

						for (int k = Declare.getAreasList().size() - 1; k >= 0; k--) {
							if (!TextUtils.isEmpty(sID)) {
								// Every device in this area is deleted through deleteDevice. That
								// call can also remove child devices elsewhere in the list, so the
								// inner loop clamps its index to the current size before it steps
								// down.
								if (sID.equals(Declare.getAreasList().get(k)
										.getiAID())) {
									// 删除该区域下的设备
									for (int n = Declare.getHmachinesList().size() - 1; n >= 0; n = Math.min(n, Declare.getHmachinesList().size()) - 1) {
										if (sID.equals(Declare
												.getHmachinesList().get(n)
												.getiAID())) {
											deleteDevice(Declare
													.getHmachinesList().get(n));
										}

									}
									Declare.getAreasList().remove(k);
								}
							}

						}

						// Cameras in the deleted area are removed too. This loop runs even when no
						// area with that id was found.
						for (int n = Declare.getCameraList().size() - 1; n >= 0; n--) {

							if (sID.equals(Declare.getCameraList().get(n)
									.getiAID())) {
								Declare.getCameraList().remove(n);
							}
						}
						Log.i("TAG", "Declare.getAreasList().size():"
								+ Declare.getAreasList().size());
					} else if (gType4.getTable() == tableName.Camera) {						
						// A camera's id is also used as the code in security detail rows, so those
						// rows are removed before the camera itself.
						for (int k = Declare.getSafeDList().size() - 1; k >= 0; k--) {
							if (Declare.getSafeDList().get(k).getsHCode().equals(sID)) {
								Declare.getSafeDList().remove(k);
							}
						}

						for (int k = Declare.getCameraList().size() - 1; k >= 0; k--) {
							if (sID.equals(Declare.getCameraList().get(k)
									.getiCID())) {
								Declare.getCameraList().remove(k);
							}
						}
					} else if (gType4.getTable() == tableName.SafeD) {
						for (int k = Declare.getSafeDList().size() - 1; k >= 0; k--) {
							if (Declare.getSafeDList().get(k).getiSDID()
									.equals(sID)) {
								Declare.getSafeDList().remove(k);
							}
						}
					} else if (gType4.getTable() == tableName.SceneD) {
						for (int k = Declare.getSceneDList().size() - 1; k >= 0; k--) {
							if (Declare.getSceneDList().get(k).getiHSDID().equals(sID)) {
								Declare.getSceneDList().remove(k);
							}
						}
					} else if (gType4.getTable() == tableName.SceneH) {

						// Deleting a scene header first removes every scene detail that belongs to
						// it, then the header.
						for (int k = Declare.getSceneDList().size() - 1; k >= 0; k--) {
							if (Declare.getSceneDList().get(k).getiHSID().equals(sID)) {
								Declare.getSceneDList().remove(k);
							}
						}
						for (int k = Declare.getSceneHList().size() - 1; k >= 0; k--) {
							if (Declare.getSceneHList().get(k).getiHSID().equals(sID)) {
								Declare.getSceneHList().remove(k);
							}
						}
						// 删除scenemachine表
						Map<String, SceneMachine> sceneh_machine_map = Declare
								.getSceneMachineMap();
						// Only the first scene-machine entry whose detail id equals the deleted id
						// is found (the loop breaks there) and removed.
						String isAMID = null;
						for (Map.Entry<String, SceneMachine> entry : sceneh_machine_map
								.entrySet()) {
							if (sID.equals(entry.getValue().getiHSDID())) {
								isAMID = entry.getValue().getiSMID();
								break;
							}
						}
						if (!TextUtils.isEmpty(isAMID)) {
							Declare.getSceneMachineMap().remove(isAMID);
						}
					} else if (gType4.getTable() == tableName.Hmachines) {
						// deleteDevice may remove more than one list element, so the index is
						// clamped to the current size before each step. Codes of 10 or more
						// characters are never deleted in this branch.
						for (int k = Declare.getHmachinesList().size() - 1; k >= 0; k = Math.min(k, Declare.getHmachinesList().size()) - 1) {
							if (Declare.getHmachinesList().get(k).getsHCode().length() < 10) {
								if (sID.equals(Declare.getHmachinesList()
										.get(k).getsHCode())) {
									deleteDevice(Declare.getHmachinesList().get(k));
								}
							}
						}
					} else if (gType4.getTable() == tableName.SceneMachine) {						
						// Scene-machine and SPDT rows are map entries keyed by their own id, so
						// deletion is a direct key lookup.
						if (Declare.getSceneMachineMap().containsKey(sID)) {
							Declare.getSceneMachineMap().remove(sID);
						}
					}  else if (gType4.getTable() == tableName.SPDT) {
						if (Declare.getSpdtMap().containsKey(sID)) {
							Declare.getSpdtMap().remove(sID);
						}
					}
					sendBroadcastActivity(actType.actBacktable_delete,
							gType4.getTable() + "#" + gType4.getVal()[0]);

				}

			}

		} else if (getJson.getAct() == actType.actInfrared_load) {

			if (getJson.getRet()) {
				// The act itself is used as the broadcast flag, with "true" or "false" as payload.
				sendBroadcastActivity(getJson.getAct(), "true");
			} else {
				sendBroadcastActivity(getJson.getAct(), "false");
			}
		} else if (getJson.getAct() == actType.actControl_inf_air
				|| getJson.getAct() == actType.actControl_inf) {
			// Both infrared control acts share this branch. The type text is broadcast under the
			// act that arrived.
			sendBroadcastActivity(getJson.getAct(), getJson.getType());
		}
		else if (getJson.getAct() == actType.actGet_online_users) 
		{
            if(getJson.getRet())
            {
            	
            	// The online user names replace the array in ConstantValue, and nothing is
            	// broadcast.
            	GetJson6 getJson6 = gson.fromJson(strReciveString,
						GetJson6.class);
				String[] users =getJson6.getUsers();
				Log.i("tagzhang", "users.length:" + users.length);
				ConstantValue.users=users;
			
				
            }
			 
			
		}
		else if (getJson.getAct() == actType.actInit_table) {

			// Initial table load. Rows are parsed by the same column layout as in the table-add
			// branch, but a row whose id is already present is skipped, not updated, so reloading
			// never overwrites local changes.
			if (getJson.getRet()) {

				GetJson3 getJson3 = gson.fromJson(strReciveString, GetJson3.class);
				List<gdateType2> gdateType2s = getJson3.getData();
				for (int i = 0; i < gdateType2s.size(); i++) {
					gdateType2 gType2 = gdateType2s.get(i);
					String str[] = gType2.getVal();

					for (int j = 0; j < str.length; j++) {
						String[] str2 = str[j].split(",");
						if (gType2.getName() == tableName.Areas) {
							if (str2.length >= 2) {
								areaType aType = new areaType();
								aType.setiAID(str2[0]);
								aType.setsName(str2[1]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getAreasList()
										.size(); k++) {
									areaType aType2 = Declare.getAreasList()
											.get(k);
									if (aType2.getiAID()
											.equals(aType.getiAID())) {
										bAdd = false;
									}
								}

								if (bAdd)
									Declare.getAreasList().add(aType);
							}

						} else if (gType2.getName() == tableName.Hmachines) {

							 if (str2.length >= 16) {
								hmachineType hType = new hmachineType();
								hType.setsHCode(str2[0]);
								hType.setsMName(str2[1]);
								hType.setiSubType(str2[2]);
								hType.setsHType(str2[3]);
								hType.setiAID(str2[4]);
								hType.setiControl(str2[5]);
								hType.setiMTID(str2[6]);
								hType.setiLearn(str2[7]);
								hType.setiNO(str2[8]);
								hType.setsBrand(str2[9]);
								hType.setsModel(str2[10]);
								hType.setsFCode(str2[11]);
								hType.setsDID(str2[12]);
								hType.setSdFID(str2[13]);
								hType.setExt1(str2[14]);
								hType.setExt2(str2[15]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getHmachinesList()
										.size(); k++) {
									hmachineType hType2 = Declare
											.getHmachinesList().get(k);
									if (hType2.getsHCode().equals(
											hType.getsHCode())) {
										bAdd = false;
									}
								}

								// Only a newly added device is sorted into a category map. A
								// duplicate keeps its earlier entry.
								if (bAdd) {
									Declare.getHmachinesList().add(hType);
									// 分区
									spltHma(hType);
								}
							 }
						} else if (gType2.getName() == tableName.SafeH) {
							if (str2.length >= 5) {
								safeHType sType = new safeHType();
								sType.setiSHID(str2[0]);
								sType.setsHCode(str2[1]);
								sType.setsType(str2[2]);
								sType.setiDisarm(str2[3]);
								sType.setiListen(str2[4]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSafeHList()
										.size(); k++) {
									safeHType sType2 = Declare.getSafeHList()
											.get(k);
									if (sType2.getiSHID().equals(
											sType.getiSHID())) {
										bAdd = false;
									}
								}

								if (bAdd)
									Declare.getSafeHList().add(sType);
							}
						} else if (gType2.getName() == tableName.SafeD) {
							if (str2.length >= 6) {
								safeDType sType = new safeDType();
								sType.setiSDID(str2[0]);
								sType.setiSHID(str2[1]);
								sType.setsHCode(str2[2]);
								sType.setsCtron(str2[3]);
								sType.setsCtroff(str2[4]);
								sType.setiTime(str2[5]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSafeDList()
										.size(); k++) {
									safeDType sType2 = Declare.getSafeDList()
											.get(k);
									if (sType2.getiSDID().equals(
											sType.getiSDID())) {

										bAdd = false;
									}
								}

								if (bAdd)
									Declare.getSafeDList().add(sType);
							}
						} else if (gType2.getName() == tableName.SceneH) {
							if (str2.length >= 7) {
								sceneHType sType = new sceneHType();
								sType.setiHSID(str2[0]);
								sType.setsHSName(str2[1]);
								sType.setiAutomatic(str2[2]);
								sType.setiOpen(str2[3]);
								sType.setsCycle(str2[4]);
								sType.setsType1(str2[5]);
								sType.setsType2(str2[6]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSceneHList()
										.size(); k++) {
									sceneHType sType2 = Declare.getSceneHList()
											.get(k);
									if (sType2.getiHSID()
											.equals(sType.getiHSID())) {

										bAdd = false;
									}
								}

								if (bAdd)
									Declare.getSceneHList().add(sType);
							}

						} else if (gType2.getName() == tableName.SceneD) {

							if (str2.length >= 14) {
								sceneDType sType = new sceneDType();
								sType.setiHSDID(str2[0]);
								sType.setiHSID(str2[1]);
								sType.setsHCode(str2[2]);
								sType.setiMTID(str2[3]);
								sType.setiInfrared(str2[4]);
								sType.setiStatus(str2[5]);
								sType.setsStart(str2[6]);
								sType.setsClose(str2[7]);
								sType.setdStartTime(str2[8]);
								sType.setdEndTime(str2[9]);
								sType.setiSort(str2[10]);
								sType.setsType1(str2[11]);
								sType.setsType2(str2[12]);
								sType.setsType3(str2[13]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getSceneDList()
										.size(); k++) {
									sceneDType sType2 = Declare
											.getSceneDList().get(k);
									if (sType2.getiHSDID().equals(
											sType.getiHSDID())) {

										bAdd = false;
									}

								}

								if (bAdd)
									Declare.getSceneDList().add(sType);

							}

						} else if (gType2.getName() == tableName.Camera) {
							if (str2.length >= 17) {
								cameraType sType = new cameraType();
								sType.setiCID(str2[0]);
								sType.setsCBrand(str2[1]);
								sType.setsCName(str2[2]);
								sType.setsIP(str2[3]);
								sType.setiPTZP(str2[4]);
								sType.setiRTSPP(str2[5]);
								sType.setiSP(str2[6]);
								sType.setsUser(str2[7]);
								sType.setsPwd(str2[8]);
								sType.setiAID(str2[9]);
								sType.setiCameraT(str2[10]);
								sType.setiChannelN(str2[11]);
								sType.setsMStream(str2[12]);
								sType.setsSStream(str2[13]);
								sType.setsTStream(str2[14]);
								sType.setiPTZ(str2[15]);
								sType.setExt1(str2[16]);
								Boolean bAdd = true;
								for (int k = 0; k < Declare.getCameraList()
										.size(); k++) {
									cameraType sType2 = Declare.getCameraList()
											.get(k);
									if (sType2.getiCID().equals(sType.getiCID())) {

										bAdd = false;
									}

								}

								if (bAdd)
									Declare.getCameraList().add(sType);

							}

						}else if (gType2.getName() == tableName.SPDT) 
						{
							// At load time SPDT rows need only 5 parts, and the two ext fields are
							// not set. The int columns 2 and 4 throw on non-numeric text, as in
							// the table-add branch.
							if (str2.length >= 5) {
								Spdt spdt = new Spdt();
								spdt.setiDCID(str2[0]);
								spdt.setsHCode((str2[1]));
								spdt.setiHole(Integer.parseInt(str2[2]));
								spdt.setsBHCodec((str2[3]));
								spdt.setiBHole(Integer.parseInt(str2[4]));
								Declare.getSpdtMap().put(spdt.getiDCID(), spdt);
							}

						} else if (gType2.getName() == tableName.SceneMachine) 
						{
							if (str2.length >= 4) {
								SceneMachine sceneMachine = new SceneMachine();
								sceneMachine.setiSMID(str2[0]);
								sceneMachine.setsHCode(str2[1]);
								sceneMachine.setiHole(str2[2]);
								sceneMachine.setiHSDID(str2[3]);
								sceneMachine.setExit1("0");
								sceneMachine.setExit2("0");
								Declare.getSceneMachineMap().put(
										sceneMachine.getiSMID(), sceneMachine);
							}

						}

					}

				}

			}
		}

	}

	/**
	 * Puts the device into the lights, appliances or security map when its subtype is "1", "2" or
	 * "3". Any other subtype places it in none of them.
	 */
	private void spltHma(hmachineType hType) {
		if (hType.getiSubType().equals("1")) {
			Declare.getLights_map().put(hType.getsHCode(), hType);
		} else if (hType.getiSubType().equals("2")) {
			Declare.getAppliances_map().put(hType.getsHCode(), hType);
		} else if (hType.getiSubType().equals("3")) {
			Declare.getSecurity_map().put(hType.getsHCode(), hType);
		}

	}

	/**
	 * Removes the code from all three category maps and from the security status map, so a deleted
	 * or reset device no longer shows up there.
	 */
	private static void spltHma_dele(hmachineType hType) {
		String sHCode = hType.getsHCode();
		if (Declare.getLights_map().containsKey(sHCode)) {
			Declare.getLights_map().remove(sHCode);
		}

		if (Declare.getAppliances_map().containsKey(sHCode)) {
			Declare.getAppliances_map().remove(sHCode);
		}

		if (Declare.getSecurity_map().containsKey(sHCode)) {
			Declare.getSecurity_map().remove(sHCode);
		}
		if (Declare.getSafeH_map().containsKey(sHCode))
			Declare.getSafeH_map().remove(sHCode);

	}

	/**
	 * Linear scan of the security headers. It returns the first one whose code equals HCode, or
	 * null when none does.
	 */
	private safeHType getSafeHByHcode(String HCode) {
		for (safeHType sHType : Declare.getSafeHList()) {
			if (HCode.equals(sHType.getsHCode())) {
				return sHType;
			}
		}

		return null;
	}

	// 删除device
	public static void delMachine(String sHCode) {
		// The loop runs backwards, so a removal does not shift entries that are still to be
		// visited. Every list entry with the code is handled, not just the first.
		for (int k = Declare.getHmachinesList().size() - 1; k >= 0; k--) {
			hmachineType hType2 = Declare.getHmachinesList().get(k);
			if (hType2.getsHCode().equals(sHCode)) {
				// A 16-character code is kept in the list with its name, subtype, area and control
				// fields reset to "0" or a fixed placeholder. Any other length is removed
				// outright. In both cases the device leaves the category maps.
				if(hType2.getsHCode().length() == 16)
				{
					hType2.setsMName("无");
					hType2.setiSubType("0");
					hType2.setiAID("0");
					hType2.setiControl("0");
					hType2.setiMTID("0");
					hType2.setiLearn("0");
					hType2.setiNO("0");
					hType2.setsBrand("无");
					hType2.setsModel("无");
					hType2.setsFCode("无");
					Declare.getHmachinesList().set(k, hType2);
					spltHma_dele(hType2);
				}else {
					Declare.getHmachinesList().remove(k);
					spltHma_dele(hType2);

				}
			}

		}
	}

	/**
	 * Removes everything that refers to the device before delMachine handles the device itself.
	 * That covers its security rows, its scene details, its children when its type is "0006", and
	 * the SPDT links in which it appears on either side.
	 */
	public static void deleteDevice(hmachineType mhType) {
		// 如果是安防，查询对应安防明细表
		String sID = null;

		// For subtype "3", every security header with this code is removed along with its details,
		// found through the header id. Other subtypes only lose detail rows that name their code
		// directly.
		if ("3".equals(mhType.getiSubType())) {
			for (int k = Declare.getSafeHList().size() - 1; k >= 0; k--) {
				if (Declare.getSafeHList().get(k).getsHCode()
						.equals(mhType.getsHCode())) {
					sID = Declare.getSafeHList().get(k).getiSHID();
					Declare.getSafeHList().remove(Declare.getSafeHList().get(k));
					for (int n = Declare.getSafeDList().size() - 1; n >= 0; n--) {
						if (Declare.getSafeDList().get(n).getiSHID()
								.equals(sID)) {
							Declare.getSafeDList().remove(n);

						}
					}
				}
			}
		} else {

			for (int k = Declare.getSafeDList().size() - 1; k >= 0; k--) {
				if (mhType.getsHCode().equals(
						Declare.getSafeDList().get(k).getsHCode())) {
					Declare.getSafeDList().remove(k);

				}
			}

		}
		// 删除场景明细
		for (int k = Declare.getSceneDList().size() - 1; k >= 0; k--) {
			// Scene details that use the device are removed so no scene refers to a missing code.
			if (mhType.getsHCode().equals(
					Declare.getSceneDList().get(k).getsHCode())) {
				Declare.getSceneDList().remove(k);

			}
		}

		// 删除以该设备为父设备的下属设备
		if ("0006".equals(mhType.getsHType())) {
			// Children are the devices whose parent code equals this device's code. Each child
			// loses its scene details and appliances entry and is removed from the list directly,
			// not through delMachine.
			for (int k = Declare.getHmachinesList().size() - 1; k >= 0; k--) {
				if (Declare.getHmachinesList().get(k).getsFCode()
						.equals(mhType.getsHCode())) {

					// 删除场景明细
					for (int j = Declare.getSceneDList().size() - 1; j >= 0; j--) {
						if (Declare.getHmachinesList().get(k).getsHCode()
								.equals(Declare.getSceneDList().get(j).getsHCode())) {
							Declare.getSceneDList().remove(j);
						}
					}

					if (Declare.getAppliances_map().containsKey(
							Declare.getHmachinesList().get(k).getsHCode())) {
						Declare.getAppliances_map()
								.remove(Declare.getHmachinesList().get(k)
										.getsHCode());
					}

					Declare.getHmachinesList().remove(k);

				}

			}

		}
		// Matching keys are collected first and removed after the loop, so the map is never
		// changed while its entry set is being iterated.
		ArrayList<String> keys_list = new ArrayList<String>();
		// 删除spdt
		for (Map.Entry<String, Spdt> entry : Declare.getSpdtMap().entrySet()) {
			Spdt item = entry.getValue();
			if (mhType.getsHCode().equals(item.getsHCode())
					|| mhType.getsHCode().equals(item.getsBHCodec())) {
				keys_list.add(entry.getKey());
			}
		}
		for (int i = 0; i < keys_list.size(); i++) {
			Declare.getSpdtMap().remove(keys_list.get(i));
		}

		// The last step, done after the dependent rows are gone. It resets or removes the device
		// and clears its map entries.
		delMachine(mhType.getsHCode());
	}

}
