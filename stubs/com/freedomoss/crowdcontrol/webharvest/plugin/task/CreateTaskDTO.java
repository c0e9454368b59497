// Stand-in for the host's Control Tower create-task body.
package com.freedomoss.crowdcontrol.webharvest.plugin.task;

public class CreateTaskDTO {
    private String campaignUuid;
    private String mainData;
    private String goldData;
    private String author;

    public String getCampaignUuid() {
        return campaignUuid;
    }

    public void setCampaignUuid(String campaignUuid) {
        this.campaignUuid = campaignUuid;
    }

    public String getMainData() {
        return mainData;
    }

    public void setMainData(String mainData) {
        this.mainData = mainData;
    }

    public String getGoldData() {
        return goldData;
    }

    public void setGoldData(String goldData) {
        this.goldData = goldData;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
