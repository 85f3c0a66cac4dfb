// Stand-in for the analytics server's request paths.
package requests;

public enum Destination {
    DATA_DELETE("/delete"),
    DEVICE_CONTROLLER_DIR("/device"),
    DLS_DIR("/log"),
    DLS_DIR_BAT("/log/batch");

    public final String path;

    Destination(String path) {
        this.path = path;
    }
}
