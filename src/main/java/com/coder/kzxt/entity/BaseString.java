/*
 * Wraps one display name for the drop-down list shown by TitleChooseVarietyAdapter.
 */
package com.coder.kzxt.entity;

/** 标题下拉选择项 */
public class BaseString {
	private String name;

	public BaseString(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
