/*
 * Writes annotated models through ExcelExportHandler into a byte stream and reads the bytes back
 * with Apache POI. It then checks the sheet name, title and data cells, row heights, the merged
 * head and column widths. The field annotations pick each column and title. The class annotations
 * set the head text, its merge span and the row heights.
 */
package IxviZa;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExcelExportHandlerTest {

    /**
     * The fields are declared b before a, so the test shows that index, not declaration order,
     * places the columns.
     */
    @ExcelRowProperty(titleHeight = 400, height = 300)
    @ExcelHeadProperty(lastCol = 1, text = "Head", height = 500)
    private static class HeadModel {
        /**
         * minWidth 12 yields a width of 12 * 256, because POI measures width in 1/256 of a
         * character.
         */
        @ExcelProperty(index = 1, title = "b", minWidth = 12)
        private String b = "B";
        @ExcelProperty(index = 0, title = "a")
        private String a = "A";
    }

    private static GssbExcelExportModel gssb(String workno, String name, String remark) {
        GssbExcelExportModel model = new GssbExcelExportModel();
        model.setWorkno(workno);
        model.setName(name);
        model.setRemark(remark);
        return model;
    }

    @Test
    void writesTitlesAndRowsAtTheirIndex() throws Exception {
        List<ExcelRowBaseData<GssbExcelExportModel>> list = new ArrayList<ExcelRowBaseData<GssbExcelExportModel>>();
        list.add(new ExcelRowBaseData<GssbExcelExportModel>(gssb("001", "张三", "备注一")));
        list.add(new ExcelRowBaseData<GssbExcelExportModel>(gssb("002", "李四", null)));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The .xlsx suffix of the file name is dropped to form the sheet name read below.
        new ExcelExportHandler<GssbExcelExportModel>().write(os, "个税申报凭证.xlsx", list, GssbExcelExportModel.class);

        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(os.toByteArray()))) {
            Sheet sheet = wb.getSheet("个税申报凭证");
            assertEquals("工号", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("备注", sheet.getRow(0).getCell(23).getStringCellValue());
            // Row heights are in twentieths of a point, the unit POI reports them in.
            assertEquals(330, sheet.getRow(0).getHeight());
            assertEquals("001", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("张三", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("备注一", sheet.getRow(1).getCell(23).getStringCellValue());
            assertEquals("002", sheet.getRow(2).getCell(0).getStringCellValue());
            // A null remark is written as an empty cell string.
            assertEquals("", sheet.getRow(2).getCell(23).getStringCellValue());
            // There is one title row plus two data rows, with no head row above the titles.
            assertEquals(3, sheet.getPhysicalNumberOfRows());
            assertTrue(sheet.getColumnWidth(0) >= 10 * 256);
        }
    }

    @Test
    void writesMergedHeadAboveTitles() throws Exception {
        List<ExcelRowBaseData<HeadModel>> list = new ArrayList<ExcelRowBaseData<HeadModel>>();
        list.add(new ExcelRowBaseData<HeadModel>(new HeadModel()));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Diamond form, as Jrx__tzzzzgcyListPlugin calls it.
        new ExcelExportHandler<>().write(os, null, list, HeadModel.class);

        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(os.toByteArray()))) {
            // A null file name still produces a workbook, so the sheet is read by position.
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("Head", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals(500, sheet.getRow(0).getHeight());
            // lastCol 1 spans the head over columns A and B of row 0, which pushes the titles to
            // row 1 and the data to row 2.
            assertEquals("A1:B1", sheet.getMergedRegion(0).formatAsString());
            assertEquals("a", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(400, sheet.getRow(1).getHeight());
            assertEquals("B", sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals(300, sheet.getRow(2).getHeight());
            assertEquals(12 * 256, sheet.getColumnWidth(1));
        }
    }
}
