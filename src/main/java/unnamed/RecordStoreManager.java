/*
 * Keeps small settings, flags and playback positions in MIDP record stores, one store per value,
 * and also checks or edits the in-memory Catalog ownership lists. Most savers delete the named
 * store, recreate it and add a single record, so the value sits at record ID 1, where the loaders
 * read it. Loaders return null, 0 or -1 when a store is missing or unreadable. setStopIndex and
 * setStripStopIndex save a position in a per-product store and write the product ID to store "10"
 * or "11" after deleting both, so only one last-stopped marker exists at a time. All methods share
 * closeStore.
 */
package unnamed;

import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager
{
    /**
     * Replaces the stored SMS answer time. The old store "3" is deleted first so the new value
     * lands at record ID 1, where loadSmsAnswerTime reads it. A null value fails at getBytes, and
     * like any other failure it is only printed.
     */
    public static void saveSmsAnswerTime(final String value) {
        RecordStore store = null;
        try {
            clearSmsAnswerTime();
        }
        catch (Exception ex) {}
        try {
            store = RecordStore.openRecordStore("3", true);
            final byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            // closeStore tolerates a null store, so this also runs when opening failed.
            closeStore(store);
        }
    }
    
    /**
     * Deleting a store that does not exist raises a RecordStoreException, which is ignored, so
     * this can be called at any time.
     */
    public static void clearSmsAnswerTime() {
        try {
            RecordStore.deleteRecordStore("3");
        }
        catch (RecordStoreException ex) {}
    }
    
    private static void clearSmsAnswer() {
        try {
            RecordStore.deleteRecordStore("4");
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * Returns null when store "3" is missing or has no record 1; opening with create set to false
     * does not make an empty store.
     */
    public static String loadSmsAnswerTime() {
        RecordStore store = null;
        String value = null;
        try {
            store = RecordStore.openRecordStore("3", false);
            value = new String(store.getRecord(1));
        }
        catch (Exception ex) {
            value = null;
        }
        finally {
            closeStore(store);
        }
        return value;
    }
    
    /**
     * General form of the replace pattern for any store name; whoever reads the value back must
     * use record ID 1.
     */
    public static void saveToStore(final String name, final String value) {
        RecordStore store = null;
        try {
            deleteStore(name);
        }
        catch (Exception ex) {}
        try {
            store = RecordStore.openRecordStore(name, true);
            final byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    public static void saveSmsAnswer(final String value) {
        RecordStore store = null;
        try {
            clearSmsAnswer();
        }
        catch (Exception ex) {}
        try {
            store = RecordStore.openRecordStore("4", true);
            final byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * Returns null until saveAppVersion has run.
     */
    public static String loadAppVersion() {
        RecordStore store = null;
        String value = null;
        try {
            store = RecordStore.openRecordStore("5", false);
            value = new String(store.getRecord(1));
        }
        catch (Exception ex) {
            value = null;
        }
        finally {
            closeStore(store);
        }
        return value;
    }
    
    public static void saveAppVersion(final String value) {
        RecordStore store = null;
        try {
            deleteStore("5");
        }
        catch (Exception ex) {}
        try {
            store = RecordStore.openRecordStore("5", true);
            final byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    public static String loadSmsAnswer() {
        RecordStore store = null;
        String value = null;
        try {
            store = RecordStore.openRecordStore("4", false);
            value = new String(store.getRecord(1));
        }
        catch (Exception ex) {
            value = null;
        }
        finally {
            closeStore(store);
        }
        return value;
    }
    
    /**
     * Unlike most savers, this does not delete store "6" first, so each call adds another record
     * after any already there.
     */
    public static void savePhoneNumber(final String value) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("6", true);
            final byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * A presence check only: true once store "7" exists and has a record 1, whatever that record
     * holds.
     */
    public static boolean hasShownAgreement() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("7", false);
            store.getRecord(1);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * Each call adds a further record. hasShownAgreement only looks at record 1, so marking again
     * does not change its answer.
     */
    public static void markAgreementShown() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("7", true);
            final byte[] bytes = new String("Displayed").getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * The same marker pattern as the agreement flag, using store "8".
     */
    public static void markAudiobookInfoShown() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("8", true);
            final byte[] bytes = new String("8").getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * Reads the flag written by markAudiobookInfoShown.
     */
    public static boolean hasShownAudiobookInfo() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("8", false);
            store.getRecord(1);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * The same marker pattern, using store "9".
     */
    public static void markComicInfoShown() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("9", true);
            final byte[] bytes = new String("9").getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * Reads the flag written by markComicInfoShown.
     */
    public static boolean hasShownComicInfo() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("9", false);
            store.getRecord(1);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * Saves an audio position for a product in the store named "12" followed by the product ID,
     * then records that product in store "10" as the last one stopped.
     */
    public static void setStopIndex(final long position, final Product product) {
        long n = position;
        try {
            // Positions above 15000000 are stored less that amount, so 15000250 is stored as
            // "250". Both 15000000 itself and 40000 are stored unchanged.
            if (position > 15000000L) {
                n = position - 15000000L;
            }
            try {
                deleteStore("12" + product.id);
            }
            catch (Throwable t) {}
            final RecordStore store = RecordStore.openRecordStore("12" + product.id, true);
            final byte[] bytes = String.valueOf(n).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            closeStore(store);
            // Both last-stopped stores are cleared so that only "10" exists afterwards. This is
            // how getStoppedSectionId and getStoppedIssueId tell whether a section or a strip was
            // stopped last.
            deleteStore("10");
            deleteStore("11");
            final RecordStore lastStore = RecordStore.openRecordStore("10", true);
            final byte[] idBytes = String.valueOf(product.id).getBytes();
            lastStore.addRecord(idBytes, 0, idBytes.length);
            closeStore(lastStore);
        }
        catch (Throwable t2) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.setStopIndex: " + t2.getMessage());
            t2.printStackTrace();
        }
    }
    
    /**
     * Replaces the stored sleep time; only record store exceptions are caught here.
     */
    public static void setSleepActiveTime(final long time) {
        try {
            try {
                deleteStore("SLEEPACTIVETIME");
            }
            catch (Throwable t) {}
            final RecordStore store = RecordStore.openRecordStore("SLEEPACTIVETIME", true);
            final byte[] bytes = String.valueOf(time).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            closeStore(store);
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Returns 0 after reporting the error when nothing is stored or the value does not parse as a
     * long.
     */
    public static long getSleepActiveTime() {
        try {
            final RecordStore store = RecordStore.openRecordStore("SLEEPACTIVETIME", false);
            final long time = Long.parseLong(new String(store.getRecord(1)));
            closeStore(store);
            return time;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStopIndex: " + t.getMessage());
            return 0L;
        }
    }
    
    /**
     * Replaces the stored interval count using the same delete-then-add pattern.
     */
    public static void setSleepResumeIntervals(final int intervals) {
        try {
            try {
                deleteStore("NUMBEROFSLEEPRESUMEINTERVALS");
            }
            catch (Throwable t) {}
            final RecordStore store = RecordStore.openRecordStore("NUMBEROFSLEEPRESUMEINTERVALS", true);
            final byte[] bytes = String.valueOf(intervals).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            closeStore(store);
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Returns 0 after reporting the error when nothing is stored or the value is not a number.
     */
    public static int getSleepResumeIntervals() {
        try {
            final RecordStore store = RecordStore.openRecordStore("NUMBEROFSLEEPRESUMEINTERVALS", false);
            final int intervals = Integer.valueOf(new String(store.getRecord(1)));
            closeStore(store);
            return intervals;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getNumberOfSleepResumeIntervals: " + t.getMessage());
            return 0;
        }
    }
    
    /**
     * Does nothing for a product that the Catalog does not report as owned. For an owned product
     * it stores the strip index in the store named "13" followed by the ID and marks the product
     * in store "11", mirroring setStopIndex.
     */
    public static void setStripStopIndex(final int stripIndex, final Product product) {
        try {
            if (Catalog.getInstance().isOwned(product.id)) {
                try {
                    deleteStore("13" + product.id);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                final RecordStore store = RecordStore.openRecordStore("13" + product.id, true);
                final byte[] bytes = String.valueOf(stripIndex).getBytes();
                store.addRecord(bytes, 0, bytes.length);
                closeStore(store);
                deleteStore("10");
                deleteStore("11");
                final RecordStore lastStore = RecordStore.openRecordStore("11", true);
                final byte[] idBytes = String.valueOf(product.id).getBytes();
                lastStore.addRecord(idBytes, 0, idBytes.length);
                closeStore(lastStore);
            }
        }
        catch (Throwable t2) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.setStripStopIndex: " + t2.getMessage());
            t2.printStackTrace();
        }
    }
    
    /**
     * Reads what setStopIndex wrote for this product. 0 also comes back when nothing is saved, so
     * callers cannot tell a saved zero from a missing value.
     */
    public static long getStopIndex(final Product product) {
        try {
            final RecordStore store = RecordStore.openRecordStore("12" + product.id, false);
            final long index = Long.parseLong(new String(store.getRecord(1)));
            closeStore(store);
            return index;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStopIndex: " + t.getMessage());
            return 0L;
        }
    }
    
    /**
     * The same lookup as getStopIndex, but from a bare product ID, such as the one
     * getStoppedSectionId returns.
     */
    public static long getStopIndexById(final int n) {
        try {
            final RecordStore store = RecordStore.openRecordStore("12" + n, false);
            final long index = Long.parseLong(new String(store.getRecord(1)));
            closeStore(store);
            return index;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStopIndex: " + t.getMessage());
            return 0L;
        }
    }
    
    /**
     * Reads the value written by setStripStopIndex, or returns 0 after reporting an error when
     * there is none.
     */
    public static int getStripStopIndex(final Product product) {
        try {
            final RecordStore store = RecordStore.openRecordStore("13" + product.id, false);
            final int index = Integer.parseInt(new String(store.getRecord(1)));
            closeStore(store);
            return index;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStripStopIndex: " + t.getMessage());
            return 0;
        }
    }
    
    /**
     * Returns the product ID last passed to setStopIndex. When the last stop was a strip, or
     * nothing was saved, it reports an error and returns 0.
     */
    public static int getStoppedSectionId() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("10", false);
            return Integer.parseInt(new String(store.getRecord(1)));
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStoppedIndexSectionId: " + t.getMessage());
            return 0;
        }
        finally {
            if (store != null) {
                closeStore(store);
            }
        }
    }
    
    /**
     * The counterpart for setStripStopIndex; it returns 0 without reporting when store "11" is
     * absent.
     */
    public static int getStoppedIssueId() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("11", false);
            return Integer.parseInt(new String(store.getRecord(1)));
        }
        catch (Throwable t) {
            return 0;
        }
        finally {
            if (store != null) {
                closeStore(store);
            }
        }
    }
    
    /**
     * -1 means the date was never set, which keeps it apart from any stored value.
     */
    public static long getUpdateDate() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("14", false);
            return Long.parseLong(new String(store.getRecord(1)));
        }
        catch (Exception ex) {
            return -1L;
        }
        finally {
            if (store != null) {
                closeStore(store);
            }
        }
    }
    
    /**
     * Unlike most savers, a write failure is thrown as an ApplicationException, so the caller
     * learns that the date was not saved.
     */
    public static void setUpdateDate(final long date) throws ApplicationException {
        RecordStore store = null;
        try {
            RecordStore.deleteRecordStore("14");
        }
        catch (Exception ex) {}
        try {
            store = RecordStore.openRecordStore("14", true);
            final byte[] bytes = String.valueOf(date).getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex2) {
            throw new ApplicationException("Could not add update date", ex2);
        }
        finally {
            closeStore(store);
        }
    }
    
    /**
     * Writes six records in a fixed order, so a freshly created store gives them record IDs 1 to
     * 6. loadCardInfo reads them back by those IDs, so the two orders must stay in step. A null
     * field fails at getBytes and is thrown as an ApplicationException.
     */
    public static void saveCardInfo(final CardDetails cardDetails) throws ApplicationException {
        try {
            deleteStore("CARD");
            final RecordStore store = RecordStore.openRecordStore("CARD", true);
            final byte[] numberBytes = cardDetails.number.getBytes();
            store.addRecord(numberBytes, 0, numberBytes.length);
            final byte[] holderBytes = cardDetails.holderName.getBytes();
            store.addRecord(holderBytes, 0, holderBytes.length);
            final byte[] monthBytes = cardDetails.month.getBytes();
            store.addRecord(monthBytes, 0, monthBytes.length);
            final byte[] typeBytes = cardDetails.type.getBytes();
            store.addRecord(typeBytes, 0, typeBytes.length);
            final byte[] yearBytes = cardDetails.year.getBytes();
            store.addRecord(yearBytes, 0, yearBytes.length);
            final byte[] cvcBytes = cardDetails.cvc.getBytes();
            store.addRecord(cvcBytes, 0, cvcBytes.length);
            closeStore(store);
        }
        catch (Exception ex) {
            throw new ApplicationException("Could not add card info", ex);
        }
    }
    
    /**
     * Returns null if the store is missing or any of the six records cannot be read; a partly
     * filled object is never returned.
     */
    public static CardDetails loadCardInfo() throws ApplicationException {
        RecordStore store = null;
        CardDetails details = null;
        try {
            store = RecordStore.openRecordStore("CARD", false);
            details = new CardDetails();
            details.number = new String(store.getRecord(1));
            details.holderName = new String(store.getRecord(2));
            details.month = new String(store.getRecord(3));
            details.type = new String(store.getRecord(4));
            details.year = new String(store.getRecord(5));
            details.cvc = new String(store.getRecord(6));
        }
        catch (Exception ex) {
            details = null;
        }
        finally {
            closeStore(store);
        }
        return details;
    }
    
    /**
     * Ignores a missing store and any other failure without reporting it.
     */
    public static void deleteStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each deletion has its own try, so one failure does not stop the rest.
     */
    public static void deleteStoresWithPrefix(final String prefix) {
        try {
            final String[] listRecordStores = RecordStore.listRecordStores();
            // The null check covers listRecordStores returning null when the suite has no stores.
            for (int i = 0; listRecordStores != null && i < listRecordStores.length; ++i) {
                try {
                    if (listRecordStores[i].startsWith(prefix)) {
                        RecordStore.deleteRecordStore(listRecordStores[i]);
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Here a single failed deletion ends the loop and leaves the later stores in place.
     */
    public static void deleteAllStores() {
        try {
            final String[] listRecordStores = RecordStore.listRecordStores();
            for (int i = 0; listRecordStores != null && i < listRecordStores.length; ++i) {
                RecordStore.deleteRecordStore(listRecordStores[i]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void saveSenderName(final String value) {
        try {
            deleteStore("15");
        }
        catch (Throwable t) {}
        try {
            final RecordStore store = RecordStore.openRecordStore("15", true);
            final byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
            closeStore(store);
        }
        catch (Throwable t2) {
            t2.printStackTrace();
        }
    }
    
    /**
     * Returns null when nothing has been saved.
     */
    public static String loadSenderName() {
        try {
            final RecordStore store = RecordStore.openRecordStore("15", false);
            final byte[] record = store.getRecord(1);
            closeStore(store);
            return new String(record);
        }
        catch (Throwable t) {
            return null;
        }
    }
    
    /**
     * Swallows every exception, including the NullPointerException from a null store. This lets
     * callers close in finally blocks without checking whether opening worked.
     */
    private static void closeStore(final RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads only the in-memory Catalog list; no record store is touched.
     */
    public static boolean hasOwnedProducts() {
        return Catalog.ownedIds != null && Catalog.ownedIds.size > 0;
    }
    
    /**
     * True when some owned ID also resolves to an issue through Catalog.findIssue. Any exception,
     * such as a null ownedIds list, yields false.
     */
    public static boolean hasOwnedIssue() {
        final ItemList ownedIds = Catalog.ownedIds;
        try {
            for (int i = 0; i < ownedIds.size; ++i) {
                if (Catalog.getInstance().isOwned((Integer) ownedIds.get(i))) {
                    if (Catalog.getInstance().findIssue(((Integer) ownedIds.get(i)).intValue()) != null) {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex) {
            return false;
        }
        return false;
    }
    
    /**
     * For each section of the book, removes that section's ID from Catalog.ownedIds, then drops
     * every catalogue product whose title equals the book's title.
     */
    public static void removeBook(final Audiobook audiobook) {
        for (int i = 0; i < audiobook.sections.size; ++i) {
            final int id = ((Section) audiobook.sections.get(i)).id;
            for (int j = 0; j < Catalog.ownedIds.size; ++j) {
                if (id == ((Integer) Catalog.ownedIds.get(j)).intValue()) {
                    // j-- makes the loop check the same index again after a removal.
                    Catalog.ownedIds.remove(j--);
                }
            }
            // This loop sits inside the section loop, so a book with no sections leaves the
            // product list untouched.
            for (int k = 0; k < Catalog.products.size; ++k) {
                if (audiobook.title.equals(((Audiobook) Catalog.products.get(k)).title)) {
                    Catalog.products.remove(k--);
                }
            }
        }
    }
}
