package xml;

/**
 * Plain holder for one parsed attribute. Every field is public and may be null. toString shows
 * only name and namespace, never value or typedValue.
 */
public class Attribute {

    public String namespace;

    public String name;

    public String value;

    public String typedValue;

    public Attribute() {
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getValue() {
        return value;
    }

    public String getTypedValue() {
        return typedValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTypedValue(String typedValue) {
        this.typedValue = typedValue;
    }

    @Override
    public String toString() {
        return "Attribute{" +
                "name='" + name + '\'' +
                ", namespace='" + namespace + '\'' +
                '}';
    }
}
