// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): an object of a DynamicRealm, fields by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Takes any name, while Realm throws IllegalArgumentException for a field the class does not
     * have.
     */
    public void setInt(String fieldName, int value) {
        values.put(fieldName, value);
    }
}
