// Stand-in for the platform's metadata: entities and forms read from JSON files in the resources.
package kd.bos.metadata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Metadata {

    public static JSONObject load(String key) {
        String text = read("metadata/" + key + ".json");
        return text == null ? null : JSON.parseObject(text);
    }

    public static List<String> fields(String entity) {
        return load(entity).getJSONArray("fields").toJavaList(String.class);
    }

    public static String read(String resource) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
