/*
 * Runs one basic-entity extraction request against a content provider as a Callable. The
 * constructor captures the extractor, the requested types, the text, the language and country, and
 * the base time. call() then drops types whose extractor flag is off, cuts the text to 10000
 * characters and packs everything into a Bundle. It passes that Bundle to the provider's
 * getBasicEntity method and returns the reply, or null if any step throws.
 */
package R;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;

import schema.EntityParams;
import scs.ScsLog;

public final class BasicEntityCallable implements Callable {
    public final String text;

    public final String country;

    public final String language;

    public final long baseTime;

    public final int hemisphere;

    public final BasicEntityExtractor extractor;

    public final Set<EntityType> types;

    public BasicEntityCallable(
            BasicEntityExtractor extractor, Set<EntityType> types, String text,
            String language, String country, long baseMillis) {
        this.extractor = extractor;
        this.types = types;
        this.text = text;
        this.language = language;
        this.country = country;
        this.baseTime = baseMillis;
        // Hemisphere is fixed at 1 for every instance and only reaches the provider as the name
        // from EntityParams.hemisphereName.
        this.hemisphere = 1;
    }

    @Override
    public final Object call(){
        String text = this.text;
        Bundle response = null;
        BasicEntityExtractor extractor =  this.extractor;
        try {
            ArrayList<String> entityTypeList = new ArrayList<>();
            for (final EntityType entityType : this.types) {
                // A type is kept unless it is one of the seven gated types and its extractor flag
                // is off; DATE_TIME, EMAIL_ADDRESS, URL, MAP_ADDRESS and VERIFICATION_CODE have no
                // flag and always pass. For example, {PHONE_NUMBER, URL} with phoneNumberEnabled
                // false yields ["URL"].
                if (!(entityType == EntityType.DATE_TIME_NUMERAL && !extractor.dateTimeNumeralEnabled)
                        && !(entityType == EntityType.DATE_TIME_SEARCH && !extractor.dateTimeSearchEnabled)
                        && !(entityType == EntityType.PHONE_NUMBER && !extractor.phoneNumberEnabled)
                        && !(entityType == EntityType.MAP_ADDRESS_POI && !extractor.mapAddressPoiEnabled)
                        && !(entityType == EntityType.BANK_ACCOUNT && !extractor.bankAccountEnabled)
                        && !(entityType == EntityType.UPI_ID && !extractor.upiIdEnabled)
                        && !(entityType == EntityType.UNIT && !extractor.unitEnabled)) {
                    entityTypeList.add(entityType.name());
                }
            }

            int textLength = text.length();
            // Longer input is cut to its first 10000 characters, e.g. 12500 characters become
            // 10000; only the local copy is cut, and the text field keeps the full string.
            if (textLength > 10000) {
                Log.i(ScsLog.tag("ScsApi@BasicEntityExtractor"),
                        String.format("BasicEntity input length(%d) exceed MAX_VAL(%d), so cut to %d", textLength, 10000, 10000));
                text = text.substring(0,10000);
            }

            ContentResolver contentResolver = extractor.client.contentResolver;
            Bundle extra = new Bundle();
            extra.putString("language", this.language);
            extra.putString("country", this.country);
            extra.putStringArrayList("entityTypeList", entityTypeList);
            extra.putLong("baseTime", this.baseTime);
            extra.putString("string", text);
            extra.putString("hemisphere", EntityParams.hemisphereName(this.hemisphere));
            int requestType = extractor.requestType;
            // A requestType of 0 leaves the "requestType" key out of the extra entirely.
            if (requestType != 0) {
                extra.putString("requestType", EntityParams.requestTypeName(requestType));
            }
            response = contentResolver.call(Uri.parse("content://com.samsung.android.scs.ai.text"), "getBasicEntity", null, extra);
        }catch(Exception e){
            Log.e(ScsLog.tag("ScsApi@BasicEntityExtractor"), "Exception :: requestExtract", e);
        }
        return response;
    }
}
