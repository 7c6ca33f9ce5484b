/*
 * Checks that JsonUtils writes a map's dates as "yyyy-MM-dd HH:mm:ss" text, parses JSON objects
 * and arrays into fastjson containers, and returns null for blank input.
 */
package CommonUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static testsupport.TestData.date;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import org.junit.jupiter.api.Test;

class JsonUtilsTest {

    @Test
    void writesDatesAsTextAndReadsMapsAndArrays() throws Exception {
        // The LinkedHashMap keeps "no" before "day", which the exact string comparison depends on.
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("no", "A1");
        bill.put("day", date("2023-05-20"));
        assertEquals("{\"no\":\"A1\",\"day\":\"2023-05-20 00:00:00\"}", JsonUtils.object2Json(bill));

        Map map = JsonUtils.parseJson2Map("{\"zh_CN\":\"同意\",\"n\":2}");
        assertEquals("同意", map.get("zh_CN"));
        // The whole number 2 comes back equal to a boxed Integer 2.
        assertEquals(2, map.get("n"));
        JSONArray array = JsonUtils.parseJson2Array("[1,\"x\"]");
        assertEquals(2, array.size());
        assertEquals("x", array.getString(1));
    }

    @Test
    void emptyInputGivesNull() throws Exception {
        assertNull(JsonUtils.parseJson2Map(""));
        assertNull(JsonUtils.parseJson2Map(null));
        assertNull(JsonUtils.parseJson2Array(""));
    }
}
