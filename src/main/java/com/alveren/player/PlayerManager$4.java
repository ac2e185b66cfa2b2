package com.alveren.player;

import javax.microedition.media.Player;

public final class PlayerManager$4 extends Thread {
   private final PlayerManager manager;

   public PlayerManager$4(PlayerManager manager, Player player) {
      this.manager = manager;
   }

   public final void run() {
      try {
         while(!this.manager.released) {
            try {
               Thread.sleep(90000L);
            } catch (InterruptedException e) {
               ;
            }

            PlayerManager.triggerFlashLights(this.manager);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
