/*
 * Fixed-size array of Attribute objects, filled slot by slot through setAttribute. Lookups scan
 * the slots in order by name and return the typedValue of the first match. The typed getters parse
 * that string and return null, or the supplied default, when the name is absent.
 */
package xml;

public class AttributeArray {
    public final Attribute[] attributes;

    public AttributeArray(int size) {
        this.attributes = new Attribute[size];
    }

    public String getAttributeValue(String name) {
        // 按属性名查找属性值
        Attribute[] attributes = this.attributes;
        // Every slot must be filled before a lookup. An unset null slot, or an attribute with a
        // null name, throws NullPointerException. With duplicate names, the earliest slot wins.
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute.getTypedValue();
            }
        }

        return null;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        String value = this.getAttributeValue(name);
        if (value != null) {
            // parseBoolean yields true only for "true" in any letter case. Any other present
            // value, such as "yes" or "1", yields false rather than the default.
            defaultValue = Boolean.parseBoolean(value);
        }

        return defaultValue;
    }

    public Integer getIntegerAttribute(String name) {
        String value = this.getAttributeValue(name);
        if (value == null) {
            return null;
        } else {
            // Only a lowercase "0x" prefix selects hex, so "0x1F" gives 31. "0X1F" goes to the
            // decimal parser and throws NumberFormatException. "0xFFFFFFFF" also throws, because
            // FFFFFFFF in base 16 exceeds Integer.MAX_VALUE.
            return value.startsWith("0x") ? Integer.valueOf(value.substring(2), 16) : Integer.valueOf(value);
        }
    }

    public Long getLongAttribute(String name) {
        String value = this.getAttributeValue(name);
        if (value == null) {
            return null;
        } else {
            // Same prefix rule as the Integer getter, but with long range, so "0xFFFFFFFF" parses
            // to 4294967295.
            return value.startsWith("0x") ? Long.valueOf(value.substring(2), 16) : Long.valueOf(value);
        }
    }

    public void setAttribute(int index, Attribute attribute) {
        // The index must be within the size given to the constructor, or
        // ArrayIndexOutOfBoundsException is thrown.
        this.attributes[index] = attribute;
    }

    public int size() {
        return this.attributes.length;
    }

    public Attribute[] getAttributes() {
        return this.attributes;
    }
}
