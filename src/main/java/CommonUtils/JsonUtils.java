/*
 * Static fastjson helpers: object2Json writes Date values as formatted text, and both parsers
 * return null for null or empty input.
 */
package CommonUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class JsonUtils {
    public static String object2Json(Object object) {
        return JSONObject.toJSONString(object, SerializerFeature.WriteDateUseDateFormat);
    }

    public static Map parseJson2Map(String jsonStr) throws Exception {
        // isEmpty is true only for null and "", so a blank string such as "  " still reaches
        // fastjson.
        if (StringUtils.isEmpty(jsonStr)){
            return null;
        }
        return JSONObject.parseObject(jsonStr);
    }

    public static JSONArray parseJson2Array(String jsonStr) throws Exception {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        return JSONArray.parseArray(jsonStr);
    }
}
