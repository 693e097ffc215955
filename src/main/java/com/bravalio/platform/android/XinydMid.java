package com.bravalio.platform.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The numbers of the platform's calls. A number stays under 65536, since response codes are
 * {@code mid << 16 | flags}.
 */
public class XinydMid {
	/**
	 * Maps each call name to its number. Each name is put once here; a second put of the same name
	 * would replace the first.
	 */
	private static final Map<String, Integer> MIDS = new HashMap<String, Integer>();
	static {
		MIDS.put("startup", 0x0101);
		MIDS.put("get_game_package_info", 0x0102);
		MIDS.put("select_server", 0x0103);
		MIDS.put("create_player", 0x0104);
		MIDS.put("get_user_played_server", 0x0105);
		MIDS.put("tracking", 0x0106);
		MIDS.put("upload_head_portrait", 0x0107);
		MIDS.put("tp_user_login", 0x0201);
		MIDS.put("get_user_tp_info", 0x0301);
		MIDS.put("tp_user_bind", 0x0302);
		MIDS.put("get_player_info_by_tp_user_id", 0x0303);
		MIDS.put("tp_user_unbind", 0x0304);
		MIDS.put("get_user_binded_tp_types", 0x0305);
		MIDS.put("get_fb_token", 0x0401);
		MIDS.put("update_third_token", 0x0402);
		MIDS.put("record_share_data", 0x0403);
		MIDS.put("get_resource", 0x0501);
		MIDS.put("get_goods_list", 0x0602);
		MIDS.put("create_order", 0x0603);
		MIDS.put("complete_google_order", 0x0601);
		// 65290 is 0xFF0A. Shifted left 16 it sets the sign bit, so its response codes are
		// negative ints, yet their low 16 bits read as usual.
		MIDS.put("register_push", 65290);
	}

	/** The number of the call with this name; an unknown name is a programming error. */
	public static int mid(String methodName) {
		Integer mid = MIDS.get(methodName);
		// An unknown name throws rather than yielding 0, so no call goes out with no number.
		if (mid == null) {
			throw new IllegalArgumentException("unknown platform call: " + methodName);
		}
		return mid;
	}
}
