/*
 * Question record fixed at construction, holding ids, display fields, question text, answer,
 * options, a taskOut value and a Merchant. Getters cover only answer, id, img, merchant, options
 * and question; the other fields show up only in toString.
 */
package com.elnera.model;

public class Question {
	private int id;
	private int subId;
	private String title; // 标题
	private String img; // 图标
	private String pageLink;
	private String url;
	private String stype;
	private int status;
	private String question;
	private String answer;
	private String adType; // 商家类型
	private String options; // 选项
	private long taskOut;// 任务时间
	private Merchant merchant;

	public Question(int id, int subId, String title, String img, String pageLink,
			String url, String stype, int status, String question,
			String answer, String adType, String options, long taskOut,
			Merchant merchant) {
		super();
		this.id = id;
		this.subId = subId;
		this.title = title;
		this.img = img;
		this.pageLink = pageLink;
		this.url = url;
		this.stype = stype;
		this.status = status;
		this.question = question;
		this.answer = answer;
		this.adType = adType;
		this.options = options;
		this.taskOut = taskOut;
		this.merchant = merchant;
	}

	public String getAnswer() {
		return answer;
	}

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public String getOptions() {
		return options;
	}

	public String getQuestion() {
		return question;
	}

	@Override
	public String toString() {
		// subId follows id with no label or separator, so id 12 with subId 3 prints as id=123; the
		// merchant part uses Merchant's own toString.
		return "Question [id=" + id +""+ subId
				+ ", title=" + title + ", img=" + img + ", pageLink="
				+ pageLink + ", url=" + url + ", stype=" + stype + ", status="
				+ status + ", question=" + question + ", answer=" + answer
				+ ", adType=" + adType + ", options=" + options + ", taskOut="
				+ taskOut + ", merchant=" + merchant + "]";
	}

}
