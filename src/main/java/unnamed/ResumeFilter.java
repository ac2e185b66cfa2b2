/*
 * Resumes playback recorded in RecordStoreManager. When a stopped section or issue id is stored,
 * it marks itself finished. It then either asks first through ResumeScreen, when a sleep active
 * time is stored, or opens the stored item at once.
 */
package unnamed;

import com.alveren.pojos.Section;

public final class ResumeFilter extends RemoteCall
{
    /**
     * The caller is ignored.
     */
    public ResumeFilter(Object caller)
    {
    }

    public final void execute() throws Exception
    {
        int resumeMode = 1;
        // Check if there was a playing audiobook
        int sectionIdOfStoppedItem = RecordStoreManager.getStoppedSectionId();
        int sectionId = RecordStoreManager.getStoppedIssueId();
        long activeTime = RecordStoreManager.getSleepActiveTime();
        int resumeIntervals = RecordStoreManager.getSleepResumeIntervals();
        if (sectionIdOfStoppedItem > 0 || sectionId > 0)
        {
            finished = true;
            // Mode 2 is used when only the issue id is stored; otherwise the mode stays 1.
            if (sectionIdOfStoppedItem == 0)
            {
                resumeMode = 2;
            }
            System.out.println("Active time :: " + RecordStoreManager.getSleepActiveTime());
            if (activeTime > 0)
            {
                final Section section = (Section) Catalog.getInstance().findProduct(sectionIdOfStoppedItem, false);
                ResumeScreen rs = new ResumeScreen(resumeMode, activeTime, resumeIntervals, Messages.getWithArg(
                                "RESUME_AUDIOBOOK_MSG", section.title));
                GlobalState.display.setCurrent(rs);
            }
            else
            {
                // With no active time, the screen is built only to call openSelected, with zero
                // time, zero intervals and no message.
                ResumeScreen rs = new ResumeScreen(resumeMode, 0L, 0, null);
                rs.openSelected();
            }
        }

    }

    public final String toString()
    {
        return "ResumeFilter";
    }
}
