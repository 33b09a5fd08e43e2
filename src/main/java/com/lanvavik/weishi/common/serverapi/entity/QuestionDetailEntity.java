/*
 * Full question record: remote media references beside local paths, status, asker, answer with
 * rating scores, videos, and grade and subject labels. The STATE_ constants give status codes
 * running from -1 through 3, and the nested classes describe the answer, the people involved and
 * each video session.
 */
package com.lanvavik.weishi.common.serverapi.entity;

public class QuestionDetailEntity {
	public static final int STATE_UNSLOVED_CLOSE = -1;
	public static final int STATE_UNSLOVED = 0;
	public static final int STATE_SLOVING = 1;
	public static final int STATE_SLOVED = 2;
	public static final int STATE_PAYED = 3;

	public static final int EVAL_FINISH = 1;

	public String audio;
	public int audioLength;
	public String photo;
	/**
	 * 本地图片路径
	 */
	public String photoPath;
	public String audioPath;
	public String questionId;
	/**
	 * 问题类型
	 */
	public int questionType;
	public int status;
	public Questioner questioner;
	public Answer answer;
	public String created;
	public String updated;
	public int hasVideo;
	public Video[] videos;
	public String description;
	public int evalType;
	public String evaluateStudent;
	public int evaluateStudentAudioLength;
	public int grade;
	public String gradeName;
	public int questionerId;
	public String subject;
	public String subjectName;
	public String tags;

	/**
	 * Answer record with the answerer and timing, plus four integer rating scores (knowledge,
	 * impression, attitude, level) and a remark with its time.
	 */
	public static class Answer {
		public int answerId;
		public int answererId;
		public String answerTime;
		public Questioner answerer;
		public String questionId;
		public int questionerId;

		public int knowledgeAbility;
		public int impression;
		public int teachingAttitude;
		public int teachingLevel;
		public String scoreRemark;
		public String scoreTime;
	}

	/**
	 * Person summary used both for the question's asker and for Answer.answerer.
	 */
	public static class Questioner {
		public String avatar;
		public String avatarPath;
		public String name;
		public int online;
		public int userId;
	}

	/**
	 * One video session with file size, a money amount, and both duration and realDuration values.
	 */
	public static class Video {
		public int filesize;
		public double money;
		public int hasVideo;
		public String sessionId;
		public String url; 
		public int duration;
		public int realDuration;
	}
}
