/*
 * Holds text as one item per line, each made by the subclass's createItem, plus a current index
 * that setText moves to the last line.
 */
package app.input;

import java.util.ArrayList;
import java.util.List;

public abstract class LineModel<E extends Listable> {
   protected List<E> items = new ArrayList<>();
   protected int currentIndex = 0;

   public void setText(String text) {
      if (text == null) {
         text = "";
      }
      List<E> loadedItems = new ArrayList<>();
      // Limit -1 keeps trailing empty strings, so "a\n" yields two items and empty or null text
      // yields one.
      for (String line : text.split("\n", -1)) {
         loadedItems.add(createItem(line));
      }
      // The list is replaced, not cleared, so a list got from an earlier getItems call keeps its
      // old contents.
      items = loadedItems;
      currentIndex = items.size() - 1;
   }

   public List<E> getItems() {
      return items;
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public int getCount() {
      return items.size();
   }

   public void setCurrentIndex(int currentIndex) {
      this.currentIndex = currentIndex;
   }

   public abstract E createItem(String text);
}
