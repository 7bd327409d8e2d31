package app.strings;

public class StringDecoder2 {

    private static final String[] charData = {""};
    private static final String[] indexData = {""};
    // Offsets only, every one zero: each index decodes to the empty string.
    private static final String[] offsetTable = {new String(new char[2 * 4096])};

    /**
     * Each entry of the offset table takes two chars (low and high 16 bits) and is
     * split into chunks of 4096 entries. The string for {@code index} spans from its
     * offset to the next entry's offset. Each position maps through the index data
     * (chunks of 8192) to a char in the char data (also chunks of 8192).
     */
    public static String decodeString(int index) {
        int chunk0 = index / 4096;
        int offset0 = index % 4096;
        int nextIndex = index + 1;
        int chunk1 = nextIndex / 4096;
        int offset1 = nextIndex % 4096;

        int startOffset = ((offsetTable[chunk0].charAt(offset0 * 2 + 1) & 0xFFFF) << 16)
                | (offsetTable[chunk0].charAt(offset0 * 2) & 0xFFFF);
        int endOffset = ((offsetTable[chunk1].charAt(offset1 * 2 + 1)) << 16)
                | (offsetTable[chunk1].charAt(offset1 * 2));

        int length = endOffset - startOffset;
        char[] output = new char[length];

        for (int i = 0; i < length; i++) {
            int chunkIdx = (startOffset + i) / 8192;
            int innerIdx = (startOffset + i) % 8192;
            int charIndex = indexData[chunkIdx].charAt(innerIdx) & 0xFFFF;
            int chunk = charIndex / 8192;
            int innerOffset = charIndex % 8192;
            output[i] = charData[chunk].charAt(innerOffset);
        }

        return new String(output);
    }
}
