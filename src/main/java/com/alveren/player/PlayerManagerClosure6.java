package com.alveren.player;

import com.alveren.midp.Alveren;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class PlayerManagerClosure6 implements Runnable {
   public int coverId;
   private final PlayerManager manager;

   public PlayerManagerClosure6(PlayerManager manager, int coverId) {
      this.manager = manager;
      this.coverId = coverId;
   }

   public final void run() {
      this.manager.artwork = this.loadImage(Alveren.COVER_URL + this.coverId);
   }

   private Image loadImage(String url) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      InputStream input = null;

      try {
         HttpConnection connection = (HttpConnection)Connector.open(url);
         byte[] buffer = new byte[512];
         input = connection.openInputStream();
         int total = 0;

         int read;
         while(!this.manager.released && (read = input.read(buffer, 0, 512)) != -1) {
            total += read;
            stream.write(buffer, 0, read);

            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         connection.close();
         input.close();
         Image image = Image.createImage(stream.toByteArray(), 0, total);
         return image;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         try {
            stream.close();
         } catch (Exception e) {
            ;
         }

         try {
            input.close();
         } catch (Exception e) {
            ;
         }

         this.manager.sectionThread = null;
      }
   }
}
