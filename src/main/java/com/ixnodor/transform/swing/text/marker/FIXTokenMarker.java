/*
 * Marks a single line as alternating tags and values. The scan stays in a tag state until '=',
 * then in FIX_VALUE until a 0x01 character, then returns to FIX_TAG. State 0, which equals
 * FIX_VALUE_STYLE, is handled like FIX_TAG. The method always returns 0.
 */
package com.ixnodor.transform.swing.text.marker;

import com.ixnodor.transform.swing.text.token.Line;

/**
 * Provides Syntax highlighting for FIX protocol messages. These messages use
 * SOH (Ctrl-A) characters to separate components of the message. Structurally,
 * fix messages are a set of tags (integer numbers) and values (any string).
 * Syntactically, they conform to the pattern tag=value^A
 */
public class FIXTokenMarker extends TokenMarker {

    /**
     * The *_STYLE constants are token ids passed to addToken, and the equals sign and the
     * separator share id 9. FIX_TAG and FIX_VALUE are only scanner states and never reach
     * addToken.
     */
    public static final byte EQUALS_STYLE = 9;
    public static final byte SEPARATOR_STYLE = 9;
    public static final byte FIX_TAG_STYLE = 8;
    public static final byte FIX_VALUE_STYLE = 0;
    public static final byte ERROR_STYLE = 10;

    public static final byte FIX_TAG = 100;
    public static final byte FIX_VALUE = 101;

    @Override
    public byte markTokensImpl(byte token, final Line line, final int lineIndex) {
        char[] array = line.getArray();
        int offset = line.getOffset();
        int lastOffset = offset;
        int length = line.getCount() + offset;

        for (int i = offset; i < length; i++) {
            int i1 = (i + 1);

            switch (token) {
                case FIX_VALUE_STYLE : // intentionally fall-through
                case FIX_TAG :
                    if (array[i] == '=') {
                        // The text before '=' is styled as a tag only when every character is a
                        // digit, and as an error otherwise. For "35=D" that gives "35" as 8 and
                        // "=" as 9. An empty tag, as on a line starting with '=', passes the digit
                        // test.
                        addToken(i - lastOffset, isDigits(array, lastOffset, i) ? FIX_TAG_STYLE : ERROR_STYLE);
                        addToken(1, EQUALS_STYLE);
                        token = FIX_VALUE;
                        lastOffset = i1;
                    }
                    break;
                case FIX_VALUE :
                    if (array[i] == 0x01) {
                        addToken(i - lastOffset, FIX_VALUE_STYLE);
                        // The separator gets its own one-character token, styled like a value.
                        addToken(1, FIX_VALUE_STYLE);
                        token = FIX_TAG;
                        lastOffset = i1;
                    }
                    break;
                default :
                    throw new InternalError("Invalid state: " + token);
            }
        }

        if (lastOffset != length) {
            // Leftover text is marked with the value style, whether it is a value without a
            // closing separator or a tag without '='.
            addToken(length - lastOffset, FIX_VALUE_STYLE);
        }
        return 0;
    }

    /**
     * Checks the half-open range [lastOffset, endIndex); an empty range yields true.
     */
    private boolean isDigits(final char[] array, final int lastOffset, final int endIndex) {
        for (int i = lastOffset; i < endIndex; i++) {
            if (!Character.isDigit(array[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean supportsMultilineTokens() {
        return false;
    }
}
