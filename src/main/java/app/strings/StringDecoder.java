package app.strings;

public class StringDecoder {


    private static final String[] charChunks = {""};

    // Offsets only, every one zero: each id decodes to the empty string.
    private static final String[] offsetChunks = {new String(new char[2 * 0x1000])};

    private static final String[] blankStrings = {"",
            "","","",""};

    // Each id's start and end offsets are stored as two chars (low, high) in offsetChunks;
    // the chars in between map through blankStrings into charChunks.
    public static String decode(int id) {
        int startChunk = id / 0x1000;
        int startIndex = id % 0x1000;
        int endChunk = (id + 1) / 0x1000;
        int endIndex = (id + 1) % 0x1000;

        String offsetA = offsetChunks[startChunk];
        String offsetB = offsetChunks[endChunk];

        int v1 = (offsetA.charAt(startIndex * 2) & 0xFFFF) | ((offsetA.charAt(startIndex * 2 + 1) & 0xFFFF) << 16);
        int v2 = (offsetB.charAt(endIndex * 2) & 0xFFFF) | ((offsetB.charAt(endIndex * 2 + 1) & 0xFFFF) << 16);

        int len = v2 - v1;
        char[] data = new char[len];
        for (int i = 0; i < len; i++) {
            int j = v1 + i;

            int blankStringIndex = j / 0x2000;
            int blankStringOffset = j % 0x2000;

            int value = blankStrings[blankStringIndex].charAt(blankStringOffset) & 0xFFFF;

            int charChunkIndex = value / 0x2000;
            int charChunkOffset = value % 0x2000;

            data[i] = charChunks[charChunkIndex].charAt(charChunkOffset);
        }

        return new String(data);
    }

}
