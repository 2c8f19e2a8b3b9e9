/*
 * Splits a block's content into consecutive "{TAG:value}" sub-blocks. getTaggedFields repeatedly
 * takes the sub-block starting exactly at the cursor and collects each one into a TaggedFields
 * list. It then checks that the cursor reached the content end. Problems go to the
 * ExceptionHandler, which can throw to stop parsing or return and let scanning end early.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;

public class TaggedFieldTokenizer {

    SwiftFileContent content;
    /**
     * Cursor into the input: setContent resets it to the content start, and each parsed sub-block
     * moves it past that sub-block's closing curly.
     */
    private int currentIndex = 0;
    private ExceptionHandler exceptionHandler;

    public TaggedFieldTokenizer(SwiftFileContent content, ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        setContent(content);
    }

    public void setContent(SwiftFileContent content) {
        this.content = content;
        this.currentIndex = content.getContentStartOffset();
    }

    private SystemFieldContent nextSubBlock() throws SwiftException {
        int startIndex = find('{');
        if (startIndex == -1) {
            return null; // completed.
        }
        // Any character between the cursor and the next opening curly is reported as SWT212A,
        // naming the character at the cursor, and scanning then stops.
        if (startIndex != currentIndex) {
            onException(SwiftResource.createSwiftParseExceptionFormatted(
                    "SWT212A", content.charAt(currentIndex) + ""));
            return null;
        }
        int endIndex = find('}');
        if (endIndex == -1) {
            onException(SwiftResource.createSwiftParseExceptionFormatted("SWT212B"));
            return null;
        }

        SystemFieldContent systemFieldContent =
                new SystemFieldContent(content.getSwiftInput(), startIndex, endIndex + 1);

        currentIndex = endIndex + 1;

        return systemFieldContent;
    }

    public void assertCompleted() throws SwiftException {
        // For "{5:{TNG:AA}}", the content runs from 3 to 11. The single sub-block ends at 10,
        // which leaves the cursor at 11, so the check passes.
        if (currentIndex != content.getContentEndOffset()) {
            SwiftParseException swiftParseException = SwiftResource.createSwiftParseExceptionFormatted(
                    "SWT212A", content.charAt(currentIndex) + "");
            swiftParseException.setLine(content.getLine(currentIndex), content.getLineOffset(currentIndex));
            onException(swiftParseException);
        }
    }

    private void onException(SwiftException swiftParseException) throws SwiftException {
        try {
            exceptionHandler.onException(swiftParseException);
        }catch(TransformException e) {
            // Only SwiftException instances can be rethrown here; any other TransformException
            // from the handler fails this cast.
            throw (SwiftException) e;
        }
    }

    private int find(char c) {
        return content.findChar(c, currentIndex, content.getContentEndOffset());
    }

    public TaggedFields getTaggedFields() throws SwiftException {
        TaggedFields taggedFields = new TaggedFields();
        while(true) {
            SystemFieldContent subBlock = nextSubBlock();
            if (subBlock == null) {
                break; // reached end.
            }
            taggedFields.add(subBlock);
        }
        assertCompleted();

        return taggedFields;
    }


    public static void cmtmain(String args[]) throws Exception {
        SwiftInputImpl swiftInput = new SwiftInputImpl("{5:{TNG:AA}}");
        SwiftFileContent trailer = new TrailerContent(swiftInput, 0, swiftInput.getLength());
        TaggedFieldTokenizer tokenizer = new TaggedFieldTokenizer(trailer, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);

        TaggedFields taggedFields = tokenizer.getTaggedFields();
        while(taggedFields.hasNext()) {
            SystemFieldContent next = taggedFields.next();
            System.out.println(next.getFieldTag() + "=" + next.getContentString());
        }
    }

}
