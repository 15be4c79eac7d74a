package model;

public abstract class ModelUtils {

    /**
     * The display name of a model list item.
     */
    public static String convert(Object item) {
        return item == null ? "" : item.toString();
    }
}
