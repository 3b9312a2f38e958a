package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One KYC document the user can submit (e.g. an identity card): its name and type number, and its
 * form fields by kind (text, dropdown, date, image), each keyed by field name in form order.
 */
public class DocumentType {
    private String docName;
    private int docType;
    private LinkedHashMap<String, FormFieldConfig> textFields;
    private LinkedHashMap<String, FormFieldConfig> dropdownFields;
    private LinkedHashMap<String, FormFieldConfig> dateFields;
    private LinkedHashMap<String, FormFieldConfig> imageFields;

    public String getDocName() {
        return docName;
    }

    public int getDocType() {
        return docType;
    }

    public Map<String, FormFieldConfig> getTextFields() {
        return textFields;
    }

    public Map<String, FormFieldConfig> getDropdownFields() {
        return dropdownFields;
    }

    public Map<String, FormFieldConfig> getDateFields() {
        return dateFields;
    }

    public Map<String, FormFieldConfig> getImageFields() {
        return imageFields;
    }

    public boolean hasTextFields() {
        return textFields != null && !textFields.isEmpty();
    }

    public boolean hasDropDownFields() {
        return dropdownFields != null && !dropdownFields.isEmpty();
    }

    public boolean hasDateFields() {
        return dateFields != null && !dateFields.isEmpty();
    }

    public boolean hasImageFields() {
        return imageFields != null && !imageFields.isEmpty();
    }
}
