/*
 * Command-line entry point. It reads a JSON file, flattens its top-level members into a map with
 * Utils.jsonToMap, and builds a Consultar and a Reporte from those values. It then runs
 * createReport with the sql member. It prints the PDF path when rows were found, or a no-data
 * message when they were not.
 */
package pypdf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import utils.Utils;

public class Principal {

    /**
     * @param args el archivo JSON con la conexion y el reporte a generar
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Error en los parametros (archivo_json)");
            // With no file argument, exits with status -1 after printing the usage line.
            System.exit(-1);
        }
        HashMap<Object, Object> datos;
        try (Reader lector = Files.newBufferedReader(Paths.get(args[0]))) {
            // getAsJsonObject throws if the file's root is not a JSON object. The reader is closed
            // once parsing ends.
            datos = Utils.jsonToMap(JsonParser.parseReader(lector).getAsJsonObject());
        }
        // The String casts rely on jsonToMap turning primitives into text, so a JSON number 5432
        // arrives as "5432". Boolean flags arrive as "true" or "false"; a missing flag is null,
        // which parseBoolean reads as false.
        Consultar consultar = new Consultar((String) datos.get("host"), (String) datos.get("port"), (String) datos.get("database"),
                (String) datos.get("user"), (String) datos.get("password"), Boolean.parseBoolean((String) datos.get("debug")));
        String reporte = (String) datos.get("reporte");
        // The output name is the report name followed by a 12-digit yyMMddHHmmss stamp, so each
        // run writes a new file.
        String ireport_out = reporte + new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        // jsonToMap keeps nested objects as JsonObject, so parametros is flattened one more level
        // here; a missing member gives an empty map.
        HashMap<Object, Object> parametros = datos.get("parametros") == null ? new HashMap<>() : Utils.jsonToMap((JsonObject) datos.get("parametros"));

        Reporte rep = new Reporte(consultar, (String) datos.get("path"), (String) datos.get("modulo"), reporte, ireport_out, parametros,
                (String) datos.get("rep_folder"), Boolean.parseBoolean((String) datos.get("minimizado")));
        rep.setPass((String) datos.get("pass"));
        // The whole top-level map is passed as zoom data, so every member of the file reaches the
        // viewer.
        rep.setZoomData(datos);
        rep.setVerVisor(Boolean.parseBoolean((String) datos.get("ver_visor")));
        rep.setVersion_wimax((String) datos.get("version_wimax"));
        if (rep.createReport((String) datos.get("sql"))) {
            System.out.println(rep.getRep_folder() + File.separator + ireport_out + ".pdf");
        } else {
            System.out.println("La consulta no arroja datos");
        }
    }
}
