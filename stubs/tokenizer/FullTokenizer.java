// Stand-in for the BERT tokenizer library's full tokenizer (a holder of the vocabulary).
package tokenizer;

import wordpiece.WordpieceTokenizer;

import java.util.HashMap;

public final class FullTokenizer {
    public final HashMap<String, Integer> vocab;
    public final WordpieceTokenizer wordpieceTokenizer;

    public FullTokenizer(HashMap<String, Integer> vocab) {
        this.vocab = vocab;
        this.wordpieceTokenizer = new WordpieceTokenizer(vocab);
    }
}
