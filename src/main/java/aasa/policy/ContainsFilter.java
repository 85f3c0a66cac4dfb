/*
 * Tests whether a fixed text contains an entry's value string: type 0 takes the value of a
 * SpamUrlEntry, every other type that of a SpamPhoneInfo, so a mismatched item throws
 * ClassCastException.
 */
package aasa.policy;

import spam.data.SpamPhoneInfo;
import spam.data.SpamUrlEntry;

import java.util.function.Predicate;

public final class ContainsFilter implements Predicate {
   public final String text;
   public final int type;

   public ContainsFilter(String text, int type) {
      this.type = type;
      this.text = text;
   }

   @Override
   public final boolean test(Object item) {
      switch(this.type) {
      case 0:
         return this.text.contains(((SpamUrlEntry)item).value);
      default:
         return this.text.contains(((SpamPhoneInfo)item).value);
      }
   }
}
