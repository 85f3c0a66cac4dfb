/*
 * Mutable pair of an entity type and the text it applies to.
 */
package R;

public final class EntityRequest {
    public EntityType type;
    public String text;
}
