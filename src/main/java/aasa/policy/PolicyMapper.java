package aasa.policy;

import spam.model.SpamInfo;
import spam.data.SpamNumberInfo;
import spam.data.SpamPhoneInfo;
import spam.data.SpamUrlEntry;
import spam.data.SpamUrlInfo;

import java.util.function.Function;

/**
 * Turns a SpamInfo into an entity tagged with version. These type codes differ from the
 * SpamPolicyDbController policy types, which map 0→2, 1→1, 2→3 and 3→0.
 */
public final class PolicyMapper implements Function {
   public final int version;
   public final int type;

   public PolicyMapper(int version, int type) {
      this.type = type;
      this.version = version;
   }

   @Override
   public final Object apply(Object item) {
      SpamInfo policyItem = (SpamInfo)item;
      switch(this.type) {
      case 0:
         return new SpamPhoneInfo(policyItem, this.version);
      case 1:
         return new SpamUrlEntry(policyItem, this.version);
      case 2:
         return new SpamNumberInfo(policyItem, this.version);
      default:
         return new SpamUrlInfo(policyItem, this.version);
      }
   }
}
