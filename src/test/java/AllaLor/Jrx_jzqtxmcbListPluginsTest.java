/*
 * Tests the jrx_jzqtxmcb export, which carries project costs over to cost of sales. It uses
 * VoucherData projects, assistant groups and period balances. Only projects of class A are
 * expected in the voucher, and only balances in the bill's period count. The revenue accounts a
 * project has decide which 6401 account takes the debit.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Host;
import testsupport.TestData;

class Jrx_jzqtxmcbListPluginsTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    private static Object bill(String billno, Object project) {
        // Every bill is audited (C) and dated 2024-03-15, which the tests pair with the period
        // numbered 202403.
        return TestData.save("jrx_jzqtxmcb", "billno", billno, "billstatus", "C",
                "jrx_yearmon", TestData.date("2024-03-15"), "jrx_project", project);
    }

    @Test
    void exportsCostCarryOverOfClassAProjects() throws Exception {
        Object period = TestData.save("bd_period", "number", "202403");
        Object type = TestData.save("bos_assistantdata_detail", "number", "YW01", "name", "类型一");
        // P1: one revenue account 600102, cost 500101 (500123 is left out)
        VoucherData.Project p1 = new VoucherData.Project("P1", "A");
        Object g1 = VoucherData.group("f000023", p1.id, "f000009", p1.org, "f000012", type);
        VoucherData.balance(g1, "600102", period, "0", "500");
        VoucherData.balance(g1, "500101", period, "300", "0");
        VoucherData.balance(g1, "500123", period, "40", "0");
        // P2: class B, not carried over
        VoucherData.Project p2 = new VoucherData.Project("P2", "B");
        // g2 and g3 have no business type, so their code rows end with an empty type.
        Object g2 = VoucherData.group("f000023", p2.id, "f000009", p2.org);
        VoucherData.balance(g2, "600101", period, "0", "700");
        VoucherData.balance(g2, "500101", period, "200", "0");
        // P3: two revenue accounts, so the debit goes to 640103; no business type
        VoucherData.Project p3 = new VoucherData.Project("P3", "A");
        Object g3 = VoucherData.group("f000023", p3.id, "f000009", p3.org);
        VoucherData.balance(g3, "600101", period, "0", "100");
        VoucherData.balance(g3, "600103", period, "0", "200");
        VoucherData.balance(g3, "500102", period, "250", "0");

        List<List<String>> rows = VoucherData.export("jrx_jzqtxmcb", "tbmian", "jrx_export",
                "/jzqtxmcbpz/结转其他项目成本凭证.xlsx", bill("B1", p1.id), bill("B2", p2.id), bill("B3", p3.id));

        // The amounts are the cost balances, 300 and 250, not the revenue. P1's single revenue
        // account 600102 gives debit account 640102; in the second test, 600101 gives 640101. P2
        // produces no lines.
        assertEquals(Arrays.asList("640102|300.00|300.00||", "500101|||300.00|300.00",
                "640103|250.00|250.00||", "500102|||250.00|250.00"), VoucherData.amounts(rows));
        // Row 2 ends with P1's type number YW01; row 5, for P3, ends empty.
        assertEquals("结转EP1项目生产成本至主营业务成本|DP1|EP1||YW01", VoucherData.codes(rows.get(2)));
        assertEquals("结转EP3项目生产成本至主营业务成本|DP3|EP3||", VoucherData.codes(rows.get(5)));
    }

    @Test
    void exportsOnlyTheCostsOfTheBillsPeriod() throws Exception {
        Object february = TestData.save("bd_period", "number", "202402");
        Object march = TestData.save("bd_period", "number", "202403");
        VoucherData.Project p = new VoucherData.Project("P1", "A");
        Object g = VoucherData.group("f000023", p.id, "f000009", p.org);
        VoucherData.balance(g, "600101", march, "0", "500");
        // The February cost of 200 is ignored, so only March's 300 is carried over.
        VoucherData.balance(g, "500101", february, "200", "0");
        VoucherData.balance(g, "500101", march, "300", "0");

        List<List<String>> rows = VoucherData.export("jrx_jzqtxmcb", "tbmian", "jrx_export",
                "/jzqtxmcbpz/结转其他项目成本凭证.xlsx", bill("B1", p.id));

        assertEquals(Arrays.asList("640101|300.00|300.00||", "500101|||300.00|300.00"), VoucherData.amounts(rows));
    }
}
