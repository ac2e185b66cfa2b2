/*
 * Full-screen canvas that shows the playing section. It draws the cover art, the section title, a
 * position and duration bar and the current track title, and repaints itself every 100 ms from its
 * own thread. Playback goes through a PlayerManager, which is re-fetched from the Alveren
 * singleton whenever the screen resumes or replaces it. Preview sessions get buy commands, while
 * full sessions get a pause/play item plus navigation, sleep and main-menu items. Commands are
 * handled here and then always forwarded to the application's own command handler.
 */
package com.alveren.playerui;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ApplicationException;
import unnamed.AudioBooks;
import unnamed.BookPurchaseScreen;
import unnamed.Colors;
import unnamed.CommandItem;
import unnamed.Fonts;
import unnamed.GlobalState;
import unnamed.GoToPositionScreen;
import unnamed.Icons;
import unnamed.ImageScaler;
import unnamed.KeyCodes;
import unnamed.Messages;
import unnamed.PlayerWrapper;
import unnamed.PurchaseScreen;
import unnamed.RecordStoreManager;
import unnamed.ScrollThread;
import unnamed.SectionListScreen;
import unnamed.Track;

public class PlayerScreen extends Screen implements Runnable, CommandListener {
    /**
     * Created lazily when a title is wider than the screen; their offset replaces the centred x
     * position.
     */
    public ScrollThread trackScroller;
    public ScrollThread productScroller;
    private boolean stopRequested;
    private String title;
    private PlayerManager playerManager;
    /**
     * Static and reassigned from PlayerManager on every paint, so getCurrentProduct reflects the
     * most recent paint.
     */
    private static Section currentSection;
    private int trackNumber;
    public Image coverImage;
    private CommandItem playCommand = new CommandItem(new Command(Messages.get("PLAY"), Command.ITEM, 1), false);
    private CommandItem pauseCommand = new CommandItem(new Command(Messages.get("PAUSE"), Command.ITEM, 1), false);
    private boolean ready;

    /**
     * Preview mode offers only purchase commands, while a full session builds the playback menu.
     * The repaint thread is started last, after the fields are set.
     */
    public PlayerScreen(String title, PlayerManager playerManager) {
        super();
        ready = false;
        super.setBusy(true);
        this.title = title;
        this.playerManager = playerManager;
        super.setCommandListener(this);
        super.setFullScreenMode(true);
        if(this.playerManager.preview) {
            this.addCommands();
        } else {
            this.initScreen();
        }
        new Thread(this).start();
    }

    /**
     * Returns the section remembered by the last paint, as a Product. It is null before the first
     * paint.
     */
    public static Product getCurrentProduct() {
        return currentSection;
    }

    public void paint(Graphics g) {
        try {
            if (this.playerManager != null) {
                // The track number is copied from the player so that the track title lookup below
                // matches what is playing.
                currentSection = PlayerManager.getCurrentSection();
                PlayerWrapper player;
                if ((player = this.playerManager.player) != null) {
                    this.trackNumber = player.trackNumber;
                }

                int width = this.getWidth();
                int height = this.getHeight();
                g.setColor(Colors.colorBackground);
                g.fillRect(0, 0, width, height);
                g.setColor(Colors.colorSilver);
                int barY = height - 45;
                // The first paint only scales the artwork and draws nothing. The 100 ms repaint
                // loop draws it on the next pass, and the scaled copy is reused after that.
                if (this.coverImage == null) {
                    this.coverImage = this.playerManager.artwork;
                    // The art is limited to a square sized from the bar position. For example, a
                    // height of 320 gives barY 275 and a limit of 230 by 230.
                    int maxWidth = barY - 45;
                    int maxHeight = barY - 45;
                    if (this.coverImage != null) {
                        this.coverImage = ImageScaler.scaleImage(this.coverImage, maxWidth, maxHeight);
                    }
                } else {
                    g.drawImage(this.coverImage, width / 2, 40, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(Colors.colorSilver);
                    g.drawRect(width / 2 - this.coverImage.getWidth() / 2, 40, this.coverImage.getWidth() - 1, this.coverImage.getHeight() - 1);
                }

                try {
                    g.setColor(Colors.colorDivider);
                    this.drawProductName(g, currentSection);
                    g.setColor(Colors.colorAccent);
                    long duration = AudioBooks.toMillis(PlayerManager.sessionPosition);
                    g.setColor(Colors.colorBackground);
                    g.fillRect(0, barY - 5, width, height);
                    Font font = Fonts.textFont;
                    String positionText = formatTime(this.playerManager.getPosition());
                    String durationText = formatTime(AudioBooks.toMillis(PlayerManager.sessionPosition));
                    int barX = font.stringWidth(positionText) + 5;
                    int barWidth = this.getWidth() - font.stringWidth(durationText) - 5 - barX;
                    // Both position and duration are rounded up with AudioBooks.roundUpToFrame
                    // before dividing, giving a fraction of the whole session length.
                    double progress = (double) AudioBooks.roundUpToFrame(this.playerManager.getPosition()) / (double) AudioBooks.roundUpToFrame(duration);
                    // The marker is placed at that fraction of barWidth, measured from a bar
                    // centred on the screen. For example, width 240, barWidth 160 and progress 0.5
                    // give 80 + 120 - 80 = 120.
                    int markerX = (int) ((double) barWidth * progress) + width / 2 - barWidth / 2;
                    g.setColor(Colors.colorAccent);
                    g.fillRect(barX, barY, barWidth, 5);
                    g.setColor(Colors.colorDivider);
                    g.drawRect(barX, barY, barWidth, 5);
                    g.setColor(Colors.colorAccent);
                    g.fillRect(markerX, barY - 2, 2, 9);
                    g.setColor(Colors.colorDivider);
                    g.drawRect(markerX, barY - 2, 2, 9);
                    g.setColor(15576323);
                    g.setFont(font);
                    g.setColor(Colors.colorDivider);
                    g.drawString(positionText, 2, barY - 5, Graphics.TOP | Graphics.LEFT);
                    g.drawString(durationText, this.getWidth() - font.stringWidth(durationText) - 2, barY - 5, Graphics.TOP | Graphics.LEFT);
                    g.setColor(Colors.colorDivider);
                    font = Fonts.textFont;
                    g.setFont(font);
                    Track track;
                    // Nothing is drawn if the section has no track for this number.
                    if ((track = currentSection.getTrack(this.trackNumber)) != null) {
                        int titleWidth = font.stringWidth(track.title);
                        if (this.trackScroller == null && titleWidth > this.getWidth()) {
                            this.trackScroller = new ScrollThread(0, titleWidth, this);
                            this.trackScroller.start();
                        }

                        // The scroller's offset is used directly as the x position; otherwise the
                        // title is centred.
                        int titleX = this.trackScroller != null ? this.trackScroller.offset : this.getWidth() / 2 - font.stringWidth(track.title) / 2;
                        g.drawString(track.title, titleX, barY + 10, Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    throw new ApplicationException("", ex);
                }

                super.paint(g);
                // The sleep icon is drawn after super.paint so that it sits on top, centred near
                // the bottom edge.
                if (this.playerManager.isSleepTimerActive()) {
                    Font timerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    int iconY = this.getHeight() - timerFont.getHeight() - 2;
                    g.drawImage(Icons.sleepIcon, width / 2 - Icons.sleepIcon.getWidth() / 2, iconY + (2 + timerFont.getHeight() / 2 - Icons.sleepIcon.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void keyPressed(int code) {
        try {
            // Special keys act as the main-menu command and skip volume handling.
            if (KeyCodes.isSpecialKey(code)) {
                this.commandAction(GlobalState.mainMenuCommand, this);
                return;
            }
            int action;
            if (menuOpen) { super.keyPressed(code); return; } // the open menu takes the keys
            // Down and up change the volume in steps of 10 before the key also goes to the
            // superclass.
            if((action = getGameAction(code)) == Canvas.DOWN) {
                this.playerManager.adjustVolume(-10);
            } else if (action == Canvas.UP) {
                this.playerManager.adjustVolume(10);
            }
            super.keyPressed(code);
            this.repaint(0, 0, this.getWidth(), this.getHeight());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Centres the title, or starts it at x = 2 when it is wider than the screen. Once the scroller
     * exists, its offset shifts the text on every later call.
     */
    public final void drawProductName(Graphics g, Product product) {
        try {
            int x = (getWidth()) / 2;
            g.setColor(Colors.colorDivider);
            Font f;
            g.setFont(f = Fonts.titleFont);
            g.setColor(Colors.colorBackground);
            int fWidth = f.stringWidth(product.title);
            x = x - (fWidth / 2);
            if (x <= 0) {
                x = 2;
            }
            if (this.productScroller != null) {
                x += productScroller.offset;
            }
            fWidth = f.stringWidth(product.title) + x;
            // The right edge is measured after the offset is applied, so only a title that
            // overflows before scrolling starts creates the scroller.
            if (this.productScroller == null && fWidth > getWidth()) {
                productScroller = new ScrollThread(0, fWidth, this);
                productScroller.start();
            }
            // Drawn one pixel right and down in the background colour first, as a shadow under the
            // main text.
            g.drawString(product.title, x + 1, 24, Graphics.TOP | Graphics.LEFT);
            g.setColor(Colors.colorDivider);
            g.drawString(product.title, x, 23, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each branch acts on the screen or the shared player manager. Whenever a branch completes
     * normally, the command also goes to Alveren's handler at the end.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == GlobalState.addToMyProductsCommand) {
            Alveren.getInstance().addToMyProducts(currentSection);
            this.exitPreview();
            Alveren.getInstance().getPlayerManager().reopenPlayer();
            this.initScreen();
            GlobalState.display.setCurrent(this);
        } else if (command == this.pauseCommand.command) {
            this.pausePlayback();
        } else if (command == this.playCommand.command) {
            // After playback has ended, GoToPositionScreen starts it first, and then the command
            // items are swapped as usual.
            if (playerManager.ended) {
                new GoToPositionScreen(this).startPlayback();
            }
            this.startPlayback();
        } else if (command == GlobalState.buyCommand) {
            // stop() ends the repaint loop and drops the manager; the purchase screen receives
            // this screen as a reference.
            this.stop();
            if(Alveren.getInstance().getPlayerManager().programPreview) {
                BookPurchaseScreen purchaseScreen;
                (purchaseScreen = new BookPurchaseScreen(currentSection, this)).setSelectedIndex(1);
                GlobalState.display.setCurrent(purchaseScreen);
            } else {
                PurchaseScreen purchaseScreen = new PurchaseScreen(currentSection, this);
                GlobalState.display.setCurrent(purchaseScreen);
            }
        } else if (command == GlobalState.stopAndBuyCommand) {
            this.stop();
            if(Alveren.getInstance().getPlayerManager().programPreview) {
                // Unlike the buy command, this releases the shared player first. Program previews
                // also save their position.
                Alveren.getInstance().getPlayerManager().release();
                Alveren.getInstance().getPlayerManager().savePosition();
                BookPurchaseScreen purchaseScreen;
                (purchaseScreen = new BookPurchaseScreen(currentSection, this)).setSelectedIndex(1);
                GlobalState.display.setCurrent(purchaseScreen);
            } else {
                Alveren.getInstance().getPlayerManager().release();
                PurchaseScreen purchaseScreen = new PurchaseScreen(currentSection, this);
                GlobalState.display.setCurrent(purchaseScreen);
            }
        } else if (command == GlobalState.fetchCommand) {
            this.playerManager.startStreamFetch();
            GlobalState.display.setCurrent(this);
        } else if (command == GlobalState.buyNowCommand) {
            // Re-enters with buyCommand, so Alveren's handler sees both buyCommand and
            // buyNowCommand.
            this.commandAction(GlobalState.buyCommand, this);
        } else if (command == GlobalState.backCommand) {
            // The section's stop index is reset to 0 before returning to the section list.
            RecordStoreManager.setStopIndex(0L, currentSection);
            SectionListScreen.getInstance().setBusy(false);
            GlobalState.display.setCurrent(SectionListScreen.getInstance());
        } else if (command == GlobalState.mainMenuCommand) {
            this.setBusy(true);
            Alveren.getInstance().displayMainMenu();
        }
        Alveren.getInstance().commandAction(command, displayable);
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Swaps the menu item to play before stopping the player.
     */
    public final void pausePlayback() {
        this.removeCommandItem(this.pauseCommand);
        this.addCommandItem(this.playCommand);
        playerManager.stopPlayer();
    }

    public final void startPlayback() throws ApplicationException {
        this.removeCommandItem(this.playCommand);
        this.addCommandItem(this.pauseCommand);
        // Re-fetched because stop() or another screen may have cleared or replaced the manager.
        this.playerManager = Alveren.getInstance().getPlayerManager();
        if (this.playerManager != null) {
            this.playerManager.reopenPlayer();
        }
    }

    /**
     * The old manager is destroyed before the new one is created and registered, and then the
     * stream fetch starts on the new one.
     */
    public final void loadSection(Section section, long position) throws Exception {
        PlayerManager manager;
        Alveren.getInstance().destroyPlayerManager();
        manager = new PlayerManager(section, position, false);
        Alveren.getInstance().setPlayerManager(manager);
        playerManager = manager;
        playerManager.startStreamFetch();
    }

    /**
     * Clears the preview flag on the global manager, which also becomes this screen's manager.
     */
    public final void exitPreview() {
        this.playerManager = Alveren.getInstance().getPlayerManager();
        this.playerManager.preview = false;
    }

    /**
     * Repaints every 100 ms until stop() sets the flag; nothing shown clears the flag again.
     */
    public void run() {
        while (!this.stopRequested) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                ;
            }

            this.repaint();
        }
    }

    /**
     * After this call, paint skips drawing because playerManager is null.
     */
    public final void stop() {
        this.stopRequested = true;
        if (this.playerManager != null) {
            this.playerManager.stopPlayer();
        }

        this.playerManager = null;
    }

    /**
     * Treats the value as microseconds and always produces hh:mm:ss. For example, 3,725,000,000
     * gives 3725 s, which is 1 hour, minute 62 % 60 = 2 and second 5, so "01:02:05".
     */
    public static String formatTime(long time) {
        String text = "";
        int seconds = (int) (time / 1000000L) % 60;
        int hours = (int) (time / 1000000L / 60L) / 60;
        int minutes;
        text = text + (hours > 0 ? (hours < 10 ? "0" + hours + ":" : hours + ":") : "00:");
        // Minutes come from whole minutes modulo 60, so the hours part is not counted twice.
        if ((minutes = (int) (time / 60000000L)) > 0) {
            minutes %= 60;
            text = text + (minutes < 10 ? "0" + minutes + ":" : minutes + ":");
        } else {
            text = text + "00:";
        }

        text = seconds > 0 ? (seconds < 10 ? text + "0" + seconds : text + seconds) : text + "00";
        return text;
    }

    /**
     * When unlimitedStatus is 6 or 7, only stop-and-buy is offered.
     */
    private void addCommands() {
        if(GlobalState.unlimitedStatus != 6 && GlobalState.unlimitedStatus != 7) {
            super.addCommandItem(new CommandItem(GlobalState.buyCommand, false));
        }

        super.addCommandItem(new CommandItem(GlobalState.stopAndBuyCommand, false));
    }

    /**
     * Clearing the commands first leaves pause as the one play/pause item before the menu items
     * are added.
     */
    public final void initScreen() {
        super.clearCommands();
        super.addCommandItem(this.pauseCommand);
        GlobalState.addMenuItem(this, Icons.commandIcon, GlobalState.navigateAudioCommand, true);
        GlobalState.addMenuItem(this, Icons.sleepIcon, GlobalState.sleepAudioCommand, true);
        GlobalState.addMainMenuItems(this);
        this.repaint();
    }
}
