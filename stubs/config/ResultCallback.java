// Stand-in for the analytics SDK's request result callback.
package config;

public interface ResultCallback {
    void onResult(int code, String body);
}
