package com.alveren.playerui.comics;

/** Slides the menu content back out of view. */
public final class ComicsScreen$6 extends Thread {
      private final ComicsScreen owner;

      public ComicsScreen$6(ComicsScreen screen) {
		this.owner = screen;
      }

      public final void run() {
          while (owner.slideX >= 0 && owner.stopped == false) {
              owner.slideX -= 4;
              owner.repaint();
              try {
                  Thread.sleep(50);
              } catch (InterruptedException ie) {
              }
          }

          owner.animating = false;
      }
    }
