/*
 * Five positions with no numeric value, so only the constant names and their order identify them.
 */
package com.talvetra.gamesdk.util;

/**
 * Where the floating logo (dropzone) starts on the screen.
 */
public enum MDKLogoPlaceType {
	MDKLogoPlaceLeftUpper,//左上
	MDKLogoPlaceLeftLower,//左下
	MDKLogoPlaceRightUpper,//右上
	MDKLogoPlaceRightLower,//右下
	MDKLogoPlaceLeftCenter//左中
}
