package unnamed;

import com.alveren.pojos.Product;
import com.alveren.pojos.Section;

public final class Audiobook
      extends Product {

    public String sections;
    public String name;
    public ItemList sections2 = new ItemList();

    //-----------------------------------------------------------------------------------
    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void addSection(Product section) {
        sections2.add(section);
    }
    
    //-----------------------------------------------------------------------------------
    public final Section findSection(int num) {
        try {
            for (int i = 0; i < sections2.size; i++) {
                Section section = (Section) sections2.get(i);

                if (section.id == num) {
                    return (Section)sections2.get(++i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //-----------------------------------------------------------------------------------
    public final String getTotalDuration() {
        long tmp = 0L;

        if (sections2 != null) {
            for (int i = 0; i < sections2.size; i++) {
                Section section = (Section) sections2.get(i);

                tmp += AudioBooks.toMillis(section.getDuration());
            }
        }
        return Section.formatDuration(tmp);
    }

    //-----------------------------------------------------------------------------------
    public final void setTitle(String title) {
        this.sections = title;
    }

    public final String getTitle() {
        return sections;
    }
}
