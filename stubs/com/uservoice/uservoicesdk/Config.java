// Stand-in for com.uservoice.uservoicesdk.Config (UserVoice Android SDK, not served here): the portal settings.
package com.uservoice.uservoicesdk;

public class Config {
    private final String site;
    private int forumId = -1;
    private boolean showContactUs = true;
    private boolean showKnowledgeBase = true;
    private String userId;
    private String name;
    private String email;

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public boolean shouldShowContactUs() {
        return showContactUs;
    }

    public void setShowContactUs(boolean showContactUs) {
        this.showContactUs = showContactUs;
    }

    public boolean shouldShowKnowledgeBase() {
        return showKnowledgeBase;
    }

    public void setShowKnowledgeBase(boolean showKnowledgeBase) {
        this.showKnowledgeBase = showKnowledgeBase;
    }

    public void identifyUser(String id, String name, String email) {
        this.userId = id;
        this.name = name;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return userId;
    }
}
