package rule;

import R.BasicEntityCallable;
import R.EntityRequest;
import R.EntityType;

import android.os.Bundle;

import welrolin.EntityExtractorHolder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Extracts the phone numbers, URLs and verification codes of a text with the shared extractor.
 * The provider answers a list of bundles under "entityList", each with "entityType" (an
 * EntityType name) and "string" (the text found); no answer gives an empty list.
 */
public final class EntityExtractionTask implements Callable {
    public final String text;

    public EntityExtractionTask(String text) {
        this.text = text;
    }

    @Override
    public final Object call() {
        // Language and country are read from the default locale when the task is called, not when
        // it is built.
        Locale locale = Locale.getDefault();
        Bundle reply = (Bundle) new BasicEntityCallable(EntityExtractorHolder.extractor,
                EnumSet.of(EntityType.PHONE_NUMBER, EntityType.URL, EntityType.VERIFICATION_CODE),
                this.text, locale.getLanguage(), locale.getCountry(), System.currentTimeMillis()).call();
        List<EntityRequest> entities = new ArrayList<>();
        // A null reply and a reply without "entityList" both give an empty, mutable list.
        if (reply == null) {
            return entities;
        }
        ArrayList<Bundle> entityList = reply.getParcelableArrayList("entityList", Bundle.class);
        if (entityList == null) {
            return entities;
        }
        for (Bundle item : entityList) {
            EntityRequest entity = new EntityRequest();
            // valueOf throws on a null or unknown type name. That ends the whole call and returns
            // no partial list.
            entity.type = EntityType.valueOf(item.getString("entityType"));
            entity.text = item.getString("string");
            entities.add(entity);
        }
        return entities;
    }
}
