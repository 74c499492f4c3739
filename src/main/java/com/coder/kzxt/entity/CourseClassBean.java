/*
 * Serializable data for one class of a course as used for roll call, so it can travel in intents
 * and bundles.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/** 课程下的班级（点名用） */
public class CourseClassBean implements Serializable {
	/**
	 * A fixed version keeps serialized instances readable as long as the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String courseId;
	private String className;
	private String teachersName;
	private String publicCourse;
	private String signInNumber;// 正在进行的点名号，没有为""

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getClassName() {
		return className;
	}

	public String getTeachersName() {
		return teachersName;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public String getSignInNumber() {
		return signInNumber;
	}
}
