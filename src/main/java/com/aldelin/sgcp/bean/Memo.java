package com.aldelin.sgcp.bean;

/**
 * One memo of the local memo book (table memo of the app's database, see MemoDbOperate).
 * hasAudio / hasImage are 1 or 0; audioPath holds each recording's path followed by ";".
 */
public class Memo {

	private int id;
	private String title;
	private String content;
	private String date;
	private String classification;
	private int hasAudio;
	private int hasImage;
	private String audioPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public int getHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(int hasAudio) {
		this.hasAudio = hasAudio;
	}

	public int getHasImage() {
		return hasImage;
	}

	public void setHasImage(int hasImage) {
		this.hasImage = hasImage;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
}
