/*
 * Declares public string constants whose values are field keys such as "eventname", "server_id",
 * "role_id" and "extra_1" through "extra_10", plus one opaque topic string. The class holds no
 * state and has no methods, so there is no call order to keep. Each constant is a compile-time
 * value, so the value and not the constant's name is the key that ends up in the data.
 */
package com.elvano.analysis.internal;

public class GameStatConstants {

    //公共规范字段
    public static final String KEY_EVENT_NAME = "eventname";
    public static final String KEY_CLIENT_IP = "client_ip";             // 用户IP
    public static final String KEY_CHANNEL_ID = "channel_id";           // 渠道号
    public static final String KEY_OPID = "opid";           			// 渠道号(OP的id)
    public static final String KEY_OPGAMEID = "opgameid";  				// 渠道号(OP的游戏id)
    public static final String KEY_SERVER_ID = "server_id";       		// 区服ID
    public static final String KEY_SERVER_TYPE = "server_type";   		// 区服类型
    public static final String KEY_ACCOUNT = "account";                 // 游戏账号
    public static final String KEY_ACCOUNT_REGISTER_TIME = "account_register_time";  // 游戏账号注册时间
    public static final String KEY_ACCOUNT_FIRST_INGAME_TIME = "account_first_ingame_time";// 账号首次进入游戏时间
    public static final String KEY_ROLE_ID = "role_id";                 // 角色ID
    public static final String KEY_ROLE_NAME = "role_name";             // 角色昵称
    /**
     * The value is plain "level", not prefixed with "role_" like its neighbours, so records must
     * be read by this exact value.
     */
    public static final String KEY_ROLE_LEVEL = "level";                // 角色当前等级
    public static final String KEY_VIP_LEVEL = "vip_level";             // vip等级
    public static final String KEY_ROLE_REGISTER_TIME = "role_register_time";// 角色创建时间
    public static final String KEY_ROLE_POWER = "role_power";			// 角色战斗力
    /**
     * The value is "role_union_id" even though the constant name has no ROLE part.
     */
    public static final String KEY_UNION_ID = "role_union_id";			// 角色公会ID
    public static final String KEY_ROLE_PAID = "role_paid";             // 是否付费用户
    public static final String KEY_ROLE_TYPE = "role_type";             // 角色类型
    public static final String KEY_AD_ROLE = "ad_user";             	// 是否为广告用户
    
    public static final String KEY_EXTRA_EVENT_ID = "extra_event_id";       // 扩展事件ID
    public static final String KEY_LOADING_STEP ="loading_step";
    public static final String KEY_IS_KEY_LOADING_STEP ="is_key_loading_step";
    public static final String KEY_EXTRA_ONE = "extra_1";                         // 扩展字段1
    public static final String KEY_EXTRA_TWO = "extra_2";                         // 扩展字段2
    public static final String KEY_EXTRA_THREE = "extra_3";                       // 扩展字段3
    public static final String KEY_EXTRA_FOUR = "extra_4";                        // 扩展字段4
    public static final String KEY_EXTRA_FIVE = "extra_5";                        // 扩展字段5
    public static final String KEY_EXTRA_SIX = "extra_6";                         // 扩展字段6
    public static final String KEY_EXTRA_SEVEN = "extra_7";                       // 扩展字段7
    /**
     * Holds "extra_8"; the constant is spelled KEY_EXTRA_EIGT, and references must use that
     * spelling.
     */
    public static final String KEY_EXTRA_EIGT = "extra_8";                        // 扩展字段8
    public static final String KEY_EXTRA_NINE = "extra_9";                        // 扩展字段9
    public static final String KEY_EXTRA_TEN = "extra_10";                        // 扩展字段10

    /**
     * Opaque literal that is not built from the keys above; keep it exactly as written, since any
     * edit changes the topic everywhere this constant is used.
     */
    public static final String TOPIC_GAME_STATE = "U3VwZXJTREtfQ2xpZW50UmVwb3J0";
}
