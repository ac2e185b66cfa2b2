/*
 * Shows a full-screen prompt with the wrapped ACCEPT_SMS_MSG text in a rounded box and lets the
 * user answer through on-screen command items. Each answer is sent to the server on a background
 * thread through SmsAcceptRequest and RemoteCaller. The main menu is shown straight after, without
 * waiting for the reply. The no-argument constructor offers Yes and No, and the other constructor
 * offers Back and OK.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SmsConsentScreen extends Screen implements CommandListener
{
    public SmsConsentScreen() {
        this.setFullScreenMode(true);
        final CommandItem yesItem = new CommandItem(false);
        yesItem.addItem(new TextItem(GlobalState.yesCommand.getLabel()));
        yesItem.command = GlobalState.yesCommand;
        this.setCommandListener(this);
        this.addCommandItem(yesItem);
        final CommandItem noItem = new CommandItem(false);
        noItem.addItem(new TextItem(GlobalState.noCommand.getLabel()));
        noItem.command = GlobalState.noCommand;
        this.setCommandListener(this);
        this.addCommandItem(noItem);
    }
    
    /**
     * Offers Back and OK; OK is sent as acceptance, and Back sends nothing.
     */
    public SmsConsentScreen(final Screen screen) {
        this.setFullScreenMode(true);
        this.addCommandItem(new CommandItem(GlobalState.backCommand, false));
        final CommandItem continueItem = new CommandItem(false);
        continueItem.addItem(new TextItem(GlobalState.okCommand.getLabel()));
        continueItem.command = GlobalState.okCommand;
        this.setCommandListener(this);
        this.addCommandItem(continueItem);
    }
    
    @Override
    public final void keyPressed(final int keyCode) {
        // select key or the 5 key
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            // The key is routed as selectCommand, which commandAction treats as acceptance, and
            // the base class then handles it as well.
            this.commandAction(GlobalState.selectCommand, this);
        }
        super.keyPressed(keyCode);
    }
    
    /**
     * Confirm, Yes, Select and OK send acceptance, No sends a refusal, and any other command, such
     * as Back, sends nothing. Every path then returns to the main menu.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (GlobalState.confirmCommand == command || GlobalState.yesCommand == command || GlobalState.selectCommand == command) {
            this.submitSubscription(true);
        }
        else if (GlobalState.confirmCommand == command || GlobalState.noCommand == command) {
            this.submitSubscription(false);
        }
        else if (GlobalState.okCommand == command) {
            this.submitSubscription(true);
        }
        Alveren.getInstance().displayMainMenu();
    }
    
    public final void submitSubscription(final boolean b) {
        // The request runs on its own thread so the network call does not block the UI event
        // thread. Failures are only printed, so the user gets no feedback.
        new Thread() {
            public boolean accepted = false;
            
            {
                // Copies the final parameter into the thread's field when the anonymous instance
                // is built.
                this.accepted = b;
            }
            
            @Override
            public final void run() {
                try {
                    final SmsAcceptRequest request = new SmsAcceptRequest(this.accepted);
                    new RemoteCaller().call(request);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setFont(Fonts.smallFont);
        // Lines are wrapped to the screen width minus 15 pixels.
        final String[] wrapText = StringUtil.wrap(Messages.get("ACCEPT_SMS_MSG"), Fonts.smallFont, this.getWidth() - 15, this.getWidth() - 15);
        graphics.setColor(Colors.colorWhite);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(Colors.colorBackground);
        // The box starts at y 35 and is one font height per line plus 10 pixels tall. With 4 lines
        // at 12 pixels it is 58 tall and spans y 35 to 93.
        graphics.fillRoundRect(3, 35, this.getWidth() - 6, Fonts.smallFont.getHeight() * wrapText.length + 10, 10, 10);
        graphics.setColor(Colors.colorSilver);
        graphics.drawRoundRect(3, 35, this.getWidth() - 6, Fonts.smallFont.getHeight() * wrapText.length + 10, 10, 10);
        // Text starts at y 40, 5 pixels inside the top of the box. In the example the last line
        // runs from 76 to 88, which leaves padding before 93.
        int y = 30 + 10;
        graphics.setColor(Colors.colorDivider);
        for (int i = 0; i < wrapText.length; ++i) {
            graphics.drawString(wrapText[i], 5, y, Graphics.TOP | Graphics.LEFT);
            y += Fonts.smallFont.getHeight();
        }
        // The commands and the overlay are painted last so they sit on top of the message.
        this.paintCommands(graphics);
        super.paintOverlay(graphics);
    }
}
