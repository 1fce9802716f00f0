/*
 * Holds one help article's title and page url. It has no setters, so callers can only read these
 * values.
 */
package com.alvatix.laiyivens.bean;

/**
 * One help-centre article of GetHelpMsgList: its title and the url of its page.
 */
public class HelpBean {

	private String title;

	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
