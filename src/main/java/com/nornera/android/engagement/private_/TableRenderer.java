package com.nornera.android.engagement.private_;

/**
 * Renders a title and rows of cells as plain text, one line per row, each column padded to its
 * widest cell. Row 0 is the header and is underlined.
 */
public class TableRenderer
{
    private TableRenderer()
    {
    }

    /**
     * Returns null when there are no rows. A null cell is shown empty.
     */
    public static String render(String title, String[][] rows)
    {
        if (rows == null || rows.length == 0)
        {
            return null;
        }

        int columns = 0;
        for (String[] row : rows)
        {
            columns = Math.max(columns, row.length);
        }
        int[] widths = new int[columns];
        for (String[] row : rows)
        {
            for (int column = 0; column < row.length; column++)
            {
                widths[column] = Math.max(widths[column], cell(row, column).length());
            }
        }

        StringBuilder table = new StringBuilder(title).append('\n');
        for (int index = 0; index < rows.length; index++)
        {
            StringBuilder line = new StringBuilder();
            for (int column = 0; column < columns; column++)
            {
                if (column > 0)
                {
                    line.append(" | ");
                }
                String value = cell(rows[index], column);
                line.append(value);
                for (int pad = value.length(); pad < widths[column]; pad++)
                {
                    line.append(' ');
                }
            }
            table.append(line).append('\n');
            if (index == 0)
            {
                for (int dash = 0; dash < line.length(); dash++)
                {
                    table.append('-');
                }
                table.append('\n');
            }
        }
        return table.toString();
    }

    private static String cell(String[] row, int column)
    {
        return column < row.length && row[column] != null ? row[column] : "";
    }
}
