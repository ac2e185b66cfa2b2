package unnamed;

import java.util.Hashtable;

/**
 * The user interface texts, looked up by key. The table is built the first
 * time a text is asked for (not when the class loads: Alveren sets
 * {@link #language} afterwards); every language gets the Swedish
 * texts, the only ones there are. A key without a
 * text comes back unchanged. "{0}", "{1}", ... in a text are replaced by the
 * arguments of the getWith... and getFormatted methods.
 */
public final class Messages {

    /** The language code (the JAD's Country-Code); also sent to the server. */
    public static String language = "sv";

    /**
     * Built on first lookup by texts(), which is synchronized so two threads never both build it.
     */
    private static Hashtable table;

    private Messages() {
    }

    /** Returns the text of the key, or the key itself when it has no text. */
    public static String get(String key) {
        String text = (String) texts().get(key);
        return text != null ? text : key;
    }

    public static String getWithArg(String key, String arg) {
        // getWithArg("LIST_NR_STRIPS", "12") gives "12 strippar".
        return getFormatted(key, new String[] { arg });
    }

    public static String getWithTwoArgs(String key, String a, String b) {
        // getWithTwoArgs("FETCH_STRIP_OF", "3", "10") gives "Stripp 3 av 10".
        return getFormatted(key, new String[] { a, b });
    }

    public static String getWithThreeArgs(String key, String a, String b, String c) {
        // CONFIRM_PURCHASE_WHOLE_BOOK, for one, takes title, section count and price.
        return getFormatted(key, new String[] { a, b, c });
    }

    /** Returns the text of the key with "{i}" replaced by args[i] (null as ""). */
    public static String getFormatted(String key, String[] args) {
        String text = get(key);
        // Only "{0}" up to "{args.length - 1}" are touched; other placeholders stay in the text. A
        // null args array throws.
        for (int i = 0; i < args.length; i++) {
            text = StringReplacer.replaceAll("{" + i + "}", args[i] == null ? "" : args[i], text);
        }
        return text;
    }

    private static synchronized Hashtable texts() {
        if (table == null) {
            // 200 is only the starting capacity.
            table = new Hashtable(200);
            putSwedish(table);
        }
        return table;
    }

    /**
     * Keys are matched exactly, case included. "GO_TO_POSIITON" and "GO_TO_POSITION" are separate
     * keys, and only the second takes an argument.
     */
    private static void putSwedish(Hashtable t) {
        // soft keys and commands
        t.put("OK", "OK");
        t.put("YES", "Ja");
        t.put("NO", "Nej");
        t.put("SELECT", "V\u00e4lj");
        // SELECT and CHOOSE share one text.
        t.put("CHOOSE", "V\u00e4lj");
        t.put("BACK", "Tillbaka");
        t.put("CANCEL", "Avbryt");
        t.put("MENU", "Meny");
        t.put("SAVE", "Spara");
        t.put("SEND", "Skicka");
        t.put("BUY", "K\u00f6p");
        t.put("EXIT", "Avsluta");
        t.put("MINIMIZE", "Minimera");
        t.put("HELP", "Hj\u00e4lp");
        t.put("ABOUT", "Om tj\u00e4nsten");
        t.put("SETTINGS", "Inst\u00e4llningar");
        t.put("INFORMATION", "Information");
        t.put("ACCOUND_INFO", "Kortuppgifter");
        t.put("COMMAND_EDIT_CARD_OK", "Klar");
        t.put("COMMAND_CAMPAIGN", "Kampanj");
        t.put("DELETE_PROGRAM", "Ta bort");
        t.put("PLAY", "Spela");
        t.put("PAUSE", "Paus");
        t.put("GO_TO_PLAYER", "Till spelaren");
        t.put("GO_TO_POSIITON", "G\u00e5 till position");
        t.put("NAVIGATE_AUDIO", "Sp\u00e5r och position");
        t.put("SELECT_TRACK", "V\u00e4lj sp\u00e5r");
        t.put("SLEEP_AUDIO", "Insomningstimer");
        t.put("SELECT_STRIP", "V\u00e4lj stripp");
        // The argument follows the text after a space.
        t.put("TIP_A_FRIEND", "Tipsa en v\u00e4n {0}");
        t.put("FREE", "gratis");
        t.put("ACCEPT_SMS", "SMS-erbjudanden");
        t.put("BUY_NOW", "K\u00f6p nu");
        t.put("STOP_AND_BUY", "Stoppa och k\u00f6p");
        t.put("ADD_TO_MY_PRODUCTS", "L\u00e4gg i bokhyllan");
        t.put("FETCH_AGAIN", "H\u00e4mta igen");
        t.put("BUY_UNLiMiTED", "K\u00f6p Obegr\u00e4nsat");
        t.put("UNLiMiTED_INFO", "Om Obegr\u00e4nsat");

        // menus, titles and list rows
        t.put("MAIN_MENU", "Huvudmeny");
        t.put("FETCH_PROGRAMS", "Ljudb\u00f6cker");
        t.put("FETCH_COMICS", "Tecknade Serier");
        t.put("COMICS", "Tecknade Serier");
        t.put("MY_PROGRAMS", "Mina program");
        t.put("MY_BOOKSHELF", "Min bokhylla");
        t.put("MY_COMICS", "Mina serier");
        t.put("MY_SUBSCRIPTION", "Mitt abonnemang");
        t.put("MY_SELECTABLE_BOOK", "Valfri gratisbok");
        t.put("SELECT_CATEGORY", "V\u00e4lj kategori");
        t.put("CHOOSE_ALBUM", "V\u00e4lj album");
        t.put("PROGRAMS", "program");
        t.put("SECTIONS", "Avsnitt");
        t.put("SECTION", "avsnitt");
        t.put("SELECT_SECTION", "V\u00e4lj avsnitt");
        // CampaignListScreen puts a space and the author after this text.
        t.put("BY", "av");
        // IssueListScreen appends this after the price of an unowned product.
        t.put("CURRENCY", "kr");
        t.put("STRIP", "Stripp");
        t.put("GO_TO_STRIP", "G\u00e5 till stripp");
        // {0} is the strip count.
        t.put("LIST_NR_STRIPS", "{0} strippar");
        t.put("GO_TO_POSITION", "G\u00e5 till position {0}");
        t.put("MIN_SEC", "(tt:mm:ss)");
        t.put("RESUME_AUDIOBOOK_TITLE", "Forts\u00e4tt lyssna");
        t.put("SLEEP_AUDIO_TEXT", "St\u00e4ng av uppspelningen efter:");
        t.put("SLEEP_15MIN", "15 minuter");
        t.put("SLEEP_30MIN", "30 minuter");
        t.put("SLEEP_45MIN", "45 minuter");
        t.put("SLEEP_60MIN", "60 minuter");
        t.put("SLEEP_CANCEL", "St\u00e4ng av insomningstimern");
        t.put("ERROR_MSG_LABEL", "Fel");
        t.put("YOUR_NAME", "Ditt namn");
        t.put("MOBILE_NUMBER", "Din v\u00e4ns mobilnummer");

        // purchase
        t.put("PREVIEW", "Lyssna p\u00e5 ett smakprov");
        t.put("PREVIEW_COMIC", "Titta p\u00e5 ett smakprov");
        // In this text and the next three, {0} is the price.
        t.put("BUYING", "K\u00f6p f\u00f6r {0} kr");
        t.put("BUYING_WHOLE_BOOK", "K\u00f6p hela boken f\u00f6r {0} kr");
        t.put("BUYING_FROM_FULL_AUDIOBOOK", "K\u00f6p enstaka avsnitt f\u00f6r {0} kr");
        t.put("BUYING_COMIC", "K\u00f6p albumet f\u00f6r {0} kr");
        t.put("INSERT_DISCOUNT_CODE", "Ange rabattkod");
        t.put("DISCOUNT_CODE", "Rabattkod");
        // Shown by DiscountCodeScreen for an empty, unanswered or rejected code.
        t.put("INVALID_DISCOUNT_CODE", "Rabattkoden \u00e4r inte giltig.");
        t.put("SELECT_LISTEN_BOOK", "Anv\u00e4nd en gratisbok");
        t.put("UNLIMITED_IN_PURCHASE_SCREEN", "Lyssna obegr\u00e4nsat");
        t.put("SELECTED_PROGRAM", "Du har valt {0}");
        t.put("SELECTED_ALBUM", "Du har valt albumet {0}.");
        t.put("NUMBER_OF_STRIPS", "Albumet har {0} strippar.");
        t.put("TO_DO", "Vad vill du g\u00f6ra?");
        // {0} is the title and {1} the price.
        t.put("CONFIRM_PURCHASE", "Vill du k\u00f6pa {0} f\u00f6r {1} kr?");
        // {0} is the title, {1} the number of sections and {2} the price.
        t.put("CONFIRM_PURCHASE_WHOLE_BOOK", "Vill du k\u00f6pa hela {0} ({1} avsnitt) f\u00f6r {2} kr?");
        t.put("COMIC_CONFIRM_PURCHASE", "Vill du k\u00f6pa albumet {0} f\u00f6r {1} kr?");
        t.put("CONFIRM_SELECT_LISTEN_BOOK", "Vill du anv\u00e4nda en av dina gratisb\u00f6cker till {0}?");
        t.put("PERFORMING_PURCHASE", "Genomf\u00f6r k\u00f6pet...");
        t.put("PURCHASE_CONFIRMATION", "K\u00f6pbekr\u00e4ftelse");
        // {1} follows the thanks after a space.
        t.put("PURCHASE_THANKS", "Tack f\u00f6r ditt k\u00f6p av {0}! {1}");
        t.put("COMIC_PURCHASE_THANKS", "Tack f\u00f6r ditt k\u00f6p av albumet {0}! {1}");
        t.put("SELECTION_THANKS", "Tack! {0} finns nu i din bokhylla.");
        t.put("IPX_ERROR_MESSAGE", "Ditt mobilnummer kunde inte h\u00e4mtas, s\u00e5 k\u00f6pet kan inte g\u00f6ras. Kontrollera att telefonen anv\u00e4nder operat\u00f6rens internetanslutning och f\u00f6rs\u00f6k igen.");
        t.put("IPX_NOT_WORKING", "Betalningen kunde inte genomf\u00f6ras. F\u00f6rs\u00f6k igen senare.");

        // progress and status
        t.put("LOADING", "Laddar...");
        t.put("LOADED_BOOKS", "titlar inl\u00e4sta");
        t.put("BUFFERING", "Buffrar...");
        t.put("DOWNLOAD_TITLE", "Laddar ner...");
        t.put("FETCH", "H\u00e4mtar {0}...");
        t.put("FETCHING_ALBUM", "H\u00e4mtar album...");
        t.put("FETCH_STRIP", "H\u00e4mtar stripp");
        // {0} is the strip and {1} the total number of strips.
        t.put("FETCH_STRIP_OF", "Stripp {0} av {1}");
        t.put("COULD_NOT_CONTACT_SERVER", "Kunde inte kontakta servern. Kontrollera din internetanslutning och f\u00f6rs\u00f6k igen.");

        // longer texts
        t.put("AUDIOBOOK_INFO", "H\u00f6j och s\u00e4nk volymen med upp- och nerpilarna. I menyn kan du hoppa till ett sp\u00e5r, st\u00e4lla in insomningstimern eller g\u00e5 till huvudmenyn.");
        t.put("COMIC_INFO", "Bl\u00e4ddra i serien med piltangenterna. Med C-knappen g\u00e5r du tillbaka.");
        t.put("RESUME_AUDIOBOOK_MSG", "Insomningstimern st\u00e4ngde av {0}. V\u00e4lj var du vill forts\u00e4tta lyssna:");
        t.put("CAMPAIGN_CANCEL", "Du har avbrutit kampanjen.");
        // Begins with a space, so it reads right only when it follows another sentence.
        t.put("CAMPAIGN_LISTEN", " Vill du forts\u00e4tta lyssna d\u00e4r du slutade?");
        t.put("INFORM_FRIEND_SENT", "Tack! Ditt tips har skickats till din v\u00e4n.");
        t.put("ACCEPT_SMS_MSG", "Vill du f\u00e5 SMS med nyheter och erbjudanden? Du kan \u00e4ndra ditt val senare i huvudmenyn.");
        t.put("INTERNET_ACCESS_INFO_MSG_SE", "Tj\u00e4nsten anv\u00e4nder telefonens internetanslutning. Avgifter f\u00f6r datatrafik kan tillkomma enligt ditt abonnemang hos operat\u00f6ren.");
        t.put("USER_AGREEMENT_TEXT", "F\u00f6r att anv\u00e4nda tj\u00e4nsten m\u00e5ste du godk\u00e4nna anv\u00e4ndarvillkoren. Du kan l\u00e4sa villkoren i sin helhet via menyn.");
        t.put("ACCEPT_USERAGREEMENT", "Jag godk\u00e4nner villkoren");
        t.put("DO_NOT_ACCEPT_USERAGREEMENT", "Jag godk\u00e4nner inte villkoren");
        t.put("USERAGREEMENT_INFO_TITLE", "Anv\u00e4ndarvillkor");
        t.put("USERAGREEMENT_INFO_TEXT", "Med tj\u00e4nsten kan du k\u00f6pa och lyssna p\u00e5 ljudb\u00f6cker och l\u00e4sa tecknade serier i mobilen. K\u00f6p debiteras din mobiltelefonr\u00e4kning och priset visas alltid innan du bekr\u00e4ftar ett k\u00f6p. Det du k\u00f6per \u00e4r f\u00f6r privat bruk och f\u00e5r inte kopieras eller spridas vidare. Ditt mobilnummer anv\u00e4nds f\u00f6r att k\u00e4nna igen dig och dina k\u00f6p. Datatrafik debiteras enligt ditt abonnemang hos operat\u00f6ren. Villkoren kan komma att \u00e4ndras; \u00e4ndringar visas i tj\u00e4nsten.");
        // {0} is the version.
        t.put("HELP_VERSION", "Version {0}");
        t.put("HELP_SUPPORT_HEADING", "Support");
        t.put("HELP_SUPPORT_MSG", "Har du fr\u00e5gor eller problem med tj\u00e4nsten? Kontakta v\u00e5r kundtj\u00e4nst s\u00e5 hj\u00e4lper vi dig.");
        t.put("HELP_NAVIGATE_HEADING", "Navigering");
        t.put("HELP_NAVIGATE_MSG", "Flytta med piltangenterna och v\u00e4lj med mittknappen. V\u00e4nster valknapp g\u00f6r det som st\u00e5r ovanf\u00f6r den, h\u00f6ger valknapp \u00f6ppnar menyn. Med C-knappen g\u00e5r du tillbaka.");
        t.put("HELP_PAYMENT_HEADING", "Betalning");
        t.put("HELP_PAYMENT_MSG", "K\u00f6p debiteras din mobiltelefonr\u00e4kning. Priset visas alltid innan du bekr\u00e4ftar ett k\u00f6p, och det du k\u00f6pt finns sedan i din bokhylla.");

        // payment card
        t.put("CARD_INFO_LABEL", "Kortuppgifter");
        t.put("CARD_TYPE_LABEL", "Korttyp");
        t.put("CARD_NAME_LABEL", "Kortinnehavare");
        t.put("CARD_NUMBER_LABEL", "Kortnummer");
        t.put("CARD_CVC_LABEL", "CVC-kod");
        t.put("CARD_VALID_LABEL", "Giltigt till");
        t.put("CARD_YEAR_LABEL", "\u00c5r");
        t.put("CARD_MONTH_LABEL", "M\u00e5nad");
        t.put("CARD_SAVING", "Sparar kortuppgifterna...");
        t.put("CARD_WRONG_DATA", "Kortuppgifterna godk\u00e4ndes inte. Kontrollera uppgifterna och f\u00f6rs\u00f6k igen.");
    }
}
