package com.alveren.playerui.comics;

/** Waits for the slide delay, then hides the header and menu content. */
public final class ComicsScreen$7 extends Thread {
      private final ComicsScreen owner;

      public ComicsScreen$7(ComicsScreen screen) {
		this.owner = screen;
      }

      public final void run() {
	      try {
              Thread.sleep(owner.slideDelay);
              ComicsScreen$6 t1 = new ComicsScreen$6(owner);
              t1.start();

              ComicsScreen$2 t2 = new ComicsScreen$2(owner);
              t2.start();
	      } catch (InterruptedException ie) {
	      }

          owner.repaint();
      }
    }
