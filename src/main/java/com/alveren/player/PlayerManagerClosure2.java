package com.alveren.player;

import com.alveren.midp.Alveren;
import com.alveren.playerui.PlayerScreen;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import unnamed.AddUnlimitedProductRequest;
import unnamed.Audiobook;
import unnamed.AudioBooks;
import unnamed.Catalog;
import unnamed.GlobalState;
import unnamed.PaymentRequest;
import unnamed.PlayerLoadingScreen;
import unnamed.PurchaseScreen;
import unnamed.PurchaseScreen2;
import unnamed.RecordStoreManager;
import unnamed.RemoteCaller;

/**
 * Monitors playback, updates the playback time and handles the end of the
 * available content and the end of a preview
 */
public final class PlayerManagerClosure2 extends Thread {
	private final PlayerManager manager;

	public PlayerManagerClosure2(PlayerManager manager) {
		this.manager = manager;
	}

	public final void run() {
		while (!manager.finished) {
			try {

				if (manager.startPosition >= PlayerManager.sessionPosition && manager.playerBuffer.isEmpty()) {

					//this is the end of the available content so save 0 index
					manager.stopPlayer();
					// reset the stop index
					RecordStoreManager.setStopIndex(0, PlayerManager.currentSection);

					manager.basePosition = 0;
					manager.mediaTime = 0;
					manager.playerBuffer.closeAll();

					Alveren.getInstance().getPlayerScreen().pausePlayback();
					manager.ended = true;
					manager.released = true;

					Audiobook audiobook = Catalog.getInstance().findBook(((Product) PlayerManager.currentSection).id);
					Section s = audiobook.findSection(((Product) PlayerManager.currentSection).id);

					if (s != null) {
						// continue with the section if it is wanted or the
						// user has an unlimited subscription
						if (Catalog.getInstance().isWanted(((Product) s).id) || (GlobalState.containsCommandLabel(PlayerManager.currentSection.category) 
								&& (GlobalState.pendingRequests == 6 ||
								GlobalState.pendingRequests == 7))) {
							
							Alveren.getInstance().addToMyProducts(s);
							try {
								AddUnlimitedProductRequest request = new AddUnlimitedProductRequest(((Product) s).id);
								RemoteCaller rc = new RemoteCaller();
								rc.call(request);
							} catch (Exception e) {
								e.printStackTrace();
							}
							PlayerManager playerManager = new PlayerManager(s, RecordStoreManager.getStopIndex(s), false);
							Alveren.getInstance().setPlayerManager(playerManager);
							PlayerLoadingScreen loadingScreen = new PlayerLoadingScreen(s, "", Alveren.getInstance().getPlayerScreen());
							loadingScreen.startLoading();
							GlobalState.display.setCurrent(loadingScreen);
							// break out of this thread
							break;
						} else {
							PurchaseScreen purchaseScreen = new PurchaseScreen(s, Alveren.getInstance().getPlayerScreen());
							purchaseScreen.setCommandListener(purchaseScreen);
							GlobalState.display.setCurrent(purchaseScreen);
						}
					}
					// quit the monitor thread
					break;
				} else {
					if (!manager.stopped && manager.player != null) {
						long mediaTime = manager.player.getMediaTime();
						if (mediaTime > 0) {
							manager.mediaTime = mediaTime;
						}
						if (Alveren.getInstance().getPlayerScreen() != null) {
							Alveren.getInstance().getPlayerScreen().setBusy(false);
						}
						if (GlobalState.selectedIndex > -1
								&& GlobalState.selectedIndex == ((Product) PlayerManager.currentSection).id
								&& manager.getPosition() > AudioBooks
										.toMillis(PlayerManager.getPreviewOffset(manager))) {
							// a pending one off purchase of this section
							PaymentRequest request = new PaymentRequest(GlobalState.selectedIndex, null, 1, GlobalState.paused);
							RemoteCaller rc = new RemoteCaller();
							rc.call(request);
							Alveren.getInstance().addToMyProducts(PlayerManager.currentSection);
							GlobalState.selectedIndex = -1;
						}

						if (manager.getPosition() > AudioBooks
								.toMillis(PlayerManager.getPreviewLimit(manager)) && manager.preview) {
							PlayerScreen playerScreen = Alveren.getInstance().getPlayerScreen();
							if (manager.preview) {
								manager.stopPlayer();


								if (manager.programPreview) {
									
									PurchaseScreen2 purchaseScreen2 = new PurchaseScreen2(PlayerManager.currentSection, playerScreen);
									//to stop from subscribing by default
									purchaseScreen2.setSelectedIndex(1);
									
									GlobalState.display.setCurrent(purchaseScreen2);
								} else {
									PurchaseScreen purchaseScreen = new PurchaseScreen(PlayerManager.currentSection, playerScreen);
									
									//to stop from subscribing by default
									purchaseScreen.setSelectedIndex(1);
									
									GlobalState.display.setCurrent(purchaseScreen);
								}
							}
						}
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		manager.monitorThread = null;
	}

}
