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
}
