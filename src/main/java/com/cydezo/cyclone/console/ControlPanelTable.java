/*
 * Read-only table field. The constructor value lists column headers separated by ':', and each
 * later value is a packed table that replaces the model. Rows are joined by CYDEZO_ROW_SEPARATOR
 * and cells by CYDEZO_COLUMN_SEPARATOR; createRow and createTable build that form, and
 * getTableContent splits it. The table stays hidden until a non-empty value arrives.
 */
package com.cydezo.cyclone.console;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

public class ControlPanelTable extends JTable implements ControlPanelField {
    private static final long serialVersionUID = 1L;

    /**
     * Both separators are also used as split regexes; they hold no regex metacharacters, so they
     * match literally.
     */
    private static final String CYDEZO_COLUMN_SEPARATOR = "__hc__";
    private static final String CYDEZO_ROW_SEPARATOR = "__hr__";

    private final String[] headers_;

    public ControlPanelTable(ControlPanel parent, String name, String value) {
        headers_ = value.split(":");
        setVisible(false);
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(" "));
        parent.add(new JScrollPane(this));
        parent.add(new JLabel(" "));
    }

    @Override
    public void setFieldValue(String value) {
        // A null or empty value hides the table instead of showing zero rows.
        if (value != null && value.length() >= 1) {
            setModel(new ControlPanelTableModel(value));
            setVisible(true);
        } else {
            setVisible(false);
        }
    }

    public static String createRow(String... columns) {
        return StringUtils.join(columns, CYDEZO_COLUMN_SEPARATOR);
    }

    /**
     * createTable([createRow("a", "b"), createRow("c", "")]) gives "a__hc__b__hr__c__hc__", which
     * reads back as rows [a, b] and [c, ""].
     */
    public static String createTable(List<String> rows) {
        return StringUtils.join(rows, CYDEZO_ROW_SEPARATOR);
    }

    public String[][] getTableContent(String data) {
        String[] rows = data.split(CYDEZO_ROW_SEPARATOR);

        // Each row array is replaced below by its split result, so a row's length follows its
        // separator count, not the header count.
        String[][] results = new String[rows.length][headers_.length];

        int index = 0;

        for (String row : rows) {
            // A negative split limit keeps trailing empty strings, so a row ending in empty
            // cells keeps its full length.
            results[index] = row.split(CYDEZO_COLUMN_SEPARATOR, -1);
            index++;
        }

        return results;
    }

    class ControlPanelTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 893493L;

        private String[][] data_;

        ControlPanelTableModel(String data) {
            data_ = getTableContent(data);
        }

        @Override
        public int getRowCount() {
            return data_.length;
        }

        @Override
        public int getColumnCount() {
            // Column count and names come from the headers, not from the row data.
            return headers_.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data_[row][col];
        }

        @Override
        public String getColumnName(int column) {
            return headers_[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }
}
