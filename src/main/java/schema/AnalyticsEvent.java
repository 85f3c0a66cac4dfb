package schema;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: packageName and eventId name it, value is its count and dimensions are its
 * custom dimensions. SALogUtils.sendLog turns it into a log.
 */
public class AnalyticsEvent {
    public String packageName;
    public String eventId;
    /**
     * Boxed. The no-argument and map constructors set 0; the first constructor keeps whatever it
     * is given, null included.
     */
    public Long value;
    public Map<String, String> dimensions;

    public AnalyticsEvent(String packageName, String eventId, Long value) {
        this.packageName = packageName;
        this.eventId = eventId;
        this.value = value;
        this.dimensions = new HashMap<>();
    }

    public AnalyticsEvent() {
        this.value = 0L;
        this.dimensions = new HashMap<>();
    }

    public AnalyticsEvent(Map dimensions) {
        this.value = 0L;
        // The given map is kept as is, so later puts reach the caller's map. A null map makes
        // setDetail throw.
        this.dimensions = dimensions;
    }

    /**
     * Fills the dimensions: detail under "det", the caller's log flag under "log", the option
     * (process type, keyword, count or sender) under "opt", the extra value under "ext" and
     * whether the message holds a verification code under "vc".
     */
    public void setData(String detail, boolean logFlag, String option, String extra, boolean verificationCode) {
        setDetail(detail, logFlag, option, extra);
        // setDetail overwrites det, log, opt and ext on each call, so the last call's values win.
        this.dimensions.put("vc", String.valueOf(verificationCode));
    }

    /**
     * The same as setData without the verification code dimension.
     */
    public void setDetail(String detail, boolean logFlag, String option, String extra) {
        this.dimensions.put("det", detail);
        this.dimensions.put("log", String.valueOf(logFlag));
        this.dimensions.put("opt", option);
        // With the default HashMap, a null argument is stored as a null value under its key.
        this.dimensions.put("ext", extra);
    }
}
