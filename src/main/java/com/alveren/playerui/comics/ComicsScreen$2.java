package com.alveren.playerui.comics;

import unnamed.Icons;

/** Slides the header back out of view. */
public final class ComicsScreen$2 extends Thread {
      private final ComicsScreen owner;

      public ComicsScreen$2(ComicsScreen screen) {
		this.owner = screen;
      }

      public final void run() {
          while (owner.slideY >= -Icons.headerImage.getHeight() && owner.stopped == false) {
              owner.slideY -= 4;
              owner.repaint();
              try {
                  Thread.sleep(50);
              } catch (InterruptedException ie) {
              }
          }

          owner.animating = false;
      }
    }
