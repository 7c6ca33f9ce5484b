/*
 * Tests the jrx_jjb list plugin: Excel import of bonus lines, the jrx_select item used when the
 * list is opened for allocation, and the template download. Import tests build workbooks in memory
 * with xlsx and upload them through toolbarap/jrx_importexcel. They then check the view's tips and
 * success messages, and what QueryServiceHelper finds in jrx_jjb. Host.reset runs before each
 * test, so no saved record carries over between them.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.TestData.save;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Hnyd_jjbListPluginTest {

    /**
     * Columns 2 and 3 are left without titles, so the name, department, id card and the two amount
     * columns sit at indexes 0, 1, 4, 5 and 6. The amount titles match the jrx_fyx names the first
     * test saves.
     */
    private static final Object[] HEADER = {"姓名", "部门", null, null, "身份证", "绩效奖", "年终奖"};

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** An xlsx whose first sheet holds the rows: text cells for strings, numeric cells for numbers, none for null. */
    private static byte[] xlsx(Object[]... rows) throws Exception {
        // Both resources close at the end of the block, after toByteArray has taken the bytes.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // A number such as 1000 becomes a numeric cell holding 1000.0. A null is
                    // skipped, so that cell does not exist at all.
                    if (rows[r][c] instanceof Number) {
                        row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                    } else if (rows[r][c] != null) {
                        row.createCell(c).setCellValue((String) rows[r][c]);
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void importBuildsOneNewSheetWithALinePerNonZeroAmount() throws Exception {
        // Users are saved with the id cards the sheet rows carry, and departments and fee items
        // with the numbers and names the rows and header use.
        save("bos_user", "name", "张三", "idcard", "110101199001011234");
        save("bos_user", "name", "李四", "idcard", "110101199202025678");
        save("bos_adminorg", "number", "D01");
        save("bos_adminorg", "number", "D02");
        save("jrx_fyx", "name", "绩效奖");
        save("jrx_fyx", "name", "年终奖");
        FormView list = Host.open("jrx_jjb", null);

        list.upload("toolbarap", "jrx_importexcel", "jjb.xlsx", xlsx(HEADER,
                new Object[]{"张三", "D01", null, null, "110101199001011234", 1000, 0},
                new Object[]{"李四", "D02", null, null, "110101199202025678", null, 500.5}));

        // Both data rows go into one bonus sheet, so the success message counts one.
        assertEquals(Arrays.asList("已生成奖金单: '1'张，导入数据成功！"), list.getSuccessMessages());
        List<List<Object>> lines = new ArrayList<>();
        // The aliases flatten each entry row into one result row holding its user name, department
        // number, fee item name and amount.
        for (DynamicObject o : QueryServiceHelper.query("jrx_jjb", "billstatus,jrx_mc,entryentity.jrx_user.name u,"
                + "entryentity.jrx_bm.number bm,entryentity.jrx_fyx.name fyx,entryentity.jrx_je je", null)) {
            lines.add(Arrays.asList(o.get("billstatus"), o.get("jrx_mc"), o.get("u"), o.get("bm"), o.get("fyx"),
                    o.getBigDecimal("je").doubleValue()));
        }
        // The zero year-end amount of the first row and the missing performance amount of the
        // second row produce no lines. Each line has billstatus A and the same jrx_mc, equal to
        // the first row's name.
        assertEquals(Arrays.asList(
                Arrays.<Object>asList("A", "张三", "张三", "D01", "绩效奖", 1000.0),
                Arrays.<Object>asList("A", "张三", "李四", "D02", "年终奖", 500.5)), lines);
    }

    @Test
    void importWithoutDataRowsSavesNothing() throws Exception {
        FormView list = Host.open("jrx_jjb", null);

        // A file with only the header row shows the data tip and saves nothing.
        list.upload("toolbarap", "jrx_importexcel", "jjb.xlsx", xlsx(HEADER));

        assertEquals(Arrays.asList("导入excel数据有误,请确认!"), list.getTips());
        assertTrue(list.getSuccessMessages().isEmpty());
        assertTrue(QueryServiceHelper.query("jrx_jjb", "id", null).isEmpty());
    }

    @Test
    void importWithARowThatCannotBeReadOrResolvedSavesNothingAndShowsTheDataTip() throws Exception {
        save("bos_user", "name", "张三", "idcard", "110101199001011234");
        save("bos_adminorg", "number", "D01");
        save("jrx_fyx", "name", "绩效奖");
        // The good row has six cells, so it has no year-end amount.
        Object[] good = {"张三", "D01", null, null, "110101199001011234", 1000};
        byte[] unreadable = xlsx(HEADER, good, good);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(unreadable));
                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Puts a formula cell into the second data row's column 2, a column the header leaves
            // without a title. The test expects this file to be rejected as a whole.
            workbook.getSheetAt(0).getRow(2).createCell(2).setCellFormula("INFO(\"osversion\")");
            workbook.write(out);
            unreadable = out.toByteArray();
        }
        FormView list = Host.open("jrx_jjb", null);

        // Only one user is saved, so the second row's id card matches no one. The first,
        // resolvable row is expected not to be saved either.
        list.upload("toolbarap", "jrx_importexcel", "jjb.xlsx",
                xlsx(HEADER, good, new Object[]{"李四", "D01", null, null, "110101199202025678", 500}));
        list.upload("toolbarap", "jrx_importexcel", "jjb.xlsx", unreadable);

        // Each failed upload adds one data tip, and no bonus sheet remains from either.
        assertEquals(Collections.nCopies(2, "导入excel数据有误,请确认!"), list.getTips());
        assertTrue(list.getSuccessMessages().isEmpty());
        assertTrue(QueryServiceHelper.query("jrx_jjb", "id", null).isEmpty());
    }

    @Test
    void selectIsShownOnlyOnTheAllocationPage() {
        assertFalse(Host.open("jrx_jjb", null).isVisible("jrx_select"));
        // Only the custom param page=jrx_fyfp makes jrx_select visible.
        assertTrue(Host.open("jrx_jjb", Collections.<String, Object>singletonMap("page", "jrx_fyfp")).isVisible("jrx_select"));
    }

    @Test
    void selectReturnsOnlyAnAuditedSheetToTheOpener() {
        // Status A is a draft and C is audited; only the audited one may be returned.
        Object draft = save("jrx_jjb", "billstatus", "A", "jrx_mc", "三月");
        Object audited = save("jrx_jjb", "billstatus", "C", "jrx_mc", "四月");
        final List<Object> received = new ArrayList<>();
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId("jrx_jjb");
        p.setCustomParam("page", "jrx_fyfp");
        // The callback collects what the list returns on close under action id "jjb".
        p.setCloseCallBack(new CloseCallBack(new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                received.add(e.getReturnData());
            }
        }, "jjb"));
        FormView list = Host.open(p);

        list.selectRows(draft);
        list.clickItem("toolbarap", "jrx_select");
        // A draft gives a tip, and the list stays open with no returned data.
        assertEquals(Arrays.asList("请选择状态为已审核的奖金表"), list.getTips());
        assertFalse(list.isClosed());
        assertNull(list.getReturnedData());

        list.selectRows(audited);
        list.clickItem("toolbarap", "jrx_select");
        Map<String, Object> expected = new HashMap<>();
        expected.put("id", audited);
        expected.put("jrx_mc", "四月");
        // The returned data is a map of exactly id and jrx_mc.
        assertEquals(Arrays.<Object>asList(expected), received);
        assertTrue(list.isClosed());
    }

    @Test
    void downloadModelOpensTheTemplateOnTheAttachmentServer() {
        // The property is set before the list opens and cleared in finally, so later tests do not
        // see it.
        System.setProperty("attachmentServer.url", "http://localhost:8080/files/");
        try {
            FormView list = Host.open("jrx_jjb", null);
            list.clickItem("toolbarap", "jrx_downloadmodel");
            // The URL is the property value with the file id appended directly; the trailing slash
            // comes from the property itself.
            assertEquals(Arrays.asList("http://localhost:8080/files/b45782f176fc446888d5c99097dce27e"), list.getOpenedUrls());
        } finally {
            System.clearProperty("attachmentServer.url");
        }
    }
}
