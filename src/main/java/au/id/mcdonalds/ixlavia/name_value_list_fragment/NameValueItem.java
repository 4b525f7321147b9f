package au.id.mcdonalds.ixlavia.name_value_list_fragment;

/**
 * One labelled row of Name_Value_List_Fragment, e.g. "Size watts: " and "4500".
 */
public class NameValueItem {

    private final String name;
    private final String value;

    public NameValueItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
