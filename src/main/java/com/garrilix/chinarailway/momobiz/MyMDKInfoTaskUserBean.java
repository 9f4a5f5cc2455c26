/*
 * Holds one user's name, age, head image url, sex, type and distance text as plain fields with
 * getters and setters and no checks. Values are stored exactly as they are set, and only sDistance
 * has a starting value.
 */
package com.garrilix.chinarailway.momobiz;

/**
 * One profile as MyMDKInfoTask hands it to native PutMomoUserInfo. sex is 0 male, 1 otherwise;
 * type is the user type 0 to 3; sDistance is the distance text, "0" unless set (the own profile
 * has none).
 */
public class MyMDKInfoTaskUserBean {

	private String name;
	private int age;
	private String strHeadUrl;
	private int sex;
	private int type;
	/**
	 * Starts as "0", so a profile whose distance is never set still hands over non-null text.
	 */
	private String sDistance = "0";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getStrHeadUrl() {
		return strHeadUrl;
	}

	public void setStrHeadUrl(String strHeadUrl) {
		this.strHeadUrl = strHeadUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getsDistance() {
		return sDistance;
	}

	public void setsDistance(String sDistance) {
		this.sDistance = sDistance;
	}
}
