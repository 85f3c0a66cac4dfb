// Stand-in for the BERT tokenizer library's WordPiece tokenizer (a holder of the vocabulary).
package wordpiece;

import java.util.HashMap;

public final class WordpieceTokenizer {
    public final HashMap<String, Integer> vocab;

    public WordpieceTokenizer(HashMap<String, Integer> vocab) {
        this.vocab = vocab;
    }
}
