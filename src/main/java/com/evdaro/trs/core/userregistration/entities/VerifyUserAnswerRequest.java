/*
 * Carries the data for checking a user's answers to identity questions: the user id, the password,
 * the identity response token and a list of answers, each pairing a question tag with its answer
 * text. Setters fill it and getters read it back, and no value is checked along the way.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Model class for the identity question answer verification request
 *
 */
public class VerifyUserAnswerRequest {
	private String mUserId;
	private String mPassword;
	private String identityResponseToken;
	/**
	 * Stays null until setAnswers is called, so a reader of getAnswers must handle null.
	 */
	private List<Answer> answers = null;
	
	public List<Answer> getAnswers() {
	return answers;
	}
        public String getIdentityResponseToken() {

		return identityResponseToken;

	   }
        public String getPassword() {

		return mPassword;

	   }
        public String getUserId() {

		return mUserId;

		}
	public void setAnswers(List<Answer> answers) {
	// Keeps the caller's list itself rather than a copy, so later changes to that list show here.
	this.answers = answers;
	}
	public void setIdentityResponseToken(String identityResponseToken) {
		this.identityResponseToken = identityResponseToken;
	   }
	   public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	   }
	   public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	   }

	public static class Answer{
		@Expose
		private String questionTag;
		@Expose
		private String answer;

		public String getAnswer() {
			return answer;
		}
		public String getQuestionTag() {
			return questionTag;
		}
		public void setAnswer(String answer) {
			this.answer = answer;
		}
		public void setQuestionTag(String questionTag) {
			this.questionTag = questionTag;
		}
		
	}
}
