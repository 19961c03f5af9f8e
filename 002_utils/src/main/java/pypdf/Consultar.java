/*
 * Holds PostgreSQL connection settings and opens one JDBC connection through DriverManager on
 * first use. Later calls return that same connection. Reporte runs its queries through it.
 */
package pypdf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Consultar {

    private final String host;
    private final String port;
    private final String database;
    private final String user;
    private final String password;
    private final boolean debug;
    /**
     * Stays null until the first getConexion call.
     */
    private Connection conexion;

    public Consultar(String host, String port, String database, String user, String password, boolean debug) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
        this.debug = debug;
    }

    // La conexion se abre una vez y se reutiliza
    public Connection getConexion() throws SQLException {
        if (conexion == null) {
            conexion = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + database, user, password);
        }
        return conexion;
    }

    public String getPort() {
        return port;
    }

    public boolean isDebug() {
        return debug;
    }
}
