/*
 * Immutable record of one answered test question, built in one step by its constructor. resultList
 * holds the chosen answers and is stored as passed, so later changes by the caller show through.
 */
package com.coder.kzxt.entity;

import java.util.List;

/** 测试题的作答：题型、题目id、测试id、所选答案 */
public class CommitAnswer {
	private String questionType;
	private String questionId;
	private String resultId;
	private List<String> resultList;

	public CommitAnswer(String questionType, String questionId, String resultId, List<String> resultList) {
		this.questionType = questionType;
		this.questionId = questionId;
		this.resultId = resultId;
		this.resultList = resultList;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getResultId() {
		return resultId;
	}

	public List<String> getResultList() {
		return resultList;
	}
}
