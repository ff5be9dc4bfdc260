package in.gov.daltafen.cscapp.model;

/**
 * A code with its display title and icon resource, shown as one cell of a services grid.
 */
public class DropdownItem {
    private String code;
    private String title;
    private int iconResId;

    public DropdownItem(String code, String title, int iconResId) {
        this.code = code;
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
