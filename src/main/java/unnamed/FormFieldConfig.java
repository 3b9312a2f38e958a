package unnamed;

import java.util.ArrayList;

/**
 * One field of a KYC form: its hint, input type, validation pattern and length limit, the choices
 * of a dropdown, the error shown when it is wrong, the upload limit of an image (MB) and whether
 * it must be filled.
 */
public class FormFieldConfig {
    private String hint;
    private String type;
    private String regex;
    private int characterLimit;
    private ArrayList<String> dropdownOptions;
    private String fieldErrorMessage;
    private int uploadLimit;
    private boolean required;

    public String getHint() {
        return hint;
    }

    public String getType() {
        return type;
    }

    public String getRegex() {
        return regex;
    }

    public boolean hasRegex() {
        return regex != null && !regex.isEmpty();
    }

    public int getCharacterLimit() {
        return characterLimit;
    }

    public ArrayList<String> getDropdownOptions() {
        return dropdownOptions != null ? dropdownOptions : new ArrayList<>();
    }

    public String getFieldErrorMessage() {
        return fieldErrorMessage;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public boolean isRequired() {
        return required;
    }
}
