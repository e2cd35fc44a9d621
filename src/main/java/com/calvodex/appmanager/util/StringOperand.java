package com.calvodex.appmanager.util;

/**
 * The string conditions of a monitor group rule's criteria (the "Condition" id of a criterion):
 * how a monitor's field (name, type) is compared with the criterion's value, case-insensitively.
 */
public enum StringOperand {
    EQUALS(1), NOT_EQUALS(2), CONTAINS(3), NOT_CONTAINS(4), STARTS_WITH(5), ENDS_WITH(6), MATCHES(7);

    private final int id;

    StringOperand(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The operand of the condition id; an unknown id throws IllegalArgumentException. */
    public static StringOperand valueOf(int id) {
        for (StringOperand operand : values()) {
            if (operand.id == id) {
                return operand;
            }
        }
        throw new IllegalArgumentException("Unknown condition " + id);
    }

    /** True when the field meets the condition with the value; a null field meets only the negative conditions. */
    public static boolean evaluate(StringOperand operand, String field, String value) {
        if (field == null || value == null) {
            return operand == NOT_EQUALS || operand == NOT_CONTAINS;
        }
        String f = field.toLowerCase();
        String v = value.toLowerCase();
        switch (operand) {
        case EQUALS: return f.equals(v);
        case NOT_EQUALS: return !f.equals(v);
        case CONTAINS: return f.contains(v);
        case NOT_CONTAINS: return !f.contains(v);
        case STARTS_WITH: return f.startsWith(v);
        case ENDS_WITH: return f.endsWith(v);
        default: return java.util.regex.Pattern.compile(value, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(field).find();
        }
    }
}
