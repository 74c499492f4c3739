/*
 * One signed-in student, carrying only the address of the face image.
 */
package com.coder.kzxt.entity;

/** 已签到的学生 */
public class StudentBean {
	private String userFace;

	public String getUserFace() {
		return userFace;
	}
}
