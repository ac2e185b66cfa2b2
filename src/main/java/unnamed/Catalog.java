/*
 * Keeps the audiobook and comic catalog and its on-device storage. downloadCatalog fetches a
 * line-based catalog over HTTP, groups consecutive lines by the disk prefix of their first field,
 * and writes each group as one record in a record store named CAT_ plus the disk. It also builds
 * the category tree and a register record that loadCategoryRegister can later turn back into the
 * same tree. findProduct, loadOwnedProducts and readCategory reopen the per-disk stores and parse
 * matching lines into Audiobook and Section objects. Comics take a separate path: downloadComics
 * stores a fetched file and loadComics parses it into series with issues.
 */
package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public final class Catalog {

	/**
	 * Top-level tree nodes filled by downloadCatalog or loadCategoryRegister; their leaves carry
	 * the disk names that also name the CAT_ record stores.
	 */
	public static ItemList categories = new ItemList();
	/**
	 * Leaf names cached by getCategoryNames; once non-empty it is not rebuilt.
	 */
	public static ItemList categoryNames = new ItemList();
	public static ItemList pending = new ItemList();
	/**
	 * Owned section ids as Integer objects; their order fixes the order of the products loaded by
	 * loadOwnedProducts.
	 */
	public static ItemList ownedIds = new ItemList();
	public static ItemList products = new ItemList();

	public ItemList books = new ItemList();
	public ItemList series = new ItemList();

	private static Catalog instance = null;
	public Thread loadThread = null;

	public static Catalog getInstance() {
		if (instance == null) {
			instance = new Catalog();
		}
		return instance;
	}

	public static ItemList getCategories() {
		return categories;
	}

	public final TreeNode findCategory(final String category) {
		for (int i = 0; i < categories.size; i++) {
			final TreeNode current = (TreeNode) categories.get(i);
			if (current.name.equals(category)) {
				return current;
			}

		}
		return null;
	}

	public final ItemList getCategoryBooks(final TreeNode category) {
		// A category's books are read from its record store only while the node has no items, so
		// later calls reuse the list already parsed.
		if ((category == null)
				|| ((category.items == null) || (category.items.size < 1))) {
			loadCategory(category);
		}
		return category.items;
	}

	/**
	 * Read failures are printed and swallowed, leaving the node's items as they were.
	 */
	private void loadCategory(final TreeNode category) {
		try {
			readCategory(category);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final ExtendedProduct findIssue(final int identifier) {
		for (int i = 0; i < series.size; i++) {
			// Scans every issue of every series in list order and returns the first with a
			// matching id, or null.
			final ProductDetails current = (ProductDetails) series.get(i);
			for (int j = 0; j < current.issues.size; j++) {
				final ExtendedProduct currentProduct = (ExtendedProduct) current.issues
						.get(j);
				if (currentProduct.id == identifier) {
					return currentProduct;
				}
			}
		}
		return null;
	}

	public static boolean isOwned(final int id) throws Exception {
		for (int i = 0; i < ownedIds.size; i++) {

			final Integer identifier = (Integer) ownedIds.get(i);

			if (identifier.intValue() == id) {
				return true;
			}

		}
		return false;
	}

	public final boolean isBookOwned(final Audiobook book) {
		// Starting at true means a book with no sections counts as owned; any section not owned,
		// or any exception, makes the result false.
		boolean result = true;

		try {
			final ItemList sections = book.sections;
			for (int j = 0; j < sections.size; j++) {
				if (!Catalog.isOwned(((Product) sections.get(j)).id)) {
					result = false;
					break;

				}
			}
		} catch (final Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	public final void loadOwnedProducts() {

		RecordStore store = null;
		// Results are slotted by the index of the owned id, so products follow the order of
		// ownedIds rather than catalog order.
		final Product[] productList = new Product[ownedIds.size];
		try {

			int foundCount = 0;

			String disk = null;

			categoryNames = getCategoryNames();
			for (int i = 0; i < categoryNames.size; i++) {
				disk = (String) categoryNames.get(i);
				store = RecordStore.openRecordStore("CAT_" + disk, false);
				final byte[] buf = store.getRecord(1);
				if (buf == null) {
					throw new ApplicationException("cat rec is null");
				}
				final ByteArrayInputStream in = new ByteArrayInputStream(buf, 0,
						buf.length);
				try {
					store.closeRecordStore();
				} catch (final Exception e) {
				}
				String line = null;
				while ((line = LineReader.readLine(in)) != null) {
					for (int j = 0; j < ownedIds.size; j++) {
						final int id = ((Integer) ownedIds.get(j)).intValue();
						// Each line is stored under the first owned id it contains as a
						// semicolon-delimited field and parsed as a whole book, since -1 selects
						// no section.
						if (line.indexOf(";" + id + ";") != -1) {
							productList[j] = parseSection(line, -1, disk);
							foundCount++;
							break;
						}
					}
				}
				// Further disks are skipped once as many lines have matched as there are owned
				// ids.
				if (foundCount >= ownedIds.size) {
					break;
				}

			}

			for (int i = 0; i < productList.length; i++) {
				if (productList[i] != null) {
					products.add(productList[i]);
				}
			}

		} catch (final Exception e) {
			try {
				store.closeRecordStore();
			} catch (final Exception e1) {
			}
			e.printStackTrace();
		}

	}

	private static ItemList getCategoryNames() {
		// Leaves of the tree are disks: a top-level node with no children is itself a disk,
		// otherwise each of its children is.
		if ((categoryNames == null) || (categoryNames.size < 1)) {
			for (int i = 0; i < categories.size; i++) {
				final TreeNode curr = (TreeNode) categories.get(i);
				if ((curr.children == null) || (curr.children.size < 1)) {
					categoryNames.add(curr.name);
				} else {
					for (int j = 0; j < curr.children.size; j++) {
						final TreeNode c = (TreeNode) curr.children.get(j);
						categoryNames.add(c.name);

					}
				}
			}
		}
		return categoryNames;
	}

	public final Audiobook findBook(final int identifier) {
		return (Audiobook) findProduct(identifier, true);
	}

	public final Product findProduct(final int identifier,
			final boolean lookForAudioBook) {

		RecordStore store = null;
		String line = null;
		String disk = null;
		ByteArrayInputStream in = null;
		try {

			// Zero means no product and is never searched for.
			if (identifier == 0) {
				return null;
			}

			final ItemList categoryNames = getCategoryNames();
			for (int i = 0; i < categoryNames.size; i++) {
				disk = (String) categoryNames.get(i);
				store = RecordStore.openRecordStore("CAT_" + disk, false);
				final byte[] buf = store.getRecord(1);
				if (buf == null) {
					throw new ApplicationException("cat rec is null");
				}
				in = new ByteArrayInputStream(buf, 0, buf.length);
				// The record bytes are already held in buf, so the store can be closed before the
				// lines are parsed.
				try {
					store.closeRecordStore();
				} catch (final Exception e) {
				}

				while ((line = LineReader.readLine(in)) != null) {
					// For example, the line 'd1,null;A;K;T;101;P1;3600;4.99;102;P2;3500;4.99'
					// searched with id 102 and lookForAudioBook false returns section P2, after
					// section 101 has been added to the same book; with lookForAudioBook true the
					// whole book is returned.
					if (line.indexOf(";" + identifier + ";") != -1) {
						int id;
						if (lookForAudioBook) {
							id = -1;
						} else {
							id = identifier;
						}
						return parseSection(line, id, disk);
					}
				}

			}
			return null;
		} catch (final Exception e) {
			try {
				store.closeRecordStore();
			} catch (final Exception e1) {
			}
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Field 0 is skipped, then author and kind are read, then the title, then sections in groups
	 * of four fields: id, title, length, price.
	 */
	private static Product parseSection(final String line, final int sectionId,
			final String disk) {
		final String[] splitted = StringUtil.split(line, ';');
		// the first field holds the disk and its category
		int position = 1;
		final String author = splitted[position++];
		final String kind = splitted[position++];
		Audiobook currentBook = null;
		Section currentSection = null;
		Track currentTrack = null;

		// The inner loop consumes every remaining field, so each line yields a single book and
		// this loop runs at most once.
		while (position < splitted.length) {
			currentBook = new Audiobook();
			currentBook.id = -1;

			currentBook.title = splitted[position++];
			currentBook.author = author;
			currentBook.kind = kind;

			while (position < splitted.length) {
				currentSection = new Section();
				// A trailing group shorter than four fields throws on array access, and a
				// non-numeric id, length or price throws while parsing.
				currentSection.id = Integer.parseInt(splitted[position++]);
				currentSection.title = splitted[position++];
				currentSection.category = disk;
				currentSection.length = Integer.parseInt(splitted[position++]);
				currentSection.priceText = splitted[position++];
				currentSection.price = Double.parseDouble(currentSection.priceText);

				currentTrack = new Track();
				currentTrack.number = 0;
				currentSection.audiobook = currentBook;

				currentBook.addSection(currentSection);

				// With sectionId -1, every section is added and the book is returned; otherwise
				// the matching section returns early, linked to a book that holds only the
				// sections up to and including it.
				if (sectionId > -1) {

					if (currentSection.id == sectionId) {

						return currentSection;
					}
				}

			}

		}
		return currentBook;

	}

	public static ItemList getSections(final Audiobook book) {
		return book.sections;
	}

	public final void downloadCatalog() throws Exception {
		try {
			// Removing stores with the RS_CAT_DB prefix may fail without stopping the download.
			RecordStoreManager.deleteStoresWithPrefix("RS_CAT_DB");
		} catch (final Exception e) {
		}

		loadThread = new Thread() {
			@Override
			public final void run() {
				HttpConnection c = null;
				InputStream is = null;
				ByteArrayOutputStream out = null;

				try {
					// All CAT_ stores, the register included, are deleted so that each recreated
					// store's first record is record 1, the one every reader asks for.
					RecordStoreManager.deleteStoresWithPrefix("CAT_");

					c = (HttpConnection) Connector.open("http://"
							+ Alveren.HOST + "/db/midp.db?customerid="
							+ HexEncoder.encodeHex(GlobalState.subscriberNumber));
					c.setRequestMethod("GET");

					is = c.openInputStream();
					out = new ByteArrayOutputStream();

					final String loaded = Messages.get("LOADED_BOOKS");

					// Starting at -1 lets the first line bring the count to 0; each further line
					// of the same disk adds one and the change of disk adds one more, so a disk
					// with three lines is stored with a count of 3.
					int bookCount = -1;
					String lines = null;
					String currentDisk = null;
					String currentCategory = null;

					String result = null;
					int i = 0;
					// register lines: name;count or category;count;disk,count[;disk,count...]
					String counters = new String();
					boolean more = true;
					while (more) {
						result = LineReader.readLine(is);
						more = result != null;
						if (!more) {
							result = ",;"; // a line of no disk, so that the last disk is stored too
						}
						// Keeping the newline lets LineReader split the stored record back into
						// lines.
						result += "\n";
						i++;
						GlobalState.addProgressWithMessage(0.0, i + " " + loaded);
						// The first field must have a comma before the first semicolon, as in
						// 'disk,category;'; the text before the comma is the disk and the text up
						// to the semicolon is the category, otherwise substring throws and the
						// download stops.
						if (currentDisk == null) {
							currentDisk = result.substring(0,
									result.indexOf(","));
							currentCategory = result.substring(
									result.indexOf(",") + 1,
									result.indexOf(";"));

							bookCount++;
							lines = result;
							continue;
						}
						// Lines of one disk must arrive together, because any different disk
						// prefix closes the current group.
						if (!currentDisk.equals(result.substring(0,
								result.indexOf(",")))) {

							// store all lines of the finished disk in its own record store
							final RecordStore bookDataStore = RecordStore
									.openRecordStore("CAT_" + currentDisk,
											true, RecordStore.AUTHMODE_PRIVATE,
											true);
							byte[] bytes = lines.getBytes();
							bookDataStore.addRecord(bytes, 0, bytes.length);
							try {
								bookDataStore.closeRecordStore();
							} catch (final Exception e) {
							}

							bookCount++;
							// A category of 'null' makes the disk a top-level node and writes a
							// plain 'disk;count' register line.
							if ((currentCategory == null)
									|| currentCategory.equals("null")) {
								final TreeNode node = new TreeNode();
								node.name = currentDisk;
								node.count = bookCount;
								if (counters.equals("")) {
									counters = currentDisk + ";" + bookCount;
								} else {
									counters = counters + "\n" + currentDisk
											+ ";" + bookCount;
								}
								categories.add(node);
							} else {

								// A category seen before gains the disk as another child, and
								// ';disk,count' is appended to the last register line written so
								// far.
								TreeNode node = findCategory(currentCategory);
								if (node == null) {
									node = new TreeNode();
									node.name = currentCategory;
									node.count = bookCount;
									final TreeNode child = new TreeNode();
									child.name = currentDisk;
									child.count = bookCount;
									node.addChild(child);
									if (!counters.equals("")) {
										counters += "\n";
									}
									// The parent's register count is only the first disk's count;
									// loadCategoryRegister rebuilds the total from the children.
									counters = counters + currentCategory + ";" + bookCount + ";";
									counters += currentDisk + "," + bookCount;
									categories.add(node);
								} else {
									node.addCount(bookCount);
									final TreeNode child = new TreeNode();
									child.name = currentDisk;
									child.count = bookCount;
									counters = counters + ";" + currentDisk
											+ "," + bookCount;
									node.addChild(child);
								}
							}

							currentDisk = result.substring(0,
									result.indexOf(","));
							currentCategory = result.substring(
									result.indexOf(",") + 1,
									result.indexOf(";"));
							// The new disk's first line is already in lines, so its count restarts
							// at 0 and the next change of disk adds one for it.
							bookCount = 0;
							lines = result;

						} else {
							bookCount++;
							lines += result;

						}
					}
					// After the sentinel line has closed the last disk, the register text is saved
					// as the only record of CAT_RS_CAT_REG.
					final RecordStore bookDataStore = RecordStore.openRecordStore(
							"CAT_RS_CAT_REG", true,
							RecordStore.AUTHMODE_PRIVATE, true);
					byte[] bytes = counters.getBytes();
					bookDataStore.addRecord(bytes, 0, bytes.length);
					try {
						bookDataStore.closeRecordStore();
					} catch (final Exception e) {
					}

				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					// Clearing loadThread is the signal the waiting loop below watches for,
					// whether the download succeeded or threw.
					loadThread = null;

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
		loadThread.start();

		// The caller blocks here, polling every 100 ms, so downloadCatalog returns only after the
		// thread ends; errors inside the thread are printed, not thrown.
		while (loadThread != null) {

			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * category.name must be a disk name, since the store read is CAT_ plus that name.
	 */
	private void readCategory(final TreeNode category) throws Exception {

		RecordStore store = null;
		String line = null;

		store = RecordStore.openRecordStore("CAT_" + category.name, false);
		final byte[] buf = store.getRecord(1);
		store.closeRecordStore();
		if (buf == null) {
			throw new ApplicationException("cat rec is null");
		}
		final ByteArrayInputStream in = new ByteArrayInputStream(buf, 0,
				buf.length);

		while ((line = LineReader.readLine(in)) != null) {
			parseBookLine(line, category);

		}
	}

	/**
	 * Uses the same field layout as parseSection, but every parsed book is added both to books and
	 * to the category node, and each section takes the node's name as its category.
	 */
	private void parseBookLine(final String line, final TreeNode category) {

		String[] splitted = StringUtil.split(line, ';');
		int position = 0;
		String theCategory = splitted[position++];
		final int ix = theCategory.indexOf(",");
		theCategory = theCategory.substring(0, ix);
		final String author = splitted[position++];
		final String kind = splitted[position++];
		Audiobook currentBook = null;
		Section currentSection = null;
		Track currentTrack = null;

		while (position < splitted.length) {
			currentBook = new Audiobook();
			books.add(currentBook);
			currentBook.id = -1;

			currentBook.title = splitted[position++];
			currentBook.author = author;
			currentBook.kind = kind;
			category.addItem(currentBook);

			while (position < splitted.length) {
				currentSection = new Section();
				currentSection.id = Integer.parseInt(splitted[position++]);
				currentSection.title = splitted[position++];
				currentSection.length = Integer.parseInt(splitted[position++]);
				currentSection.priceText = splitted[position++];
				currentSection.price = Double.parseDouble(currentSection.priceText);

				currentTrack = new Track();
				currentTrack.number = 0;
				currentSection.category = category.name;
				currentSection.audiobook = currentBook;

				currentBook.addSection(currentSection);
			}

		}

	}

	/**
	 * Rebuilds the category tree from the register that downloadCatalog writes; a missing store is
	 * only logged.
	 */
	public final void loadCategoryRegister() throws Exception {
		ByteArrayInputStream in = null;
		RecordStore store = null;
		String line = null;
		try {
			store = RecordStore.openRecordStore("CAT_RS_CAT_REG", false);
			final byte[] buf = store.getRecord(1);
			if (buf == null) {
				throw new ApplicationException("cat rec is null");
			}
			in = new ByteArrayInputStream(buf, 0, buf.length);

		} catch (final Exception e) {

			System.out.println("Found no category register RS");
		} finally {
			try {
				store.closeRecordStore();
			} catch (final Exception e1) {
			}

		}

		while ((line = LineReader.readLine(in)) != null) {
			final String[] splitted = StringUtil.split(line, ';');
			final TreeNode parent = new TreeNode();
			parent.name = splitted[0];
			// A line of two fields is a plain disk with its own count; longer lines are parents
			// whose count is summed from the 'disk,count' fields that follow, so
			// 'Fiction;5;d1,5;d2,3' gives Fiction a total of 8.
			if (splitted.length < 3) {
				parent.count = Integer.valueOf(splitted[1]).intValue();
			}
			for (int i = 2; i < splitted.length; i++) {
				final String[] innerSplitted = StringUtil.split(
						splitted[i], ',');
				final TreeNode child = new TreeNode();
				child.name = innerSplitted[0];
				child.count = Integer.valueOf(innerSplitted[1]).intValue();
				parent.addCount(child.count);
				parent.addChild(child);
			}

			categories.add(parent);

		}
	}

	private ProductDetails findSeries(final String title) {
		for (int i = 0; i < series.size; i++) {
			final ProductDetails currentSeries = (ProductDetails) series.get(i);
			if (currentSeries.title.equals(title)) {
				return currentSeries;
			}
		}
		return null;
	}

	private void parseSeriesLine(final String line) {
		ProductDetails details;
		try {

			final String[] splitted = StringUtil.split(line, ';');
			// Lines with the same series title merge into one ProductDetails.
			details = findSeries(splitted[0]);
			if (details == null) {
				details = new ProductDetails();
				details.title = splitted[0];
				series.add(details);
			}

			ExtendedProduct ep;
			int position = 1;
			// Issue fields come in groups of six, ending with a repeated id; any parse error ends
			// the line but keeps the issues already added.
			while (position < splitted.length) {
				ep = new ExtendedProduct();
				ep.details = details;
				ep.id = Integer.parseInt(splitted[position++]);
				ep.title = splitted[position++];
				ep.panelCount = Integer.parseInt(splitted[position++]);
				ep.stripCount = Integer.parseInt(splitted[position++]);
				ep.price = Double.parseDouble(splitted[position++]);
				position++; // the id again
				details.issues.add(ep);

			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the comic file, replaces RS_COMICS_DB with its bytes as a single record, then parses
	 * it through loadComics.
	 */
	public final void downloadComics() throws Exception {
		final DataFile df = new DataFile("comic.db");
		final RemoteCaller caller = new RemoteCaller();
		caller.call(df);
		try {
			// Deleting first means the recreated store's only record is record 1, which loadComics
			// reads.
			RecordStoreManager.deleteStore("RS_COMICS_DB");
		} catch (final Exception e) {
		}
		final RecordStore bookDataStore = RecordStore.openRecordStore(
				"RS_COMICS_DB", true);
		bookDataStore.addRecord(df.response, 0, df.response.length);
		bookDataStore.closeRecordStore();
		loadComics();
	}

	public final void loadComics() throws Exception {
		ByteArrayInputStream in = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("RS_COMICS_DB", false);
			final byte[] buf = store.getRecord(1);
			store.closeRecordStore();
			in = new ByteArrayInputStream(buf, 0, buf.length);

		} catch (final Exception e) {
			e.printStackTrace();
		}

		String line = null;
		// Each line is one series entry, passed to parseSeriesLine.
		while ((line = LineReader.readLine(in)) != null) {
			parseSeriesLine(line);
		}

	}

}
