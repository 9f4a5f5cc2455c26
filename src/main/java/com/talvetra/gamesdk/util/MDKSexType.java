/*
 * Maps sex to and from the server's one-letter flag, with the empty string for unknown.
 */
package com.talvetra.gamesdk.util;

/**
 * getSexFlag is the server's "sex" value: "M", "F", or "" for unknown (in a nearby query: either
 * sex).
 */
public enum MDKSexType {
	Male("M"),
	Female("F"),
	Unknown("");

	MDKSexType(String flag) {
		this.flag = flag;
	}

	private String flag;

	public String getSexFlag() {
		return flag;
	}

	/**
	 * "M" is Male, "F" is Female, anything else (including null) is Unknown.
	 */
	public static MDKSexType getSexTypeWithFlag(String flag) {
		// equals is called on the constant's flag, not on the argument, so a null flag does not
		// throw; an empty flag also ends at Unknown.
		if (Male.flag.equals(flag)) {
			return Male;
		} else if (Female.flag.equals(flag)) {
			return Female;
		}
		return Unknown;
	}
}
