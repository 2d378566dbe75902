/*
 * Holds one announcement parsed from a JSON object, with plain getters and setters. The JSON
 * constructor fills every field except createdAt and updatedAt, which stay null until their
 * setters are called. The no-argument constructor leaves every field null. Because the class is
 * Serializable, a whole instance can be passed between components.
 */
package kr.co.selderia.moontideskkj.data;

import java.io.Serializable;
import java.util.Date;

import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class Announce implements Serializable {
    private Date createdAt;
    private Date updatedAt;
    private Integer id;
    private String title;
    private String content;
    private Integer hit;
    /**
     * These flags are Boolean wrappers, so a setter can store null, and a caller that unboxes
     * getIsAlert or a similar getter must allow for that.
     */
    private Boolean isAlert;
    private Boolean isPublished;
    private Boolean isUpdate;
    private Boolean isCampaign;
    private String campaignText;
    private String campaignUrl;

    public Announce() {}

    /**
     * Each getInt, getString and getBoolean throws JSONException when its key is absent or its
     * value cannot be coerced, so one bad field fails the whole object. The JSON key
     * campaign_title feeds campaignText.
     */
    public Announce(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.title = jsonObject.getString("title");
        this.content = jsonObject.getString("content");
        this.hit = jsonObject.getInt("hit");
        this.isAlert = jsonObject.getBoolean("is_alert");
        this.isPublished = jsonObject.getBoolean("is_published");
        this.isUpdate = jsonObject.getBoolean("is_update");
        this.isCampaign = jsonObject.getBoolean("is_campaign");
        // The campaign values are read as strings and passed through AppUtility.fixNull before
        // they are stored.
        this.campaignText = AppUtility.fixNull(jsonObject.getString("campaign_title"));
        this.campaignUrl = AppUtility.fixNull(jsonObject.getString("campaign_url"));
    }

    public String getCampaignText() {
        return campaignText;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public String getContent() {
        return content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Integer getHit() {
        return hit;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsAlert() {
        return isAlert;
    }

    public Boolean getIsCampaign() {
        return isCampaign;
    }

    public Boolean getIsPublished() {
        return isPublished;
    }

    public Boolean getIsUpdate() {
        return isUpdate;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setCampaignText(String campaignText) {
        this.campaignText = campaignText;
    }

    public void setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setHit(Integer hit) {
        this.hit = hit;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsAlert(Boolean alert) {
        isAlert = alert;
    }

    public void setIsCampaign(Boolean campaign) {
        isCampaign = campaign;
    }

    public void setIsPublished(Boolean published) {
        isPublished = published;
    }

    public void setIsUpdate(Boolean update) {
        isUpdate = update;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
