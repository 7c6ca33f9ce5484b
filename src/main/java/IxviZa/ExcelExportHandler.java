package IxviZa;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows of an annotated model class to an xlsx workbook: an optional ExcelHeadProperty head
 * row, a title row from the ExcelProperty titles, then one row per item. Every cell is text, placed
 * at its field's index.
 */
public class ExcelExportHandler<T> {

    private static final String DEFAULT_SHEET_NAME = "Sheet1";

    /**
     * Column widths are in 1/256 of a character; POI allows at most 255 characters.
     */
    private static final int CHAR_WIDTH = 256;

    private static final int MAX_CHARS = 255;

    /**
     * The wildcards let a caller written as new ExcelExportHandler<>() (T inferred as Object)
     * still pass a list of a concrete model.
     */
    public void write(OutputStream os, String fileName, List<? extends ExcelRowBaseData<? extends T>> list,
                      Class<? extends T> clazz) throws IllegalAccessException, IOException {
        List<Field> fields = new ArrayList<Field>();
        int columnCount = 0;
        for (Field field : clazz.getDeclaredFields()) {
            ExcelProperty property = field.getAnnotation(ExcelProperty.class);
            if (property != null && property.index() >= 0) {
                field.setAccessible(true);
                fields.add(field);
                columnCount = Math.max(columnCount, property.index() + 1);
            }
        }

        // Without ExcelRowProperty the annotation's own defaults apply.
        ExcelRowProperty rowProperty = clazz.getAnnotation(ExcelRowProperty.class);
        short titleHeight = rowProperty != null ? rowProperty.titleHeight() : 330;
        short height = rowProperty != null ? rowProperty.height() : 330;
        boolean autoFitCol = rowProperty == null || rowProperty.autoFitCol();

        XSSFWorkbook workbook = new XSSFWorkbook();
        try {
            Sheet sheet = workbook.createSheet(sheetName(fileName));
            int rowIndex = 0;

            ExcelHeadProperty head = clazz.getAnnotation(ExcelHeadProperty.class);
            if (head != null) {
                Row headRow = sheet.createRow(head.firstRow());
                headRow.setHeight(head.height());
                headRow.createCell(head.firstCol()).setCellValue(head.text());
                if (head.lastRow() > head.firstRow() || head.lastCol() > head.firstCol()) {
                    sheet.addMergedRegion(new CellRangeAddress(head.firstRow(), head.lastRow(),
                            head.firstCol(), head.lastCol()));
                }
                rowIndex = head.lastRow() + 1;
            }

            // Longest text per column, in characters.
            int[] textWidths = new int[columnCount];

            Row titleRow = sheet.createRow(rowIndex++);
            titleRow.setHeight(titleHeight);
            for (Field field : fields) {
                ExcelProperty property = field.getAnnotation(ExcelProperty.class);
                titleRow.createCell(property.index()).setCellValue(property.title());
                textWidths[property.index()] = Math.max(textWidths[property.index()], textWidth(property.title()));
            }

            for (ExcelRowBaseData<? extends T> item : list) {
                Row row = sheet.createRow(rowIndex++);
                row.setHeight(height);
                Object data = item == null ? null : item.getData();
                for (Field field : fields) {
                    int index = field.getAnnotation(ExcelProperty.class).index();
                    Object value = data == null ? null : field.get(data);
                    // A null value leaves the cell blank.
                    if (value == null) {
                        row.createCell(index);
                    } else {
                        String text = String.valueOf(value);
                        row.createCell(index).setCellValue(text);
                        textWidths[index] = Math.max(textWidths[index], textWidth(text));
                    }
                }
            }

            // Widths are computed from text length rather than autoSizeColumn, which needs fonts.
            for (Field field : fields) {
                ExcelProperty property = field.getAnnotation(ExcelProperty.class);
                int chars = property.minWidth();
                if (autoFitCol) {
                    // Two characters of padding, as the text is measured without a font.
                    chars = Math.max(chars, textWidths[property.index()] + 2);
                }
                sheet.setColumnWidth(property.index(), Math.min(chars, MAX_CHARS) * CHAR_WIDTH);
            }

            workbook.write(os);
        } finally {
            workbook.close();
        }
    }

    /**
     * The file name without its extension, made safe for a sheet name; "Sheet1" when there is none.
     */
    private static String sheetName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return DEFAULT_SHEET_NAME;
        }
        String name = fileName.trim();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return WorkbookUtil.createSafeSheetName(name);
    }

    /**
     * Display width in characters; characters beyond Latin-1 (CJK and the like) count double.
     */
    private static int textWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) > 0xFF ? 2 : 1;
        }
        return width;
    }
}
