package unnamed;

import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager
{
    public static void saveSmsAnswerTime(final String s) {
        RecordStore instance = null;
        try {
            clearSmsAnswerTime();
        }
        catch (Exception ex) {}
        try {
            instance = RecordStore.openRecordStore("3", true);
            final byte[] bytes = s.getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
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
    
    public static String loadSmsAnswerTime() {
        RecordStore instance = null;
        String s = null;
        try {
            instance = RecordStore.openRecordStore("3", false);
            s = new String(instance.getRecord(1));
        }
        catch (Exception ex) {
            s = null;
        }
        finally {
            closeStore(instance);
        }
        return s;
    }
    
    public static void saveToStore(final String s, final String s2) {
        RecordStore instance = null;
        try {
            deleteStore(s);
        }
        catch (Exception ex) {}
        try {
            instance = RecordStore.openRecordStore(s, true);
            final byte[] bytes = s2.getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static void saveSmsAnswer(final String s) {
        RecordStore instance = null;
        try {
            clearSmsAnswer();
        }
        catch (Exception ex) {}
        try {
            instance = RecordStore.openRecordStore("4", true);
            final byte[] bytes = s.getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static String loadAppVersion() {
        RecordStore instance = null;
        String s = null;
        try {
            instance = RecordStore.openRecordStore("5", false);
            s = new String(instance.getRecord(1));
        }
        catch (Exception ex) {
            s = null;
        }
        finally {
            closeStore(instance);
        }
        return s;
    }
    
    public static void saveAppVersion(final String s) {
        RecordStore instance = null;
        try {
            deleteStore("5");
        }
        catch (Exception ex) {}
        try {
            instance = RecordStore.openRecordStore("5", true);
            final byte[] bytes = s.getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static String loadSmsAnswer() {
        RecordStore instance = null;
        String s = null;
        try {
            instance = RecordStore.openRecordStore("4", false);
            s = new String(instance.getRecord(1));
        }
        catch (Exception ex) {
            s = null;
        }
        finally {
            closeStore(instance);
        }
        return s;
    }
    
    public static void savePhoneNumber(final String s) {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("6", true);
            final byte[] bytes = s.getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static boolean hasShownAgreement() {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("7", false);
            final String s = new String(instance.getRecord(1));
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static void markAgreementShown() {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("7", true);
            final byte[] bytes = new String("Displayed").getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static void markAudiobookInfoShown() {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("8", true);
            final byte[] bytes = new String("8").getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static boolean hasShownAudiobookInfo() {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("8", false);
            final String s = new String(instance.getRecord(1));
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static void markComicInfoShown() {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("9", true);
            final byte[] bytes = new String("9").getBytes();
            instance.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static boolean hasShownComicInfo() {
        RecordStore instance = null;
        try {
            instance = RecordStore.openRecordStore("9", false);
            final String s = new String(instance.getRecord(1));
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeStore(instance);
        }
    }
    
    public static void setStopIndex(final long lng, final Product product) {
        long n = lng;
        try {
            if (lng > 15000000L) {
                n = lng - 15000000L;
            }
            try {
                deleteStore("12" + product.id);
            }
            catch (Throwable t) {}
            final RecordStore open = RecordStore.openRecordStore("12" + product.id, true);
            final byte[] bytes = String.valueOf(n).getBytes();
            open.addRecord(bytes, 0, bytes.length);
            closeStore(open);
            deleteStore("10");
            deleteStore("11");
            final RecordStore open2 = RecordStore.openRecordStore("10", true);
            final byte[] bytes2 = String.valueOf(product.id).getBytes();
            open2.addRecord(bytes2, 0, bytes2.length);
            closeStore(open2);
        }
        catch (Throwable t2) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.setStopIndex: " + t2.getMessage());
            t2.printStackTrace();
        }
    }
    
    public static void setSleepActiveTime(final long lng) {
        try {
            try {
                deleteStore("SLEEPACTIVETIME");
            }
            catch (Throwable t) {}
            final RecordStore open = RecordStore.openRecordStore("SLEEPACTIVETIME", true);
            final byte[] bytes = String.valueOf(lng).getBytes();
            open.addRecord(bytes, 0, bytes.length);
            closeStore(open);
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
    }
    
    public static long getSleepActiveTime() {
        try {
            final RecordStore open = RecordStore.openRecordStore("SLEEPACTIVETIME", false);
            final long long1 = Long.parseLong(new String(open.getRecord(1)));
            closeStore(open);
            return long1;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStopIndex: " + t.getMessage());
            return 0L;
        }
    }
    
    public static void setSleepResumeIntervals(final int intValue) {
        try {
            try {
                deleteStore("NUMBEROFSLEEPRESUMEINTERVALS");
            }
            catch (Throwable t) {}
            final RecordStore open = RecordStore.openRecordStore("NUMBEROFSLEEPRESUMEINTERVALS", true);
            final byte[] bytes = String.valueOf(intValue).getBytes();
            open.addRecord(bytes, 0, bytes.length);
            closeStore(open);
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
    }
    
    public static int getSleepResumeIntervals() {
        try {
            final RecordStore open = RecordStore.openRecordStore("NUMBEROFSLEEPRESUMEINTERVALS", false);
            final int intValue = Integer.valueOf(new String(open.getRecord(1)));
            closeStore(open);
            return intValue;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getNumberOfSleepResumeIntervals: " + t.getMessage());
            return 0;
        }
    }
    
    public static void setStripStopIndex(final int intValue, final Product product) {
        try {
            if (Catalog.getInstance().isOwned(product.id)) {
                try {
                    deleteStore("13" + product.id);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                final RecordStore open = RecordStore.openRecordStore("13" + product.id, true);
                final byte[] bytes = String.valueOf(intValue).getBytes();
                open.addRecord(bytes, 0, bytes.length);
                closeStore(open);
                deleteStore("10");
                deleteStore("11");
                final RecordStore open2 = RecordStore.openRecordStore("11", true);
                final byte[] bytes2 = String.valueOf(product.id).getBytes();
                open2.addRecord(bytes2, 0, bytes2.length);
                closeStore(open2);
            }
        }
        catch (Throwable t2) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.setStripStopIndex: " + t2.getMessage());
            t2.printStackTrace();
        }
    }
    
    public static long getStopIndex(final Product product) {
        try {
            final RecordStore open = RecordStore.openRecordStore("12" + product.id, false);
            final long long1 = Long.parseLong(new String(open.getRecord(1)));
            closeStore(open);
            return long1;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStopIndex: " + t.getMessage());
            return 0L;
        }
    }
    
    public static long getStopIndexById(final int n) {
        try {
            final RecordStore open = RecordStore.openRecordStore("12" + n, false);
            final long long1 = Long.parseLong(new String(open.getRecord(1)));
            closeStore(open);
            return long1;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStopIndex: " + t.getMessage());
            return 0L;
        }
    }
    
    public static int getStripStopIndex(final Product product) {
        try {
            final RecordStore open = RecordStore.openRecordStore("13" + product.id, false);
            final int int1 = Integer.parseInt(new String(open.getRecord(1)));
            closeStore(open);
            return int1;
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStripStopIndex: " + t.getMessage());
            return 0;
        }
    }
    
    public static int getStoppedSectionId() {
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("10", false);
            return Integer.parseInt(new String(open.getRecord(1)));
        }
        catch (Throwable t) {
            GlobalState.reportErrorWithNumber("EXCEPTION in RecordStoreManager.getStoppedIndexSectionId: " + t.getMessage());
            return 0;
        }
        finally {
            if (open != null) {
                closeStore(open);
            }
        }
    }
    
    public static int getStoppedIssueId() {
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("11", false);
            return Integer.parseInt(new String(open.getRecord(1)));
        }
        catch (Throwable t) {
            return 0;
        }
        finally {
            if (open != null) {
                closeStore(open);
            }
        }
    }
    
    public static long getUpdateDate() {
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("14", false);
            return Long.parseLong(new String(open.getRecord(1)));
        }
        catch (Exception ex) {
            return -1L;
        }
        finally {
            if (open != null) {
                closeStore(open);
            }
        }
    }
    
    public static void setUpdateDate(final long lng) throws ApplicationException {
        RecordStore open = null;
        try {
            RecordStore.deleteRecordStore("14");
        }
        catch (Exception ex) {}
        try {
            open = RecordStore.openRecordStore("14", true);
            final byte[] bytes = String.valueOf(lng).getBytes();
            open.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex2) {
            throw new ApplicationException("Could not add update date", ex2);
        }
        finally {
            closeStore(open);
        }
    }
    
    public static void saveCardInfo(final CardDetails cardDetails) throws ApplicationException {
        try {
            deleteStore("CARD");
            final RecordStore open = RecordStore.openRecordStore("CARD", true);
            final byte[] bytes = cardDetails.number.getBytes();
            open.addRecord(bytes, 0, bytes.length);
            final byte[] bytes2 = cardDetails.holderName.getBytes();
            open.addRecord(bytes2, 0, bytes2.length);
            final byte[] bytes3 = cardDetails.month.getBytes();
            open.addRecord(bytes3, 0, bytes3.length);
            final byte[] bytes4 = cardDetails.type.getBytes();
            open.addRecord(bytes4, 0, bytes4.length);
            final byte[] bytes5 = cardDetails.year.getBytes();
            open.addRecord(bytes5, 0, bytes5.length);
            final byte[] bytes6 = cardDetails.cvc.getBytes();
            open.addRecord(bytes6, 0, bytes6.length);
            closeStore(open);
        }
        catch (Exception ex) {
            throw new ApplicationException("Could not add card info", ex);
        }
    }
    
    public static CardDetails loadCardInfo() throws ApplicationException {
        RecordStore open = null;
        CardDetails details = null;
        try {
            open = RecordStore.openRecordStore("CARD", false);
            details = new CardDetails();
            details.number = new String(open.getRecord(1));
            details.holderName = new String(open.getRecord(2));
            details.month = new String(open.getRecord(3));
            details.type = new String(open.getRecord(4));
            details.year = new String(open.getRecord(5));
            details.cvc = new String(open.getRecord(6));
        }
        catch (Exception ex) {
            details = null;
        }
        finally {
            closeStore(open);
        }
        return details;
    }
    
    public static void deleteStore(final String str) {
        try {
            RecordStore.deleteRecordStore(str);
        }
        catch (Exception ex) {}
    }
    
    public static void deleteStoresWithPrefix(final String str) {
        try {
            final String[] listRecordStores = RecordStore.listRecordStores();
            for (int i = 0; listRecordStores != null && i < listRecordStores.length; ++i) {
                try {
                    if (listRecordStores[i].startsWith(str)) {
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
    
    public static void saveSenderName(final String s) {
        try {
            deleteStore("15");
        }
        catch (Throwable t) {}
        try {
            final RecordStore open = RecordStore.openRecordStore("15", true);
            final byte[] bytes = s.getBytes();
            open.addRecord(bytes, 0, bytes.length);
            closeStore(open);
        }
        catch (Throwable t2) {
            t2.printStackTrace();
        }
    }
    
    public static String loadSenderName() {
        try {
            final RecordStore open = RecordStore.openRecordStore("15", false);
            final byte[] record = open.getRecord(1);
            closeStore(open);
            return new String(record);
        }
        catch (Throwable t) {
            return null;
        }
    }
    
    private static void closeStore(final RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    public static boolean hasOwnedProducts() {
        return Catalog.ownedIds != null && Catalog.ownedIds.size > 0;
    }
    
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
    
    public static void removeBook(final Audiobook audiobook) {
        for (int i = 0; i < audiobook.sections.size; ++i) {
            final int id = ((Product) (Section) audiobook.sections.get(i)).id;
            for (int j = 0; j < Catalog.ownedIds.size; ++j) {
                if (id == ((Integer) Catalog.ownedIds.get(j)).intValue()) {
                    Catalog.ownedIds.remove(j--);
                }
            }
            for (int k = 0; k < Catalog.products.size; ++k) {
                if (audiobook.title.equals(((Audiobook) Catalog.products.get(k)).title)) {
                    Catalog.products.remove(k--);
                }
            }
        }
    }
}
