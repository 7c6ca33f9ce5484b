package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import testsupport.TestData;

/** Ledger and master data the voucher exports of the carry-over lists read, and their xlsx. */
final class VoucherData {

    private VoucherData() {
    }

    /** A project with its org and the audited project (contract type B) and department correspondences. */
    static final class Project {
        final Object org;
        final Object id;

        Project(String number, String projectClass) {
            org = TestData.save("bos_adminorg", "number", "ORG" + number);
            id = TestData.save("jrx_projectinfo", "number", number, "name", "项目" + number,
                    "jrx_class", projectClass, "status", "C", "jrx_org", org);
            TestData.save("jrx_correspondence", "jrx_projectnumber", id, "status", "C", "jrx_httype", "B",
                    "number", "E" + number, "name", "对应" + number);
            TestData.save("jrx_deptcorrespondence", "jrx_deptnumber", org, "status", "C",
                    "number", "D" + number, "name", "部门" + number);
        }
    }

    static Object account(String number) {
        return TestData.save("bd_accountview", "number", number);
    }

    /** An assist group with one gl_assist_bd row per asstype, value pair; returns the group's id. */
    static Object group(Object... typeValues) {
        Object hg = TestData.save("gl_assist");
        for (int i = 0; i < typeValues.length; i += 2) {
            TestData.save("gl_assist_bd", "hg", hg, "asstype", typeValues[i], "assval", String.valueOf(typeValues[i + 1]));
        }
        return hg;
    }

    /** A gl_balance row in account table 0001 and the given period (may be null). */
    static void balance(Object group, String account, Object period, String debit, String credit) {
        Object table = TestData.save("bd_accounttable", "number", "0001");
        TestData.save("gl_balance", "assgrp", group, "account", account(account), "accounttable", table,
                "period", period, "debitfor", new BigDecimal(debit), "creditfor", new BigDecimal(credit));
    }

    /** Opens the list, selects the bills, clicks the item; returns the cells of the one file opened at path. */
    static List<List<String>> export(String list, String toolbar, String item, String path, Object... bills)
            throws Exception {
        FormView view = Host.open(list, null);
        view.selectRows(bills);
        view.clickItem(toolbar, item);
        assertEquals(1, view.getOpenedUrls().size(), "opened urls");
        String url = view.getOpenedUrls().get(0);
        assertEquals("http://localhost:8080/ierp/attachment/download.do?path=" + path, url);
        List<List<String>> rows = TestData.xlsxRows(url);
        assertEquals("remark", rows.get(0).get(0));
        assertEquals("accountCode", rows.get(0).get(1));
        assertEquals("摘要", rows.get(1).get(0));
        assertEquals("科目编码", rows.get(1).get(1));
        assertEquals("部门", rows.get(1).get(10));
        return rows;
    }

    /** Per voucher row (from the third): account | debit | original debit | credit | original credit. */
    static List<String> amounts(List<List<String>> rows) {
        List<String> out = new ArrayList<>();
        for (List<String> r : rows.subList(2, rows.size())) {
            out.add(r.get(1) + "|" + r.get(3) + "|" + r.get(2) + "|" + r.get(5) + "|" + r.get(4));
        }
        return out;
    }

    /** Summary, department, project, supplier and business type codes of a voucher row. */
    static String codes(List<String> row) {
        return row.get(0) + "|" + row.get(10) + "|" + row.get(14) + "|" + row.get(16) + "|" + row.get(18);
    }
}
