package keyword;

/**
 * One scam target: its English keyword, the Korean alias and the action ("block" or another).
 */
public final class KeywordEntry {
    public final String keyword;
    public final String alias;
    public final String action;

    /**
     * The parameter names differ from the fields: english becomes keyword, korean becomes alias
     * and type becomes action.
     */
    public KeywordEntry(String english, String korean, String type) {
        this.keyword = english;
        this.alias = korean;
        this.action = type;
    }
}
