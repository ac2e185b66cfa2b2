/*
 * Static image cache for the UI. loadIcons must run before screens read these fields, since the
 * fields stay null until then; a failure there is rethrown as an ApplicationException.
 * loadPlayerLogo reloads the header image and shrinks it to the screen width. flagForLanguage maps
 * a language code to one of the flag fields, and loadImage downloads an image over HTTP, returning
 * null on any error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class Icons
{
    /**
     * Set by loadIcons, then replaced by loadPlayerLogo, which may scale it to fit the screen.
     */
    public static Image headerImage;

    public static Image comicIcon;

    /**
     * Shown on the audiobook entry in BrowseScreen, and returned by forProgram for every kind.
     */
    public static Image audioIcon;

    public static Image sunIcon;

    public static Image helpIcon;

    public static Image infoIcon;

    public static Image exitIcon;

    /**
     * Shown beside the go-to-player command while the player is on.
     */
    public static Image rightArrowIcon;

    public static Image sleepIcon;

    public static Image unlimitedIcon;

    public static Image saveIcon;

    public static Image tipsIcon;

    public static Image fetchIcon;

    public static Image splashImage;

    public static Image minimizeIcon;

    /**
     * One flag for each language code tested in flagForLanguage; flagEn is also its fallback.
     */
    public static Image flagSv;

    public static Image flagEn;

    public static Image flagDa;

    public static Image flagNn;

    public static Image flagFi;

    public static Image flagDe;

    public static Image flagFr;

    public static Image flagIt;

    public static Image flagEs;

    public static Image listIcon;

    public static Image highlightIcon;

    public static Image bookshelfIcon;

    public static Image purchasedIcon;

    public static Image priceIcon;

    public static Image itemIcon;

    public static Image categoryIcon;

    public static Image bookIcon;

    public static Image issueIcon;

    public static Image commandIcon;

    public static Image selectIcon;

    public static void loadIcons()
    {
        // Images load in sequence. If one fails, those assigned before it keep their new values
        // and the rest keep whatever they held before.
        try
        {
            priceIcon = Image.createImage("/icons/card.png");
            unlimitedIcon = Image.createImage("/icons/my_unlimited.png");
            audioIcon = Image.createImage("/icons/audio.png");
            comicIcon = Image.createImage("/icons/comic.png");
            commandIcon = Image.createImage("/icons/settings.png");
            splashImage = Image.createImage("/icons/Storytel_Splash-176x220.png");
            listIcon = Image.createImage("/icons/check.png");
            purchasedIcon = Image.createImage("/icons/checkOn.png");
            selectIcon = Image.createImage("/icons/checkOff.png");
            headerImage = Image.createImage("/icons/Player_Storytel.png");
            sunIcon = Image.createImage("/icons/sun.png");
            helpIcon = Image.createImage("/icons/help.png");
            infoIcon = Image.createImage("/icons/info.png");
            exitIcon = Image.createImage("/icons/exit.png");
            highlightIcon = Image.createImage("/icons/stop.png");
            saveIcon = Image.createImage("/icons/floppy.png");
            tipsIcon = Image.createImage("/icons/tips.png");
            fetchIcon = Image.createImage("/icons/fetch.png");
            rightArrowIcon = Image.createImage("/icons/rightarrow.png");
            sleepIcon = Image.createImage("/icons/sleep.png");
            itemIcon = Image.createImage("/icons/gratis.png");
            minimizeIcon = Image.createImage("/icons/minimize.png");
            flagSv = Image.createImage("/icons/sv.png");
            flagEn = Image.createImage("/icons/en.png");
            flagDa = Image.createImage("/icons/da.png");
            flagNn = Image.createImage("/icons/nn.png");
            flagFi = Image.createImage("/icons/fi.png");
            flagDe = Image.createImage("/icons/de.png");
            flagFr = Image.createImage("/icons/fr.png");
            flagIt = Image.createImage("/icons/it.png");
            flagEs = Image.createImage("/icons/es.png");
            bookshelfIcon = Image.createImage("/icons/bookshelf.png");
            categoryIcon = Image.createImage("/icons/category.png");
            bookIcon = Image.createImage("/icons/book.png");
            issueIcon = Image.createImage("/icons/issue.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The empty message leaves messageChain empty, but the cause is kept so that
            // printStackTrace shows it.
            throw new ApplicationException("", e);
        }
    }

    public static Image flagForLanguage(String language)
    {
        // Matching is exact and case-sensitive, so "SV" or "en-GB" fall through to flagEn, and a
        // null language throws NullPointerException.
        if (language.equals("sv"))
        {
            return flagSv;
        }
        else if (language.equals("en"))
        {
            return flagEn;
        }
        else if (language.equals("da"))
        {
            return flagDa;
        }
        else if (language.equals("nn"))
        {
            return flagNn;
        }
        else if (language.equals("fi"))
        {
            return flagFi;
        }
        else if (language.equals("de"))
        {
            return flagDe;
        }
        else if (language.equals("fr"))
        {
            return flagFr;
        }
        else if (language.equals("it"))
        {
            return flagIt;
        }
        else if (language.equals("es"))
        {
            return flagEs;
        }
        else
        {
            return flagEn;
        }
    }

    public static void loadPlayerLogo()
    {
        try
        {
            // The background colour is set even if loading the header fails below.
            Colors.colorBackground = 14999520;
            if (GlobalState.hasUnlimitedSubscription())
            {
            }

            headerImage = Image.createImage("/icons/Player_Storytel.png");
            // The image is scaled only when it is wider than the screen. If the screen width is
            // zero or less, any image counts as wider, and 150 becomes the target width.
            if (headerImage.getWidth() > GlobalState.screenWidth)
            {
                int width = 150;
                if (GlobalState.screenWidth > 0)
                {
                    width = GlobalState.screenWidth;
                }
                // The height drops by 5 whatever the width ratio: a 176x40 image on a 128-pixel
                // screen becomes 128x35.
                headerImage = ImageScaler.scaleImage(headerImage, width, headerImage.getHeight() - 5);
            }
        }
        catch (Exception x)
        {
            // Errors are only printed, so headerImage keeps its last assigned value.
            x.printStackTrace();
        }
    }

    /** @return the row icon for a programme of the given kind */
    public static Image forProgram(String kind)
    {
        // The kind is ignored, so every programme gets audioIcon.
        return audioIcon;
    }

    /** Downloads an image; null on failure. */
    public static Image loadImage(String url)
    {
        try
        {
            HttpConnection connection = (HttpConnection) Connector.open(url);
            InputStream input = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int read;
            // Reads in 512-byte chunks until end of stream, so the whole body is held in memory
            // before it is decoded.
            while ((read = input.read(buffer, 0, buffer.length)) != -1)
            {
                out.write(buffer, 0, read);
            }
            input.close();
            connection.close();
            return Image.createImage(out.toByteArray(), 0, out.size());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Network, read and decode errors all give null, which callers must handle.
            return null;
        }
    }
}
