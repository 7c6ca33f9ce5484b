// Stand-in for the kd.bos platform: a field of the model changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Name only, unlike the platform event, which also gives old and new values.
 */
public class PropertyChangedArgs extends EventObject {
    private final Property property;

    public PropertyChangedArgs(Object source, String name) {
        super(source);
        this.property = new Property(name);
    }

    public Property getProperty() {
        return property;
    }

    public static class Property {
        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
