/*
 * Runs an HTTP GET for a Task on a background thread. The URL from fetch gets version and language
 * parameters, the body is read in 256-byte chunks with a progress callback after each one, and the
 * full bytes go to parse unless the call was cancelled. For awaited tasks, call then polls every
 * 100 ms until the thread clears its field, and either throws the stored error, returns, or times
 * out after two minutes; for other tasks it returns at once.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RemoteCaller {

	public Task request;

	public boolean throttled;

	public boolean cancelled;

	public Thread thread = null;

	public final void cancel() {
		cancelled = true;
	}

	public final void call(final Task request) throws ChainedException {

		try {
			this.request = request;
			cancelled = false;
			thread = new Thread() {
				@Override
				public final void run() {
					HttpConnection c = null;
					InputStream is = null;
					ByteArrayOutputStream out = null;

					try {
						String url = request.fetch();

						String version = "&version=" + GlobalState.appVersion;
						String iso = "&iso=" + Messages.language;
						// When the URL already has a query, both parameters are appended with '&'.
						if (url.indexOf("?") == -1) {
							version = "?version=" + GlobalState.appVersion;
							iso = "?iso=" + Messages.language;
						}
						url += version;
						url += iso;

						System.out.println("--------------------------url: "
								+ url);

						c = (HttpConnection) Connector.open(url);

						c.setRequestMethod("GET");

						if (c.getHeaderField("Content-Length") != null) {
							request.contentLength = Integer.valueOf(c
									.getHeaderField("Content-Length"));
						}

						is = c.openInputStream();
						out = new ByteArrayOutputStream();
						final byte[] buffer = new byte[256];
						int l;
						int totalBytesRead = 0;
						// Cancellation is checked after each read, so a cancelled call stops
						// reading and skips parse; throttled mode sleeps 20 ms per chunk to slow
						// the transfer.
						while (((l = is.read(buffer, 0, buffer.length)) != -1)
								&& (!cancelled)) {
							out.write(buffer, 0, l);
							totalBytesRead += l;
							request.onProgress(totalBytesRead);

							if (throttled) {
								try {
									Thread.sleep(20);
								} catch (final InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

						if (!cancelled) {
							request.parse(out.toByteArray());
						}
					} catch (final Exception ex) {
						GlobalState
								.reportErrorWithNumber("remote call exception: "
										+ ex.getMessage());
						ex.printStackTrace();
						// The error is kept on the task so the waiting loop can throw once the
						// thread ends.
						request.error = ex;
					} finally {
						// Clearing thread in finally is the signal the polling loop waits for, on
						// success or failure.
						thread = null;

						try {
							is.close();
						} catch (final Exception e) {
						}
						try {
							out.close();
						} catch (final Exception e) {
						}
						try {
							c.close();
						} catch (final Exception e) {
						}
					}
				}
			};
			thread.start();
		} catch (final Exception e) {
			final ConfirmScreen errorScreen = Alveren
					.getNetworkErrorScreen(null);
			GlobalState.display.setCurrent(errorScreen);
			throw new ChainedException("Problem calling remote method", e);
		}

		// A task that is not awaited returns here while its thread keeps running.
		if (!request.awaited) {
			return;
		}

		int timedout = 0;
		// timedout counts only sleep time, so the wait ends after 1200 polls of 100 ms.
		while (timedout < 120000) {
			try {
				if (thread != null) {
					Thread.sleep(100);
					timedout += 100;
				} else {
					if (request.error != null) {
						throw new ChainedException(
								"Could not connect to server");
					}

					return;
				}
			} catch (final InterruptedException e) {
			}
		}
		throw new CallTimeoutException("The remote method call timed out");
	}

}
