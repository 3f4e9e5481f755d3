/*
 * Plain holder for one server's name, host, port, secure flag, method and password. The full
 * constructor copies its arguments in order, and the empty one leaves defaults.
 */
package app.model;

public class ServerConfig {
    public String name;

    public String host;
    public int port;
    public boolean secure;
    public String method;
    public String password;

    public ServerConfig() {
    }

    public ServerConfig(String name, String host, int port, boolean secure, String method, String password) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.method = method;
        this.password = password;
    }
}
