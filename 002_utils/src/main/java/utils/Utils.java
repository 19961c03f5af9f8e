package utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Un miembro por entrada: un primitivo queda como su texto, null como null, y un arreglo u
     * objeto sigue siendo JsonArray o JsonObject.
     */
    public static HashMap<Object, Object> jsonToMap(JsonObject json) {
        HashMap<Object, Object> mapa = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement valor = entry.getValue();
            mapa.put(entry.getKey(), valor.isJsonNull() ? null : valor.isJsonPrimitive() ? valor.getAsString() : valor);
        }
        return mapa;
    }
}
