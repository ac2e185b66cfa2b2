package unnamed;

/**
 * Campaign settings held in static fields for the whole process. They start at zero and this class
 * does not store them.
 */
public final class PlayerStatus
{
    private static int campaignStatus;

    private static int campaignMode;

    private static int campaignId;

    /**
     * @return Returns the campaignStatus (1 = show the campaign pages at start, not 0 = campaign menu entry).
     */
    public static int getCampaignStatus()
    {
        return campaignStatus;
    }

    /**
     * @param campaignStatus the campaignStatus to set
     */
    public static void setCampaignStatus(int campaignStatus)
    {
        PlayerStatus.campaignStatus = campaignStatus;
    }

    /**
     * @return Returns the campaignMode: what the campaign's last page leads to (0 = product list, 1 = register).
     */
    public static int getCampaignMode()
    {
        return campaignMode;
    }

    /**
     * @param campaignMode the campaignMode to set
     */
    public static void setCampaignMode(int campaignMode)
    {
        PlayerStatus.campaignMode = campaignMode;
    }

    /**
     * @return Returns the campaignId.
     */
    public static int getCampaignId()
    {
        return campaignId;
    }

    /**
     * @param campaignId the campaignId to set
     */
    public static void setCampaignId(int campaignId)
    {
        PlayerStatus.campaignId = campaignId;
    }
}
