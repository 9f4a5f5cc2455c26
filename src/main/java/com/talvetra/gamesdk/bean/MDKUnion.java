/*
 * Plain holder for a union's id, name and score, all kept as text and set through setters with no
 * getters.
 */
package com.talvetra.gamesdk.bean;

/**
 * One entry of a union rank list.
 */
public class MDKUnion {

	private String unionId;
	private String name;
	private String score;

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
