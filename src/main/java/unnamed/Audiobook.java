/*
 * Holds one book's kind, name and ordered list of section products, and answers queries over those
 * sections. Sections are appended in call order through addSection and read back by index from the
 * shared ItemList. The duration query converts each section's duration to milliseconds, adds them
 * up and formats the sum. The section lookup and the duration query both cast every entry to
 * Section, so only Section objects should be added even though addSection accepts any Product.
 */
package unnamed;

import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

public final class Audiobook
      extends Product {

    public String kind;
    public String name;
    public ItemList sections = new ItemList();

    //-----------------------------------------------------------------------------------
    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void addSection(Product section) {
        sections.add(section);
    }
    
    //-----------------------------------------------------------------------------------
    public final Section findSection(int num) {
        // Scans by index; on an id match it returns the entry at the following index. Any
        // exception during the scan, such as a cast failure on a non-Section entry, is printed and
        // the method returns null.
        try {
            for (int i = 0; i < sections.size; i++) {
                Section section = (Section) sections.get(i);

                if (section.id == num) {
                    return (Section)sections.get(++i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //-----------------------------------------------------------------------------------
    public final String getTotalDuration() {
        // Adds each section's duration as milliseconds via AudioBooks.toMillis; with no sections
        // the formatter receives 0.
        long tmp = 0L;

        if (sections != null) {
            for (int i = 0; i < sections.size; i++) {
                Section section = (Section) sections.get(i);

                tmp += AudioBooks.toMillis(section.getDuration());
            }
        }
        return Section.formatDuration(tmp);
    }

    //-----------------------------------------------------------------------------------
    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final String getKind() {
        return kind;
    }
}
