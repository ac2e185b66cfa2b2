package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.player.PlayerManager;
import com.alveren.pojos.Section;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * GoToPositionScreen allows the user to enter a track position
 * in the format hh:mm:ss to skip to. The user can move
 * between the digits with the left and right keys and
 * enter them with the number keys. Upon pressing the left
 * soft key, playback will be started at the specified position.
 */
public final class GoToPositionScreen extends Screen implements CommandListener {
    private Command okCommand = new Command(Messages.get("OK"), Command.ITEM, 1);
    private Command cancelCommand = new Command(Messages.get("CANCEL"), Command.BACK, 1);

    /** Time digit buffers: store each part of the hh:mm:ss input as a string. */
    public static String hoursTens = "0";
    /**
     * All six digits are static, so every instance shares them and they keep their values between
     * visits. Each holds a single character from "0" to "9".
     */
    public static String hoursOnes = "0";
    public static String minutesTens = "0";
    public static String minutesOnes = "0";
    public static String secondsTens = "0";
    public static String secondsOnes = "0";

    /**
     * Index of the currently active input field:
     * 0 to 5 represent each of the hh:mm:ss digits.
     */
    public int cursorIndex = 0;
    /** Toggles cursor blink: when true, highlight cursor. */
    public boolean cursorVisible = true;
    /** Set to true when screen is hidden; stops the blinking thread. */
    public volatile boolean hidden = false;
    /** The blinking thread and what it runs, started again when the screen is shown again. */
    private Thread blinkThread;
    /**
     * Kept so showNotify can start a new thread with the same loop once the old one has ended.
     */
    private Runnable blinker;
    /** Reference to the parent Screen, used to return from this screen. */
    public Screen parentScreen;

    /**
     * Constructs a GoToPositionScreen and sets up command menu and
     * blinking cursor thread.
     */
    public GoToPositionScreen(Screen parent) {
        this.parentScreen = parent;

        // The screen runs full screen and draws its own soft key labels in paintSoftKeys.
        setFullScreenMode(true);

        addCommandItem(new CommandItem(this.okCommand, false));
        addCommandItem(new CommandItem(this.cancelCommand, false));
        setCommandListener(this);

        // Start thread to blink cursor
        (blinkThread = new Thread(blinker = new Runnable() {
            private final GoToPositionScreen screen;

            {
                this.screen = GoToPositionScreen.this;
            }

            public final void run() {
                while (!hidden) {
                    try {
                        // An interrupt is ignored; the loop rechecks hidden, which is volatile
                        // because this thread reads it while the UI thread sets it.
                        Thread.sleep(500L);
                    } catch(InterruptedException exception) {
                    }
                    // Each repaint flips cursorVisible in paint, so the active digit blinks about
                    // every 500 ms.
                    screen.repaint();
                }
            }
        })).start();
    }

    /**
     * Resets all time digit buffers to zero ("00:00:00") and
     * restarts playback of the current section at that position.
     */
    public final void startPlayback() {
        // The digits are reset before the thread starts, so it computes position 0 unless the
        // digits change in between.
        hoursTens = "0";
        hoursOnes = "0";
        minutesTens = "0";
        minutesOnes = "0";
        secondsTens = "0";
        secondsOnes = "0";

        new Thread(new Runnable() {
            private final GoToPositionScreen screen;

            {
                this.screen = GoToPositionScreen.this;
            }

            public final void run() {
                try {
                    Section s = PlayerManager.getCurrentSection();
                    // The section is captured first. The old player is destroyed before the new
                    // one is created.
                    Alveren.getInstance().destroyPlayerManager();
                    // Position in microseconds, converted from the hh:mm:ss digits
                    long position = (Integer.parseInt((new StringBuffer()).append(GoToPositionScreen.hoursTens).append(GoToPositionScreen.hoursOnes).toString()) * 60L * 60L + Integer.parseInt((new StringBuffer()).append(GoToPositionScreen.minutesTens).append(GoToPositionScreen.minutesOnes).toString()) * 60L + Integer.parseInt((new StringBuffer()).append(GoToPositionScreen.secondsTens).append(GoToPositionScreen.secondsOnes).toString())) * 1000000L;
                    PlayerManager playerManager = new PlayerManager(s, position, false);
                    Alveren.getInstance().setPlayerManager(playerManager);
                    playerManager.startStreamFetch();
                    Alveren.getInstance().showPlayerScreen(PlayerManager.getCurrentSection());
                    screen.setBusy(false);
                } catch(Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }

    /** Renders the screen: draws title, input fields, highlights active cursor, and paints soft keys. */
    public final void paint(Graphics graphics) {
        super.paint(graphics);

        int width = this.getWidth();
        int height = getHeight();
        int titleY = 22;
        super.paint(graphics);
        graphics.setColor(Colors.colorBackground);
        // Clears everything below the 22-pixel title area before drawing; the part past the bottom
        // edge is clipped.
        graphics.fillRect(0, titleY, width, height);
        graphics.setFont(Fonts.boldSmallFont);
        graphics.setColor(Colors.colorDivider);
        graphics.drawString(Messages.getWithArg("GO_TO_POSITION", ""), 5, titleY + 5, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(Colors.colorAccent);
        graphics.drawLine(1, titleY + Fonts.largeFont.getHeight(), width + 0 - 1, titleY + Fonts.largeFont.getHeight());
        graphics.setColor(Colors.colorDivider);
        // Draw the hh:mm:ss string under title
        int offset = width / 2;
        graphics.setColor(Colors.colorDivider);
        Font digitFont = Fonts.largeFont;
        graphics.setFont(digitFont);
        // The format hint is centred at y 110, below the digits drawn at y 70.
        graphics.drawString("( hh:mm:ss )", offset - digitFont.stringWidth("( hh:mm:ss )") / 2 + 1, 110, Graphics.TOP | Graphics.LEFT);
        // Draw each time digit with highlight for active cursor
        int xPos = offset - digitFont.stringWidth("00:00:00") / 2;
        // Hours Tens // 0
        if (this.cursorIndex == 0 && this.cursorVisible) {
            // When the cursor is visible, the active digit is drawn in the background colour and
            // vanishes. Because the flag flips on every paint, key-driven repaints also change the
            // blink phase.
            graphics.setColor(Colors.colorBackground);
        }
        graphics.drawString(this.hoursTens, xPos, 70, Graphics.TOP | Graphics.LEFT);
        // x advances by each string's own width, so with a proportional font the digits can drift
        // from the centred "00:00:00" estimate.
        xPos += digitFont.stringWidth(hoursTens);
        graphics.setColor(Colors.colorDivider);

        // Hours Ones // 1
        if (this.cursorIndex == 1 && this.cursorVisible) {
            graphics.setColor(Colors.colorBackground);
        }
        graphics.drawString(hoursOnes, xPos, 70, Graphics.TOP | Graphics.LEFT);
        xPos += digitFont.stringWidth(hoursOnes);
        graphics.setColor(Colors.colorDivider);
        graphics.drawString(":", xPos, 70, Graphics.TOP | Graphics.LEFT);
        // Minutes Tens // 2
        xPos += digitFont.stringWidth(":");
        graphics.setColor(Colors.colorDivider);
        if (this.cursorIndex == 2 && this.cursorVisible) {
            graphics.setColor(Colors.colorBackground);
        }
        graphics.drawString(this.minutesTens, xPos, 70, Graphics.TOP | Graphics.LEFT);
        xPos += digitFont.stringWidth(this.minutesTens);

        graphics.setColor(Colors.colorDivider);
        // Minutes Ones // 3
        if (this.cursorIndex == 3 && this.cursorVisible) {
            graphics.setColor(Colors.colorBackground);
        }
        graphics.drawString(this.minutesOnes, xPos, 70, Graphics.TOP | Graphics.LEFT);
        xPos += digitFont.stringWidth(this.minutesOnes);
        graphics.setColor(Colors.colorDivider);
        graphics.drawString(":", xPos, 70, Graphics.TOP | Graphics.LEFT);
        xPos += digitFont.stringWidth(":");
        // Seconds Tens // 4
        if (this.cursorIndex == 4 && this.cursorVisible) {
            graphics.setColor(Colors.colorBackground);
        }
        graphics.drawString(this.secondsTens, xPos, 70, Graphics.TOP | Graphics.LEFT);
        xPos += digitFont.stringWidth(this.secondsTens);
        // Seconds Ones // 5
        graphics.setColor(Colors.colorDivider);
        if (this.cursorIndex == 5 && this.cursorVisible) {
            graphics.setColor(Colors.colorBackground);
        }
        graphics.drawString(this.secondsOnes, xPos, 70, Graphics.TOP | Graphics.LEFT);
        // Toggle cursor blink state
        this.cursorVisible = !this.cursorVisible;
        // Draw soft key labels
        this.paintSoftKeys(graphics);
        // Let the base screen paint on top
        this.paintOverlay(graphics);
    }

    /** Handles key presses for navigation, digit entry, and command activation. */
    public final void keyPressed(int keyCode) {
        try {
            // Handle special keys: return to parent screen
            if (KeyCodes.isSpecialKey(keyCode)) {
                // A special key leaves without starting playback; the digits keep their values for
                // the next visit.
                GlobalState.display.setCurrent(parentScreen);
                return;
            }

            int gameAction;
            // Handle numeric keys for digit entry
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                // KEY_NUM0 to KEY_NUM9 are consecutive codes, so subtracting KEY_NUM0 yields the
                // digit. Entry moves the cursor right, except at index 5, where further digits
                // overwrite the last one.
                if (this.cursorIndex == 0) {
                    this.hoursTens = String.valueOf(keyCode - Canvas.KEY_NUM0);
                    ++this.cursorIndex;
                } else if (this.cursorIndex == 1) {
                    this.hoursOnes = String.valueOf(keyCode - Canvas.KEY_NUM0);
                    ++this.cursorIndex;
                } else if (this.cursorIndex == 2) {
                    this.minutesTens = String.valueOf(keyCode - Canvas.KEY_NUM0);
                    ++this.cursorIndex;
                } else if (this.cursorIndex == 3) {
                    this.minutesOnes = String.valueOf(keyCode - Canvas.KEY_NUM0);
                    ++this.cursorIndex;
                } else if (this.cursorIndex == 4) {
                    this.secondsTens = String.valueOf(keyCode - Canvas.KEY_NUM0);
                    ++this.cursorIndex;
                } else if (this.cursorIndex == 5) {
                    this.secondsOnes = String.valueOf(keyCode - Canvas.KEY_NUM0);
                }
            } else if ((gameAction = this.getGameAction(keyCode)) == Canvas.RIGHT) { // RIGHT key
                // gameAction is assigned only in this condition and reused by the LEFT test below.
                // The cursor stays within 0 to 5.
                if (this.cursorIndex < 5) {
                    ++this.cursorIndex;
                }
            } else if (gameAction == Canvas.LEFT && this.cursorIndex > 0) { // LEFT key
                --this.cursorIndex;
            }

            // Handle left soft key
            if (keyCode == -6 && !this.busy) {
                // The busy flag stops a second press from starting another playback thread while
                // one runs.
                this.setBusy(true); // show busy indicator
                // Start playback at specified position in a new thread
                new Thread(new Runnable() {
                    private final GoToPositionScreen screen;

                    {
                        this.screen = GoToPositionScreen.this;
                    }

                    public final void run() {
                        try {
                            Section s = PlayerManager.getCurrentSection();
                            Alveren.getInstance().destroyPlayerManager();
                            // Position in microseconds, converted from the hh:mm:ss digits
                            long position = (Integer.parseInt((new StringBuffer()).append(GoToPositionScreen.hoursTens).append(GoToPositionScreen.hoursOnes).toString()) * 60L * 60L + Integer.parseInt((new StringBuffer()).append(GoToPositionScreen.minutesTens).append(GoToPositionScreen.minutesOnes).toString()) * 60L + Integer.parseInt((new StringBuffer()).append(GoToPositionScreen.secondsTens).append(GoToPositionScreen.secondsOnes).toString())) * 1000000L;
                            PlayerManager playerManager = new PlayerManager(s, position, false);
                            Alveren.getInstance().setPlayerManager(playerManager);
                            playerManager.startStreamFetch();
                            Alveren.getInstance().showPlayerScreen(PlayerManager.getCurrentSection());
                            screen.setBusy(false);
                        } catch(Exception exception) {
                            exception.printStackTrace();
                            // Busy is cleared on failure as well, so the user can try again.
                            screen.setBusy(false);
                        }
                    }
                }).start();
                // Handle right soft key: go back to parent screen
            } else if (keyCode == -7) {
                GlobalState.display.setCurrent(parentScreen);
            }
            // Repaint the whole screen
            this.repaint(0, 0, this.getWidth(), this.getHeight());
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /** Renders the soft key labels at the bottom of the screen. */
    public final void paintSoftKeys(Graphics graphics) {
        int width;
        int height;
        graphics.setColor(Colors.colorBackground);
        // Soft key bar: an 18-pixel strip along the bottom edge with an accent line on top.
        graphics.fillRect(0, (height = this.getHeight()) - 18, width = this.getWidth(), 18);
        graphics.setColor(Colors.colorAccent);
        graphics.drawLine(0, height - 18, width, height - 18);
        graphics.setColor(Colors.colorDivider);
        Font font;
        graphics.setFont(font =
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        CommandItem leftCommand;
        // This relies on the constructor adding OK first and Cancel second.
        leftCommand = (CommandItem)this.commandItems.get(0);
        graphics.setColor(Colors.colorDivider);
        graphics.drawString(leftCommand.command.getLabel(), 1, height - 18 + 1, Graphics.TOP | Graphics.LEFT);
        CommandItem rightCommand;
        rightCommand = (CommandItem)this.commandItems.get(1);
        graphics.setColor(Colors.colorDivider);
        graphics.drawString(rightCommand.command.getLabel(), 
                width - font.stringWidth(rightCommand.command.getLabel()) - 2, height - 18 + 1, 20);
    }

    public final void hideNotify() {
        // The blink loop ends after its current sleep, once it sees this flag.
        this.hidden = true;
    }

    public final void showNotify() {
        this.hidden = false;
        // If the screen is shown again within 500 ms, the old thread is still alive, sees hidden
        // false and keeps running, so no second thread starts.
        if (!this.blinkThread.isAlive()) {
            (this.blinkThread = new Thread(this.blinker)).start();
        }
    }


}
