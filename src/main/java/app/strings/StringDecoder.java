package app.strings;

public class StringDecoder {


    private static final String[] charChunks = {""};

    private static final String[] blankStrings = {"",
            "","","",""};

}
