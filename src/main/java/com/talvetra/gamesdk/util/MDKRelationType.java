/*
 * The constants carry no value of their own; the mapping to the server's strings lives outside the
 * enum.
 */
package com.talvetra.gamesdk.util;

/**
 * Relation of a user to the current user; JsonParser maps the server's "relation" none, fans,
 * follow, both and self to these, and anything else to Stranger.
 */
public enum MDKRelationType {
	MDKRelationTypeStranger,//陌生人
	MDKRelationTypeFans,//粉丝
	MDKRelationTypeFollow,//关注
	MDKRelationTypeFriend,//好友（互相关注）
	MDKRelationTypeSelf//自己
}
