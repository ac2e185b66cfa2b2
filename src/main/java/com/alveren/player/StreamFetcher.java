/*
 * Downloads an audio stream over HTTP in growing chunks on its own thread and hands each finished
 * chunk to PlayerManager.queuePlayer. All state is shared through fields of the one PlayerManager:
 * the open connection and stream, the byte offsets, the chunk length and the released flag, which
 * every wait loop checks so that a release stops the download. Each pass waits for a free buffer
 * slot, reopens the connection at the current offset, reads one chunk, then doubles and clips the
 * chunk length. The first chunk queued after a reset also starts playback threads.
 */
package com.alveren.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Meant to run on its own thread; the constructor only stores the manager.
 */
public final class StreamFetcher implements Runnable {
   /**
    * Every read and write of download state goes through this shared manager, so other threads see
    * changes to offsets and flags made here.
    */
   private final PlayerManager manager;

   public StreamFetcher(PlayerManager manager, String url) {
      this.manager = manager;
   }

   /**
    * Each call drops the previous connection and stream and opens a new one at the URL the manager
    * rebuilds. It records the total length from the "MyContent-Length" header. Any failure,
    * including a missing or non-numeric header, surfaces as one IOException.
    */
   private synchronized InputStream openStream() throws Exception {
      try {
         // Close failures are ignored so that a dead previous connection cannot block opening a
         // new one.
         if(this.manager.connection != null) {
            this.manager.connection.close();
         }
      } catch (Exception e) {
         ;
      }

      try {
         if(this.manager.inputStream != null) {
            this.manager.inputStream.close();
         }
      } catch (Exception e) {
         ;
      }

      try {
         this.manager.connection = (HttpConnection)Connector.open(PlayerManager.rebuildStreamUrl(this.manager));
         PlayerManager.sessionPosition = Long.parseLong(this.manager.connection.getHeaderField("MyContent-Length"));
         this.manager.inputStream = this.manager.connection.openInputStream();
         // Counted only after the connection, header and stream have all succeeded.
         ++this.manager.pendingCount;
      } catch (Exception e) {
         throw new IOException("Problem opening connection");
      }

      return this.manager.inputStream;
   }

   public final void run() {
      try {
         // Kept so that startOffset can be rolled back if a chunk fails partway.
         int offsetAtStart = PlayerManager.startOffset;

         while(!this.manager.released) {
            // Polls every 100 ms until the player buffer can take another chunk, so at most as
            // many chunks are downloaded as there are slots.
            while(!this.manager.playerBuffer.hasFreeSlot() && !this.manager.released) {
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  ;
               }
            }

            try {
               this.manager.inputStream = this.openStream();
               // startPosition is set after each chunk; once it reaches the total length, nothing
               // remains to fetch and the finally block cleans up.
               if(this.manager.startPosition >= PlayerManager.sessionPosition) {
                  return;
               }
            } catch (Exception e) {
               // With nothing buffered, clearing retries makes the next queued chunk restart
               // playback through the retries == 0 branch below. The open is retried after 1 s.
               if(this.manager.playerBuffer.isEmpty()) {
                  this.manager.retries = 0;
               }

               e.printStackTrace();
               if(this.manager.released) {
                  return;
               }

               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException e1) {
                  ;
               }
               continue;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // "#!AMR\n" file header
            byte[] header = new byte[]{35, 33, 65, 77, 82, 10};
            int trackId = -1;
            String headerValue;
            // Without the header, chunks are queued with track id -1.
            if((headerValue = this.manager.connection.getHeaderField("track-id")) != null) {
               trackId = Integer.parseInt(headerValue);
            }

            if((headerValue = this.manager.connection.getHeaderField("purchaseperiod")) != null) {
               PlayerManager.setPreviewOffset(this.manager, Integer.parseInt(headerValue));
            }

            // Shrinks the first chunk to the bytes left. For example, a total of 100000, an offset
            // of 90000 and a length of 15000 give a length of 10000.
            if(PlayerManager.startOffset + this.manager.bufferLength > PlayerManager.sessionPosition && this.manager.playerBuffer.isEmpty()) {
               this.manager.bufferLength = (int)PlayerManager.sessionPosition - PlayerManager.startOffset;
               PlayerManager.setBufferLength(this.manager.bufferLength);
            }

            int read = 0;
            int received = 0;
            // Refreshed because earlier passes have moved startOffset.
            offsetAtStart = PlayerManager.startOffset;

            try {
               stream.write(header, 0, header.length);

               reading:
               while((read = this.manager.inputStream.read(buffer, 0, buffer.length)) != -1 && !this.manager.released && received < this.manager.bufferLength) {
                  handled:
                  {
                     try {
                        received += read;
                        // Advanced per block so a reopened connection resumes after the bytes
                        // already taken.
                        PlayerManager.startOffset += read;
                        if(this.manager.released) {
                           this.manager.connection.close();
                           this.manager.inputStream.close();
                           this.manager.fetchThread = null;
                           return;
                        }

                        stream.write(buffer, 0, read);

                        // Waits in 1 s steps for a free slot. Leaving the labelled block goes on
                        // to the next read, while a release during the wait closes everything and
                        // ends the thread.
                        do {
                           if(this.manager.playerBuffer.hasFreeSlot() || this.manager.released) {
                              if(this.manager.released) {
                                 break reading;
                              }

                              // The complete chunk, header included, is queued with the track id.
                              // The stream is then dropped because the chunk is finished.
                              if(received >= this.manager.bufferLength) {
                                 PlayerManager.queuePlayer(this.manager, stream.toByteArray(), trackId);
                                 stream.close();
                                 stream = null;
                                 // retries is 0 only before the first chunk or after a reset on an
                                 // empty buffer. This branch starts the monitor thread at most
                                 // once, clears stopped, starts a backlight thread and calls
                                 // startReload.
                                 if(this.manager.retries == 0) {
                                    ++this.manager.retries;
                                    if(this.manager.monitorThread == null) {
                                       this.manager.monitorThread = new PlayerManager.PlaybackMonitor(this.manager);
                                       this.manager.monitorThread.setPriority(Thread.MAX_PRIORITY);
                                       this.manager.monitorThread.start();
                                    }

                                    this.manager.stopped = false;
                                    new PlayerManager.BacklightThread(this.manager, this.manager.player).start();
                                    this.manager.startReload();
                                    if(this.manager.released) {
                                       this.manager.connection.close();
                                       this.manager.inputStream.close();
                                       this.manager.fetchThread = null;
                                       return;
                                    }
                                 }
                              }
                              break handled;
                           }

                           try {
                              Thread.sleep(1000L);
                           } catch (InterruptedException e) {
                              ;
                           }
                        } while(!this.manager.released);

                        this.manager.connection.close();
                        this.manager.inputStream.close();
                        this.manager.fetchThread = null;
                        return;
                     } catch (Exception e) {
                        e.printStackTrace();
                        // Rewinds to the chunk's start and leaves the read loop, discarding the
                        // partial chunk so the next pass re-fetches it.
                        PlayerManager.startOffset = offsetAtStart;
                        break;
                     }
                  }

                  try {
                     Thread.sleep(50L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               // Compared with the total length when the next pass opens a connection.
               this.manager.startPosition = PlayerManager.startOffset;
               this.manager.connection.close();
               this.manager.inputStream.close();
            } catch (Exception e) {
               e.printStackTrace();
               PlayerManager.startOffset = offsetAtStart;
            }

            // Chunks double while under 44400 bytes. For example, 10000 becomes 20000, then 40000,
            // then 80000, and then stays there.
            if(this.manager.bufferLength < 44400) {
               this.manager.bufferLength *= 2;
               PlayerManager.scaleBufferLength(2);
            }

            // Clipped again, unlike the first check, whether or not the buffer is empty.
            if(PlayerManager.startOffset + this.manager.bufferLength > PlayerManager.sessionPosition) {
               this.manager.bufferLength = (int)PlayerManager.sessionPosition - PlayerManager.startOffset;
               PlayerManager.setBufferLength(this.manager.bufferLength);
            }

            // Preview sessions stop fetching once the offset reaches the preview limit.
            if(PlayerManager.startOffset >= PlayerManager.getPreviewLimit(this.manager) && this.manager.preview) {
               return;
            }
         }
         return;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         // Runs on every exit, including the returns inside the loops, so the position is saved
         // and the connection closed once more.
         try {
            if(this.manager.connection != null) {
               this.manager.connection.close();
            }

            if(this.manager.inputStream != null) {
               this.manager.inputStream.close();
            }

            this.manager.savePosition();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Cleared last, after cleanup, so the manager no longer references this fetch thread.
         this.manager.fetchThread = null;
      }
   }
}
