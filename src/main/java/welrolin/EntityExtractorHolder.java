package welrolin;

import R.BasicEntityExtractor;

/**
 * The shared entity extractor. featureState: 0 not checked yet, 1 not supported, 2 supported.
 */
public final class EntityExtractorHolder {
    /**
     * Starts at 0, so support is checked on first use and the result kept in this field.
     */
    public static int featureState;
    public static BasicEntityExtractor extractor;
}
