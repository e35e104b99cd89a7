/*
 * Builds the table in two passes: measure finds each column's widest cell over the header and
 * rows, then line pads every cell to that width between rules.
 */
package app.call.util;

/**
 * Formats a header and rows as a plain text table with padded columns, for the log.
 */
public final class TextTable {

    private TextTable() {
    }

    public static String format(String[] header, String[][] rows) {

        int[] widths = new int[header.length];
        // Columns come from the header: cells past its length are ignored, missing cells print
        // blank, and null prints as "null".
        measure(widths, header);
        for (String[] row : rows) {
            measure(widths, row);
        }
        StringBuilder rule = new StringBuilder("+");
        for (int width : widths) {
            // Two extra dashes cover the space on each side of a cell.
            rule.append(repeat('-', width + 2)).append('+');
        }
        StringBuilder out = new StringBuilder();
        out.append(rule).append('\n');
        line(out, widths, header);
        out.append(rule).append('\n');
        for (String[] row : rows) {
            line(out, widths, row);
        }
        // Example: header {id, name} and row {7, bob} give widths 2 and 4, rule +----+------+ and
        // lines | id | name | and | 7  | bob  |, with no trailing newline.
        return out.append(rule).toString();
    }

    private static void measure(int[] widths, String[] cells) {

        for (int i = 0; i < widths.length && i < cells.length; i++) {
            widths[i] = Math.max(widths[i], String.valueOf(cells[i]).length());
        }
    }

    private static void line(StringBuilder out, int[] widths, String[] cells) {

        out.append('|');
        for (int i = 0; i < widths.length; i++) {
            String cell = i < cells.length ? String.valueOf(cells[i]) : "";
            out.append(' ').append(cell).append(repeat(' ', widths[i] - cell.length())).append(" |");
        }
        out.append('\n');
    }

    private static String repeat(char c, int count) {

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) {
            b.append(c);
        }
        return b.toString();
    }
}
