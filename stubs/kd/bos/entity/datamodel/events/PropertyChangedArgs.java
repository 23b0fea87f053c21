// Stand-in for the platform's field change event.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {

    private final Property property;
    private final ChangeData changeData;

    public PropertyChangedArgs(String name, Object newValue) {
        property = new Property(name);
        changeData = new ChangeData(newValue);
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return new ChangeData[]{changeData};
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

    public static class ChangeData {

        private final Object newValue;

        ChangeData(Object newValue) {
            this.newValue = newValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}
