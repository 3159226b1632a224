package com.rentelix.net.table;

/**
 * 表明对应的数据库的id值
 */
public class tableName {
	/**
	 * Each table has its own id in the 0xA0xx range. These are mutable statics, so reassigning one
	 * changes it for every caller.
	 */
	public static int Areas=0xA000;//按照数据库排列
	public static int Hmachines=0xA001;
	public static int SceneH=0xA002;//情景模式表
	public static int SceneD=0xA003;//模式对应动作表
	public static int s_Machine=0xA004;//设备表
	public static int machinetype=0xA005;//设备类型表
	public static int s_Security=0xA006;//安防设备表
	public static int SafeH=0xA007;//安防通道表
	public static int SafeD=0xA008;//安防动作参数表
	public static int s_Times=0xA009;//安防设备详细统计表
	public static int s_SecurityRule=0xA010;//安防规则表 
	public static int Camera=0xA011;//(摄像头表)
	public static int SPDT=0xA012;//时间动作表
	public static int SceneMachine = 0xA013;//设备快捷栏（设备集合）
}
