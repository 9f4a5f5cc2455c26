/*
 * Maps star signs to and from the server's number: getFlag gives the number to send, and
 * getConstellationWidthFlag turns a received number back into a sign.
 */
package com.talvetra.gamesdk.util;

/**
 * Star sign. getFlag is the server's "constellation" number: 0 for none, 1 to 12 from Aries to
 * Pisces.
 */
public enum MDKConstellationType {
	MDKConstellationTypeNone(0),//未设置
	MDKConstellationTypeAries(1),//白羊座
	MDKConstellationTypeTaurus(2),//金牛座
	MDKConstellationTypeGemini(3),//双子座
	MDKConstellationTypeCancer(4),//巨蟹座
	MDKConstellationTypeLeo(5),//狮子座
	MDKConstellationTypeVirgo(6),//处女座
	MDKConstellationTypeLibra(7),//天秤座
	MDKConstellationTypeScorpio(8),//天蝎座
	MDKConstellationTypeSagittarius(9),//射手座
	MDKConstellationTypeCapricorn(10),//摩羯座
	MDKConstellationTypeAquarius(11),//水瓶座
	MDKConstellationTypePisces(12);//双鱼座

	MDKConstellationType(int flag) {
		this.flag = flag;
	}

	private int flag;

	public int getFlag() {
		return flag;
	}

	/**
	 * An unknown number gives MDKConstellationTypeNone.
	 */
	public static MDKConstellationType getConstellationWidthFlag(int flag) {
		// Scans values() in order and returns the first match; flags are unique, so 7 gives Libra,
		// while 13 or -1 fall through to None.
		for (MDKConstellationType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return MDKConstellationTypeNone;
	}
}
