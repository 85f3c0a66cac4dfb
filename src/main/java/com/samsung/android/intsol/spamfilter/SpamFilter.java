/*
 * Decides whether a text message is spam by running an ONNX Runtime model, loaded from app assets,
 * on BERT-style WordPiece token ids. The constructor reads the model bytes into a session. It then
 * fills the static vocab map from vocab.txt, one token per line with the line's position as its
 * id, and builds a BertTokenizer over that map. isSpamMessage screens the text for Hangul and
 * passes the original input to predictSpam. predictSpam cleans, splits and WordPiece-tokenizes the
 * text, wraps it in [CLS] and [SEP], runs the session and applies softmax to the scores. release
 * closes the session and empties the static vocab.
 */
package com.samsung.android.intsol.spamfilter;

import tokenizer.FullTokenizer;

import wordpiece.WordpieceTokenizer;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import bert.BertTokenizer;

public class SpamFilter {
    private static final String TAG = "SpamFilter";
    private static final String mModelFileName = "model_transformer_250212.ort";
    private static final String mVocabFileName = "vocab.txt";
    /**
     * Shared by every instance because it is static; each constructor puts into the same map, and
     * a token repeated in the file keeps the id of its last line, since HashMap.put overwrites.
     */
    public static final HashMap<String, Integer> vocab = new HashMap();
    public final OrtSession session;
    public final OrtEnvironment env;
    public final BertTokenizer tokenizer;

    /**
     * A model that cannot be read or turned into a session makes construction fail with a
     * RuntimeException, while a vocab read error is only logged; the tokenizer is then built over
     * whatever the map holds, possibly nothing.
     */
    public SpamFilter(Context context) {
        this.env = OrtEnvironment.getEnvironment();
        AssetManager assetManager = context.getAssets();
        try {
            // The buffer is sized from available() and grows when full, and the session is created
            // from the bytes read once read() reports end of stream.
            InputStream modelInputStream = assetManager.open(mModelFileName);
            try {
                // available() is only an estimate, so the loop does not trust it as the full size:
                // if it reports 10000 for a 20000-byte file, the buffer fills at 10000, grows to
                // 18192, then to 26192, and the read after that returns -1.
                int available = modelInputStream.available();
                byte[] modelBytes = new byte[available];
                int offset = 0;
                // Reads until end of stream; every read continues after the bytes already read
                while (true) {
                    if (offset == modelBytes.length) {
                        // Grows by 8192 bytes only when the buffer is exactly full; with
                        // available() of 0 the first pass grows the empty array to 8192.
                        modelBytes = Arrays.copyOf(modelBytes, offset + 8192);
                    }
                    int bytesRead = modelInputStream.read(modelBytes, offset, modelBytes.length - offset);
                    if (bytesRead == -1 || bytesRead < 0) {
                        // Copying up to offset hands the session exactly the bytes read, without
                        // the unfilled tail of a grown buffer.
                        this.session = this.env.createSession(Arrays.copyOf(modelBytes, offset));
                        break;
                    }
                    offset += bytesRead;
                }
                if (modelInputStream != null) {
                    modelInputStream.close();
                }
            } catch (Throwable e) {
                if (modelInputStream != null) {
                    try {
                        modelInputStream.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                // The rethrown IOException or OrtException reaches the outer catch and becomes a
                // RuntimeException.
                throw e;
            }
        } catch (IOException | OrtException e) {
            throw new RuntimeException(e);
        }

        // A vocabulary that fails to load is only logged
        try {
            int index = 0;
            InputStream vocabInputStream = assetManager.open(mVocabFileName);

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(vocabInputStream));

                try {
                    while (reader.ready()) {
                        // Ids are zero-based line positions: the first line gets 0, the second 1.
                        vocab.put(reader.readLine(), index++);
                    }
                } catch (Throwable e) {
                    try {
                        reader.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }

                    throw e;
                }

                // The reader is closed before the stream it wraps, and the stream is then closed
                // directly as well.
                reader.close();
                if (vocabInputStream != null) {
                    vocabInputStream.close();
                }
            } catch (Throwable e) {
                if (vocabInputStream != null) {
                    try {
                        vocabInputStream.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        this.tokenizer = new BertTokenizer(vocab);
    }

    /**
     * Throws NullPointerException for null input and RuntimeException for ONNX Runtime failures;
     * returns true when the softmax spam probability is at least 0.83.
     */
    public final boolean predictSpam(String input) {
        FullTokenizer fullTokenizer = this.tokenizer.fullTokenizer;
        List<String> splitTokens = new ArrayList<>();
        if (input == null) {
            throw new NullPointerException("The input String is null.");
        }

        // Drop NUL, U+FFFD and control characters; turn whitespace into plain spaces
        StringBuilder cleaned = new StringBuilder("");
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            if (ch == '\0' || ch == '\ufffd') {
                continue;
            }
            // Whitespace skips the control check, so a tab or newline, whose type is CONTROL,
            // becomes a space instead of being dropped.
            if (!Character.isWhitespace(ch)) {
                int type = Character.getType(ch);
                if (type == Character.CONTROL || type == Character.FORMAT) {
                    continue;
                }
            }
            // Characters that isWhitespace rejects but that are Unicode space separators, such as
            // U+00A0 no-break space, also become a plain space.
            if (!Character.isWhitespace(ch)) {
                int type = Character.getType(ch);
                if (type != Character.SPACE_SEPARATOR && type != Character.LINE_SEPARATOR
                        && type != Character.PARAGRAPH_SEPARATOR) {
                    cleaned.append(ch);
                    continue;
                }
            }
            cleaned.append(" ");
        }

        // Surround CJK ideographs with spaces
        String cleanedText = cleaned.toString();
        StringBuilder spaced = new StringBuilder("");
        int length = cleanedText.length();
        // Steps by code point so an ideograph above U+FFFF, stored as a surrogate pair, is tested
        // and appended whole.
        for (int i = 0; i < length; i += Character.charCount(cleanedText.codePointAt(i))) {
            int ch = cleanedText.codePointAt(i);
            if (ch >= '\u4e00' && ch <= '\u9fff' || ch >= '\u3400' && ch <= '\u4dbf'
                    || ch >= 131072 && ch <= 173791 || ch >= 173824 && ch <= 177983
                    || ch >= 177984 && ch <= 178207 || ch >= 178208 && ch <= 183983
                    || ch >= '\uf900' && ch <= '\ufaff' || ch >= 194560 && ch <= 195103) {
                // For example "中文" becomes " 中  文 ", so each ideograph is later split off as its
                // own word.
                spaced.append(" ");
                spaced.appendCodePoint(ch);
                spaced.append(" ");
            } else {
                spaced.appendCodePoint(ch);
            }
        }
        String spacedText = spaced.toString();
        if (spacedText == null) {
            throw new NullPointerException("The input String is null.");
        }

        // Split every word into runs of non-punctuation and single punctuation characters
        StringBuilder punctuationSplit = new StringBuilder();
        // Runs of spaces give empty strings here; an empty word yields no pieces and appends
        // nothing.
        for (String word : Arrays.asList(spacedText.split(" "))) {
            if (word == null) {
                throw new NullPointerException("The input String is null.");
            }
            List<String> pieces = new ArrayList<>();
            boolean startNewWord = true;
            for (int i = 0; i < word.length(); ++i) {
                char ch = word.charAt(i);
                // The four ASCII ranges cover every printable non-alphanumeric character, so
                // symbols such as '$' and '+' count as punctuation even though their Unicode type
                // is not a punctuation category; other characters are tested by type.
                if ((ch < '!' || ch > '/') && (ch < ':' || ch > '@') && (ch < '[' || ch > '`')
                        && (ch < '{' || ch > '~')) {
                    int type = Character.getType(ch);
                    if (type != Character.CONNECTOR_PUNCTUATION && type != Character.DASH_PUNCTUATION
                            && type != Character.START_PUNCTUATION && type != Character.END_PUNCTUATION
                            && type != Character.INITIAL_QUOTE_PUNCTUATION
                            && type != Character.FINAL_QUOTE_PUNCTUATION && type != Character.OTHER_PUNCTUATION) {
                        // A new piece starts at the beginning of a word and after each punctuation
                        // character, so "hi!there" yields "hi", "!", "there" and appends "hi !
                        // there ".
                        if (startNewWord) {
                            pieces.add("");
                            startNewWord = false;
                        }
                        int last = pieces.size() - 1;
                        if (pieces.isEmpty()) {
                            throw new NoSuchElementException();
                        }
                        pieces.set(last, new StringBuilder().append(pieces.get(pieces.size() - 1)).append(ch).toString());
                        continue;
                    }
                }
                // Each punctuation character becomes a piece of its own.
                pieces.add(String.valueOf(ch));
                startNewWord = true;
            }
            for (String piece : pieces) {
                punctuationSplit.append(piece);
                punctuationSplit.append(" ");
            }
        }
        String punctuationSplitText = punctuationSplit.toString();
        if (punctuationSplitText == null) {
            throw new NullPointerException("The input String is null.");
        }

        // Greedy longest-match WordPiece; words that cannot be matched become [UNK]
        for (String token : Arrays.asList(punctuationSplitText.split(" "))) {
            WordpieceTokenizer wordpieceTokenizer = fullTokenizer.wordpieceTokenizer;
            if (token == null) {
                throw new NullPointerException("The input String is null.");
            }
            List<String> wordPieces = new ArrayList<>();
            for (String word : Arrays.asList(token.split(" "))) {
                // Words longer than 100 characters become a single [UNK] without any vocab lookup.
                if (word.length() > 100) {
                    wordPieces.add("[UNK]");
                    continue;
                }
                boolean isBad = false;
                List<String> subTokens = new ArrayList<>();
                int end;
                // From each start, end shrinks from the word's end until the candidate is in the
                // vocab, and pieces after the first carry "##"; if the vocab holds "play" and
                // "##ing", "playing" gives "play" and "##ing".
                for (int start = 0; start < word.length(); start = end) {
                    end = word.length();
                    String subToken;
                    while (true) {
                        if (start >= end) {
                            subToken = "";
                            break;
                        }
                        if (start == 0) {
                            subToken = word.substring(start, end);
                        } else {
                            subToken = "##" + word.substring(start, end);
                        }
                        if (wordpieceTokenizer.vocab.containsKey(subToken)) {
                            break;
                        }
                        end--;
                    }
                    // When no prefix at some start matches, the whole word becomes one [UNK] and
                    // the pieces already found are discarded.
                    if ("".equals(subToken)) {
                        isBad = true;
                        break;
                    }
                    subTokens.add(subToken);
                }
                if (isBad) {
                    wordPieces.add("[UNK]");
                } else {
                    wordPieces.addAll(subTokens);
                }
            }
            splitTokens.addAll(wordPieces);
        }

        List<String> sequence = new ArrayList<>();
        int size = splitTokens.size();
        int maxSeqLen = this.tokenizer.maxSeqLen;
        // Word pieces are capped at maxSeqLen less two, so that [CLS] and [SEP] fit. With maxSeqLen
        // 128 and 200 pieces, the sequence holds [CLS], 126 pieces and [SEP].
        int pieceCount = Math.min(maxSeqLen - 2, size);
        sequence.add("[CLS]");
        sequence.addAll(splitTokens.subList(0, pieceCount));
        sequence.add("[SEP]");
        List<String> truncated = sequence.subList(0, Math.min(maxSeqLen, sequence.size()));
        List<Integer> ids = new ArrayList<>();
        for (String token : truncated) {
            Map dictionary = fullTokenizer.vocab;
            // Tokens missing from the vocab add no id, so ids can be shorter than truncated.
            if (dictionary.get(token) != null) {
                ids.add((Integer) dictionary.get(token));
            }
        }

        Object[] boxedIds = ids.toArray();
        int[] intTokenIds = new int[boxedIds.length];

        for (int i = 0; i < boxedIds.length; ++i) {
            intTokenIds[i] = (Integer) boxedIds[i];
        }

        // Widened to long because a tensor made from a LongBuffer is int64.
        long[] tokenIds = new long[intTokenIds.length];

        for (int i = 0; i < intTokenIds.length; ++i) {
            tokenIds[i] = intTokenIds[i];
        }

        Map<String, OnnxTensor> ortInputs = new HashMap();
        // A batch of one: 10 ids give shape [1, 10].
        long[] shape = new long[]{1L, tokenIds.length};

        try {
            ortInputs.put("input_ids", OnnxTensor.createTensor(this.env, LongBuffer.wrap(tokenIds), shape));
        } catch (OrtException e) {
            throw new RuntimeException(e);
        }

        long start = SystemClock.elapsedRealtime();
        OrtSession.Result result;
        try {
            // Only input_ids is fed; no attention mask or segment ids are passed.
            result = this.session.run(ortInputs);
        } catch (OrtException e) {
            throw new RuntimeException(e);
        } finally {
            // The input tensor is closed whether the run succeeds or throws.
            ortInputs.get("input_ids").close();
        }

        // The first output's scores are read for the single batch row; index 0 is treated as the
        // non-spam class below.
        OnnxTensor resultTensor = (OnnxTensor) result.get(0);
        float[] outputArray = resultTensor.getFloatBuffer().array();
        // The result is closed only after its scores have been read into outputArray.
        result.close();
        Log.d(TAG, "outputArray : " + Arrays.toString(outputArray));
        Log.d(TAG, "time elapsed : " + (SystemClock.elapsedRealtime() - start));

        double[] softmax = new double[outputArray.length];

        for (int j = 0; j < outputArray.length; ++j) {
            softmax[j] = outputArray[j];
        }

        // Plain exponentials with no max subtraction: scores [2.0, 0.0] give about 7.389 and 1.0,
        // summing to 8.389, so nonSpam is about 0.881 and spam about 0.119.
        for (int i = 0; i < softmax.length; ++i) {
            softmax[i] = Math.exp(softmax[i]);
        }

        double sum = Arrays.stream(softmax).sum();

        for (int i = 0; i < softmax.length; ++i) {
            softmax[i] /= sum;
        }

        double nonSpam = softmax[0];
        // Every class other than index 0 counts toward spam, however many outputs the model has.
        double spam = 1.0 - softmax[0];
        Log.i(TAG, "softmax nonSpam : " + nonSpam + ", spam : " + spam);
        // Spam of exactly 0.83 returns true; the 0.119 of the example above returns false.
        return !(spam < 0.83);
    }

    /**
     * Returns false for null or empty input, for text with no Hangul, and for any RuntimeException
     * from predictSpam, which is logged.
     */
    public boolean isSpamMessage(String input) {
        // The cleaned text only decides whether the message contains Hangul; the model gets the original input
        String text;
        if (!TextUtils.isEmpty(input)) {
            // String.replace matches literally, so the square brackets are part of each removed
            // tag rather than a regex class; Hangul that occurs only inside those tags does not
            // count.
            text = input.replace("[\uad6d\uc81c\ubc1c\uc2e0]", "").replace("[\uad6d\uc678\ubc1c\uc2e0]", "").replace("[Web\ubc1c\uc2e0]", "").replace("[Web \ubc1c\uc2e0]", "").replace("[web\ubc1c\uc2e0]", "").replace("[web \ubc1c\uc2e0]", "").replace("[\ub85c\ubc0d\ubc1c\uc2e0]", "").replace("\n", " ").replace("\r", " ");
        } else {
            text = input;
        }

        // Pattern.matches must match the whole string, hence the leading and trailing .*;
        // replacing \n and \r with spaces above lets .* cross what were line breaks, which . does
        // not match by default.
        boolean noHangul = TextUtils.isEmpty(text) || !Pattern.matches(".*[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]+.*", text);
        if (noHangul) {
            return false;
        }

        try {
            // predictSpam cleans the original text itself, so the tags and line breaks removed
            // above still reach the tokenizer.
            return predictSpam(input);
        } catch (RuntimeException e) {
            Log.e(TAG, "isSpamMessage e : ", e);
            return false;
        }
    }

    /**
     * Closes the session and clears the shared static vocabulary, which affects every instance in
     * the process. An IllegalStateException or OrtException from close is only logged.
     */
    public void release() {
        if (this.session != null) {
            Log.v(TAG, "Unload session...");

            try {
                this.session.close();
            } catch (IllegalStateException | OrtException e) {
                Log.v(TAG, "close failed : " + e);
            }
        }

        if (vocab != null) {
            Log.v(TAG, "Unload vocab...");
            vocab.clear();
        }

    }
}
