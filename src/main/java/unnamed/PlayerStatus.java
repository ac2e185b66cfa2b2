package unnamed;

public final class PlayerStatus
{
    private static int firstValue;

    private static int secondValue;

    private static int thirdValue;

    /**
     * @return Returns the firstValue.
     */
    public static int getFirstValue()
    {
        return firstValue;
    }

    /**
     * @param firstValue the firstValue to set
     */
    public static void setFirstValue(int firstValue)
    {
        PlayerStatus.firstValue = firstValue;
    }

    /**
     * @return Returns the secondValue.
     */
    public static int getSecondValue()
    {
        return secondValue;
    }

    /**
     * @param secondValue the secondValue to set
     */
    public static void setSecondValue(int secondValue)
    {
        PlayerStatus.secondValue = secondValue;
    }

    /**
     * @return Returns the thirdValue.
     */
    public static int getThirdValue()
    {
        return thirdValue;
    }

    /**
     * @param thirdValue the thirdValue to set
     */
    public static void setThirdValue(int thirdValue)
    {
        PlayerStatus.thirdValue = thirdValue;
    }

    /** @return the campaign status (1 = show the campaign pages at start, not 0 = campaign menu entry) */
    public static int getCampaignStatus()
    {
        return firstValue;
    }

    public static void setValue(int value)
    {
        firstValue = value;
    }

    /** @return what the campaign's last page leads to (0 = product list, 1 = register) */
    public static int getMode()
    {
        return secondValue;
    }

    public static void setMode(int mode)
    {
        secondValue = mode;
    }

    public static int getCampaignId()
    {
        return thirdValue;
    }

    /** The last page's next step is the campaign id. */
    public static void setNextStep(int step)
    {
        thirdValue = step;
    }
}
