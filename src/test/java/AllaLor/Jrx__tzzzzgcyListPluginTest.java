/*
 * Tests the jrx_jshtzzzzgcy export through the shared VoucherData helpers. One audited bill for
 * project P1 is exported, and its voucher rows are checked by account and amount columns and by
 * the code columns of two rows. Two assistant groups of the same project and org get estimate and
 * cost balances. Only g1, whose estimates and cost differ, is expected to produce voucher lines.
 */
package AllaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Host;
import testsupport.TestData;

class Jrx__tzzzzgcyListPluginTest {

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void exportsFinalEstimateDifferences() throws Exception {
        VoucherData.Project p = new VoucherData.Project("P1", "A");
        Object outsourcing = TestData.save("bos_assistantdata_detail", "number", "YW0281", "name", "生产成本-外部委托成本");
        Object material = TestData.save("bos_assistantdata_detail", "number", "YW0336", "name", "原材料");
        // g1 and g2 share project and org and differ only in the business type under f000012.
        Object g1 = VoucherData.group("f000023", p.id, "f000009", p.org, "f000012", outsourcing);
        Object g2 = VoucherData.group("f000023", p.id, "f000009", p.org, "f000012", material);
        // outsourcing: estimate 200 + 300 against cost 350, a difference of 150
        VoucherData.balance(g1, "22020101", null, "0", "200");
        VoucherData.balance(g1, "22020102", null, "0", "300");
        VoucherData.balance(g1, "500123", null, "0", "350");
        // material: estimate 300 against cost 300, no difference, no rows
        VoucherData.balance(g2, "22020101", null, "0", "300");
        VoucherData.balance(g2, "500124", null, "0", "300");
        Object bill = TestData.save("jrx_jshtzzzzgcy", "billno", "T1", "billstatus", "C", "jrx_project", p.id);

        List<List<String>> rows = VoucherData.export("jrx_jshtzzzzgcy", "tbmian", "jrx_export",
                "/jshtzzzzgcypz/决算后调整最终暂估差异凭证.xlsx", bill);

        // g1's difference of 150 appears on four lines for accounts 640103, 500123, 500123 and
        // 220202. The first and third put it in the first two amount columns; the second and
        // fourth put it in the last two.
        assertEquals(Arrays.asList("640103|150.00|150.00||", "500123|||150.00|150.00",
                "500123|150.00|150.00||", "220202|||150.00|150.00"), VoucherData.amounts(rows));
        // Row 2 carries g1's business type YW0281. Row 5 instead carries 0155200091 and YW0328,
        // neither of which this test saves.
        assertEquals("EP1项目决算后调整最终暂估差异|DP1|EP1||YW0281", VoucherData.codes(rows.get(2)));
        assertEquals("EP1项目决算后调整最终暂估差异|DP1|EP1|0155200091|YW0328", VoucherData.codes(rows.get(5)));
    }
}
