// Stand-in for the BERT tokenizer library's top-level tokenizer (a holder of its parts).
package bert;

import tokenizer.FullTokenizer;

import java.util.HashMap;

public final class BertTokenizer {
    public final FullTokenizer fullTokenizer;
    public final int maxSeqLen = 128;

    public BertTokenizer(HashMap<String, Integer> vocab) {
        this.fullTokenizer = new FullTokenizer(vocab);
    }
}
