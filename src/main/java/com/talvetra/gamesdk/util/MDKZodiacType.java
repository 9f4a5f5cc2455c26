/*
 * Zodiac animals paired with the server's number through getFlag. Unlike MDKConstellationType,
 * there is no lookup from a number back to a constant here, so turning a received number into an
 * animal means scanning values().
 */
package com.talvetra.gamesdk.util;

/**
 * Chinese zodiac animal. getFlag is the server's "zodiac" number: 0 for any, 1 to 12 from Rat to
 * Pig.
 */
public enum MDKZodiacType {
	MDKZodiacTypeNone(0),//不限
	MDKZodiacTypeRat(1),//鼠
	MDKZodiacTypeOx(2),//牛
	MDKZodiacTypeTiger(3),//虎
	MDKZodiacTypeRabbit(4),//兔
	MDKZodiacTypeDragon(5),//龙
	MDKZodiacTypeSnake(6),//蛇
	MDKZodiacTypeHorse(7),//马
	MDKZodiacTypeGoat(8),//羊
	MDKZodiacTypeMonkey(9),//猴
	MDKZodiacTypeRooster(10),//鸡
	MDKZodiacTypeDog(11),//狗
	MDKZodiacTypePig(12);//猪

	MDKZodiacType(int flag) {
		this.flag = flag;
	}

	private int flag;

	public int getFlag() {
		return flag;
	}
}
