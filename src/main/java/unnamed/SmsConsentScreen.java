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
        yesItem.setTextItem(new TextItem(AppState.yesCommand.getLabel()));
        yesItem.command = AppState.yesCommand;
        this.setCommandListener(this);
        this.addCommandItem(yesItem);
        final CommandItem noItem = new CommandItem(false);
        noItem.setTextItem(new TextItem(AppState.noCommand.getLabel()));
        noItem.command = AppState.noCommand;
        this.setCommandListener(this);
        this.addCommandItem(noItem);
    }
    
    public SmsConsentScreen(final Screen screen) {
        this.setFullScreenMode(true);
        this.addCommandItem(new CommandItem(AppState.backCommand, false));
        final CommandItem continueItem = new CommandItem(false);
        continueItem.setTextItem(new TextItem(AppState.okCommand.getLabel()));
        continueItem.command = AppState.okCommand;
        this.setCommandListener(this);
        this.addCommandItem(continueItem);
    }
    
    @Override
    public final void keyPressed(final int keyCode) {
        // select key or the 5 key
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            this.commandAction(AppState.selectCommand, this);
        }
        super.keyPressed(keyCode);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (AppState.confirmCommand == command || AppState.yesCommand == command || AppState.selectCommand == command) {
            this.submitSubscription(true);
        }
        else if (AppState.confirmCommand == command || AppState.noCommand == command) {
            this.submitSubscription(false);
        }
        else if (AppState.okCommand == command) {
            this.submitSubscription(true);
        }
        Alveren.getInstance().displayMainMenu();
    }
    
    public final void submitSubscription(final boolean b) {
        new Thread() {
            public boolean accepted = false;
            
            {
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
        final String[] wrapText = StringUtil.wrapText(Strings.get("ACCEPT_SMS_MSG"), Fonts.smallFont, this.getWidth() - 15, this.getWidth() - 15);
        graphics.setColor(Colors.colorWhite);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(Colors.colorBackground);
        graphics.fillRoundRect(3, 35, this.getWidth() - 6, Fonts.smallFont.getHeight() * wrapText.length + 10, 10, 10);
        graphics.setColor(Colors.colorSilver);
        graphics.drawRoundRect(3, 35, this.getWidth() - 6, Fonts.smallFont.getHeight() * wrapText.length + 10, 10, 10);
        int y = 30 + 10;
        graphics.setColor(Colors.colorDivider);
        for (int i = 0; i < wrapText.length; ++i) {
            graphics.drawString(wrapText[i], 5, y, 20);
            y += Fonts.smallFont.getHeight();
        }
        this.drawCommands(graphics);
        super.drawItems(graphics);
    }
}
