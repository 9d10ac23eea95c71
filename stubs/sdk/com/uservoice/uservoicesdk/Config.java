/*
 * Stand-in for the UserVoice SDK's Config (not served by a registry reached here): the help
 * portal's site and which of its parts to show, kept for UserVoice. Members: those the app calls.
 */
package com.uservoice.uservoicesdk;

public class Config
{
	private final String site;
	/**
	 * Never read here, unlike the SDK, which hides those parts when false.
	 */
	private boolean showForum = true;
	private boolean showPostIdea = true;

	public Config(String site)
	{
		this.site = site;
	}

	String getSite()
	{
		return site;
	}

	public void setShowForum(boolean showForum)
	{
		this.showForum = showForum;
	}

	public void setShowPostIdea(boolean showPostIdea)
	{
		this.showPostIdea = showPostIdea;
	}
}
