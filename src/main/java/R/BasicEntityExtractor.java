package R;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Client side of the text provider's basic entity extraction. Every type flag starts enabled;
 * requestType 0 sends no request type.
 */
public final class BasicEntityExtractor {
    public final Client client;
    public int requestType;
    /**
     * The flags start on, so a caller only switches off the entity types it does not want.
     */
    public boolean dateTimeNumeralEnabled = true;
    public boolean dateTimeSearchEnabled = true;
    public boolean phoneNumberEnabled = true;
    public boolean mapAddressPoiEnabled = true;
    public boolean bankAccountEnabled = true;
    public boolean upiIdEnabled = true;
    public boolean unitEnabled = true;

    /**
     * Only the resolver is kept from the context, so the extractor holds no reference to the
     * context itself.
     */
    public BasicEntityExtractor(Context context) {
        this.client = new Client(context.getContentResolver());
    }

    /**
     * The resolver the provider is called through.
     */
    public static final class Client {
        public final ContentResolver contentResolver;

        public Client(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }
    }
}
