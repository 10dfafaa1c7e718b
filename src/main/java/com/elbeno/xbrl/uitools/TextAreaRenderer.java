package com.elbeno.xbrl.uitools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Text or HTML renderer for table cells
 *
 */
public final class TextAreaRenderer implements TableCellRenderer {

    /**
     * text renderer
     */
    private JTextComponent renderer;

    /**
     * no focus
     */
    private Border noFocusBorder;

    /**
     * focus border
     */
    private Border focusBorder;

    /**
     * group of renderers
     */
    private TextAreaRendererGroup group;

    /**
     * Creates a new TextAreaRenderer
     *
     * @param html
     *            enable html rendering
     */
    public TextAreaRenderer(final boolean html) {
        if (html) {
            renderer = new JTextPane();
            ((JTextPane) renderer).setContentType("text/html"); //$NON-NLS-1$
        } else {
            renderer = new JTextArea();
            ((JTextArea) renderer).setLineWrap(true);
            ((JTextArea) renderer).setWrapStyleWord(true);
        }
        // The default group starts at 0x0 and grows on demand. Passing one shared group to several
        // renderers via setGroup makes a row as tall as its tallest cell across them.
        group = new TextAreaRendererGroup(0, 0);
        initializeMembers();
    }

    /**
     * initialize members
     */
    private void initializeMembers() {
        noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // value must not be null; toString() is called on it directly.
        renderer.setText(value.toString());
        // Fixing the width to the column's width with unbounded height makes the preferred height
        // reflect the text wrapped at that width.
        renderer.setSize(table.getColumnModel().getColumn(column).getWidth(), Integer.MAX_VALUE);

        if (row % 2 == 0) {
            renderer.setForeground(table.getForeground());
            renderer.setBackground(table.getBackground());
        } else {
            renderer.setForeground(table.getForeground());
            renderer.setBackground(table.getBackground());
        }

        if (hasFocus) {
            renderer.setBorder(focusBorder);
        } else {
            renderer.setBorder(noFocusBorder);
        }

        renderer.setFont(table.getFont());
        // Records this cell's height, then uses the row maximum across all columns, clamped to the
        // group's minimum and maximum.
        group.setHeight(row, column, renderer.getPreferredSize().height);
        final int h = group.getRowHeight(row);
        // setRowHeight triggers a relayout and repaint, so it is called only when the height
        // actually differs. Otherwise every render would request another.
        if (h - table.getRowHeight(row) != 0) {
            table.setRowHeight(row, h);
        }

        return renderer;
    }

    /**
     * This method allows several renderers to be grouped so that renderers in
     * the group will be sized equally.
     *
     * @param group
     *            the group of renderers
     */
    public void setGroup(final TextAreaRendererGroup group) {
        if (group == null) {
            throw new IllegalArgumentException("group is null"); //$NON-NLS-1$
        }
        this.group = group;
    }

    /**
     * group of renderers
     */
    public static final class TextAreaRendererGroup {

        /**
         * keeps individual heights for each renderer.
         */
        private int[][] heights;

        /**
         * minimum row height
         */
        private int minimum;

        /**
         * maximum row height
         */
        private int maximum;

        /**
         * Creates a new group that will keep track of renderer heights.
         *
         * @param rows
         *            rows
         * @param cols
         *            column
         */
        public TextAreaRendererGroup(final int rows, final int cols) {
            super();
            heights = new int[rows][cols];
            minimum = 0;
            maximum = Integer.MAX_VALUE;
        }

        /**
         *
         * @return the minimum row height.
         */
        public int getMinimum() {
            return minimum;
        }

        /**
         * Sets the minimum row height.
         *
         * @param minimum
         *            the minimum row height
         */
        public void setMinimum(final int minimum) {
            if (minimum < 0) {
                throw new IllegalArgumentException("minimum less than 0: " + minimum); //$NON-NLS-1$
            }
            this.minimum = minimum;
        }

        /**
         *
         * @return the maximum row height.
         */
        public int getMaximum() {
            return maximum;
        }

        /**
         * Sets the maximum row height.
         *
         * @param maximum
         *            the maximum row height
         */
        public void setMaximum(final int maximum) {
            if (maximum < 0) {
                throw new IllegalArgumentException("maximum less than 0: " + maximum); //$NON-NLS-1$
            }
            this.maximum = maximum;
        }

        /**
         * Gets the height at the given row and column.
         *
         * @param row
         *            row number
         * @param col
         *            column number
         * @return the height or -1 if neither the row or column has ever been
         *         set
         */
        public int getHeight(final int row, final int col) {
            if (row < 0) {
                throw new IllegalArgumentException("row less than 0: " + row); //$NON-NLS-1$
            }
            if (col < 0) {
                throw new IllegalArgumentException("col less than 0: " + col); //$NON-NLS-1$
            }
            try {
                return heights[row][col];
            } catch (ArrayIndexOutOfBoundsException e) {
                // Returns -1 for positions beyond the stored arrays. Positions inside them that
                // were never set read as 0.
                return -1;
            }
        }

        /**
         * Sets the height at the given row and column.
         *
         * @param row
         *            row number
         * @param col
         *            column number
         * @param height
         *            the height
         */
        public void setHeight(final int row, final int col, final int height) {
            if (row < 0) {
                throw new IllegalArgumentException("row less than 0: " + row); //$NON-NLS-1$
            }
            if (col < 0) {
                throw new IllegalArgumentException("col less than 0: " + col); //$NON-NLS-1$
            }
            if (height < 0) {
                throw new IllegalArgumentException("height less than 0: " + height); //$NON-NLS-1$
            }
            // Rows are jagged and grow independently. For a 2x3 store, setHeight(1, 5, h) widens
            // only row 1 to length 6.
            if (row < heights.length) {
                if (col < heights[row].length) {
                    heights[row][col] = height;
                } else {
                    final int[] tmp = new int[col + 1];
                    System.arraycopy(heights[row], 0, tmp, 0, heights[row].length);
                    tmp[col] = height;
                    heights[row] = tmp;
                }
            } else {
                // Old row arrays are copied by reference and keep their lengths. For a 2x3 store,
                // setHeight(4, 1, h) gives 5 rows: rows 0-1 keep 3 columns and rows 2-4 get 2.
                final int[][] tmp = new int[row + 1][col + 1];
                System.arraycopy(heights, 0, tmp, 0, heights.length);
                tmp[row][col] = height;
                heights = tmp;
            }
        }

        /**
         * Gets the height of the given row, bounded by the minimum and maximum.
         *
         * @param row
         *            row number
         * @return the height or -1 if the row has never been set
         */
        public int getRowHeight(final int row) {
            if (row < 0) {
                throw new IllegalArgumentException("row less than 0: " + row); //$NON-NLS-1$
            }
            if (row < heights.length) {
                // Starts at 0, so a row with no recorded heights yields the minimum.
                int max = 0;
                for (int height : heights[row]) {
                    max = Math.max(max, height);
                }
                // The minimum is applied before the maximum, so the maximum wins if they cross.
                // Example: cells 12 and 40 with min 20 and max 30 give 30.
                max = Math.max(max, minimum);
                max = Math.min(max, maximum);
                return max;
            }
            return -1;
        }
    }

}
